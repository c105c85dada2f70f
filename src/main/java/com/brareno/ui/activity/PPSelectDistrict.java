/*
 * Lets the user pick an area and returns it as a District under the "county" extra with RESULT_OK.
 * init builds two fixed one-row lists, current position and global, plus a full district list
 * loaded from PPCore. Picking a fixed row, or a district with serial 9999, returns at once. Any
 * other district opens PPSelectCounty, and the county it returns is passed straight back. The
 * county serial passed in marks the previously chosen row with a check mark in each list.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {

    RoundedRectListView districtLv;
    DistrictAdapter adapter;
    /**
     * Serial of the county chosen last time, read from the launching intent and forwarded to
     * PPSelectCounty so both screens mark it.
     */
    int previousSelectedCountySrl;

    @Override
    PPDelegate.UIType getWhiteLabelType() {
        return PPDelegate.UIType.LEADERBOARD;
    }

    @Override
    boolean isTopOfWhiteLabeling() {
        // Returning false makes back always go back normally rather than exiting a white-labelled
        // flow.
        return false;
    }

    @Override
    int getContentId() {
        return R.layout.pp_select_district;
    }

    @Override
    protected void reloadData() {
        // The splash stays up until the list is filled; on error gotoError takes over instead.
        showLoadingSplash();
        PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {
            @Override
            public void onError(Throwable e) {
                gotoError(e);
            }

            @Override
            public void onSuccess(List<District> result) {
                setListView(districtLv, result);
                stopLoadingSplash();
            }
        });
    }

    @Override
    void init() {

        districtLv = (RoundedRectListView) findViewById(R.id.pp_select_dist_list);

        PPTitle title = (PPTitle) findViewById(R.id.pp_title);
        title.setText(getString(R.string.pp_tab_game_area));

        RoundedRectListView curr = (RoundedRectListView) findViewById(R.id.pp_select_dist_curr);
        RoundedRectListView global = (RoundedRectListView) findViewById(R.id.pp_select_dist_global);
        // The launching intent must carry extras; a missing "county_srl" reads as 0.
        previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
        
        District currDist = new District();
        currDist.setDistrictName(getString(
                R.string.pp_district_current_position_f, Utility.getAreaNameTxt(getResources())));
        // -100 marks the current-position row. Here it is returned as is, with no further lookup.
        currDist.setDistrictSrl(-100);
        
        District globalDist = new District();
        // The global row uses serial 0.
        globalDist.setDistrictSrl(0);
        globalDist.setDistrictName(getString(R.string.pp_district_global));
        
        setListView(curr, Util.newList(currDist));
        setListView(global, Util.newList(globalDist));

        // Shared by both one-row lists: each returns its single District immediately.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                finishSelect((District)arg0.getAdapter().getItem(arg2));
            }
        };
        curr.setOnItemClickListener(listener);
        global.setOnItemClickListener(listener);
        districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                District district = (District) arg0.getAdapter().getItem(arg2);
                // 9999 marks a district returned without a county step; every other district goes
                // on to the county list.
                if (district.getDistrictSrl() == 9999)
                    finishSelect(district);
                else
                    openSelectCountyActivity(district);
            }
        });

        reloadData();
    }

    final void openSelectCountyActivity(District district) {
        Intent intent = new Intent(this, PPSelectCounty.class);
        // The whole District goes under "county", and the county screen gets the same white-label
        // flag, so its exit behaves like this screen's.
        intent.putExtra("county", district);
        intent.putExtra("county_srl", previousSelectedCountySrl);
        intent.putExtra("WHITELABEL", isWhiteLabel);
        startActivityForResult(intent, UIHelper.REQ_CODE_GET_DISTRICT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the user stays on this list.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == UIHelper.REQ_CODE_GET_DISTRICT_CODE) {
            // The District returned by the county screen is passed on unchanged as this screen's
            // result.
            finishSelect((District) data.getExtras().getParcelable("county"));
        }
    }

    final void finishSelect(District district) {
        Intent ret = new Intent();
        ret.putExtra("county", district);
        setResult(Activity.RESULT_OK, ret);
        finish();
    }

    /**
     * Gives each list its own adapter in district mode. Height tracking is attached before the
     * items are added, then one notifyDataSetChanged publishes them all.
     */
    final void setListView(ListView lv, List<District> list) {
        DistrictAdapter adapter = new DistrictAdapter(this.getApplicationContext(), previousSelectedCountySrl, false);
        lv.setAdapter(adapter);
        adapter.setListViewHeightAutoChange(lv);
        for (District district : list) {
            adapter.add(district);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Row adapter also usable for county lists: isForCounty shows the county name instead of the
     * district name and hides the arrow.
     */
    static class DistrictAdapter extends PPCommonBaseAdapter<District> {

        private int previousSelectCountySrl;
        private boolean isForCounty = false;

        public DistrictAdapter(Context context, int previousSelectCountySrl, boolean isForCounty) {
            super(context, R.layout.pp_row_district);
            this.previousSelectCountySrl = previousSelectCountySrl;
            this.isForCounty = isForCounty;
        }
        /**
         * Caches the row's two views on the row itself, so reused rows skip findViewById.
         */
        class Tag {
            final ImageView arrowImg;
            final TextView nameTv;
            
            Tag(View v) {
                arrowImg = (ImageView) v.findViewById(R.id.pp_district_expand);
                nameTv = (TextView) v.findViewById(R.id.pp_district_name);
            }
        }
        @Override
        protected void setItemContent(int position, View v, District item) {
            Tag tag = (Tag) v.getTag();
            if (tag == null) {
                tag = new Tag(v);
                v.setTag(tag);
            }
            tag.nameTv.setText(isForCounty ? item.getCountyName() : item.getDistrictName());
            // The arrow is hidden for special districts, and for every row in county mode.
            if (item.isSpecialDistrict() || isForCounty) {
                // hide arrow
                tag.arrowImg.setVisibility(View.GONE);
            }
            // Checked after the hiding step, so the previously chosen row shows a check mark in
            // place of the arrow even when the arrow would be hidden. In county mode, for example,
            // the chosen county shows the check mark although county rows otherwise hide the icon.
            if (item.getCountySrl() == previousSelectCountySrl) {
                tag.arrowImg.setVisibility(View.VISIBLE);
                tag.arrowImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pp_ic_ok_check));
            }
        }
        
    }
}
