/*
 * Lists the counties of the district passed in the "county" extra, with the previously chosen
 * county's srl handed to the adapter. Picking a row returns that county, tagged with the parent
 * district's name, as RESULT_OK and finishes. reloadData fetches the list with the district's srl
 * and replaces the adapter contents, showing the loading splash until success or going to the
 * error screen on failure.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectCounty extends PPWhiteLabelSupportingActivity {
	District district;
	int previousSelectedCountySrl;
	PPSelectDistrict.DistrictAdapter adapter;
	String districtName = null;

	@Override
	int getContentId() {
		return R.layout.pp_select_county;
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	@Override
	void init() {
		district = getIntent().getExtras().getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");

		lv = (RoundedRectListView) findViewById(R.id.countylist);

		// Shares the district list adapter, given the srl from the "county_srl" extra.
		adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, true);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				Intent intent = new Intent();
				District district = adapter.getItem(pos);
				// districtName holds the parent district's name, set further down in init before
				// any row can be tapped.
				district.setDistrictName(districtName);
				intent.putExtra("county", district);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		districtName = district.getDistrictName();
		setTitle(districtName);

		// The first load starts here, after the adapter and list are in place.
		reloadData();
	}

	RoundedRectListView lv;

	@Override
	protected void reloadData() {
		showLoadingSplash();

		PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onSuccess(List<District> countries) {
				// Cleared first so a repeated load replaces rather than appends rows.
				adapter.clear();
				for (District i : countries) {
					adapter.add(i);
				}
				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
		}, district.getDistrictSrl());
	}
}
