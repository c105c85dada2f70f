/*
 * Shows a three-row friend menu (friends, friend requests, messages) whose request and message
 * rows carry counts fetched from the server. reloadData sends one composite GET with two keyed
 * items. Its success callback stores both counts in fields, then listUpData rebuilds the rows from
 * them, and then the loading splash is stopped. Choosing a row starts a sub-screen for a result.
 * When that screen returns, onActivityResult decides whether to refetch the counts and broadcast a
 * badge refresh.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPLinkItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPStaticImage;

import java.util.Map;

public class PPMainFriend extends PPMainActivity {
	PPCommonAdapter<PPLinkItem> adapter;
	RoundedRectListView listView;

	/**
	 * Counts shown beside the request and message rows. They stay 0 until the first successful
	 * load, and a count of 0 hides the counter text.
	 */
	int cntReqFriend = 0;
	int cntMsg = 0;

	/**
	 * Keys that tie each composite request item to its entry in the result map read in
	 * reloadData's success callback.
	 */
	final String reqKeyreqFriend = "cnt_friend";
	final String reqKeyMessage = "cnt_message";

	final void listUpData() {
		adapter.clear();

		adapter.add(new PPLinkItem(new PPStaticImage(Utility.getBitmapDrawable(R.drawable.pp_ic_friend_list, getResources())), getString(R.string.pp_friends)));
		// The counter suffix is appended only when the count is positive. For example, 3 pending
		// requests gives the label plus the pp_list_counter text formatted with 3, while 0 leaves
		// the bare label.
		adapter.add(new PPLinkItem(new PPStaticImage(Utility.getBitmapDrawable(R.drawable.pp_ic_request_list, getResources())), getString(R.string.pp_request_friend) + (cntReqFriend > 0 ? getString(R.string.pp_list_counter, cntReqFriend) : "")));
		adapter.add(new PPLinkItem(new PPStaticImage(Utility.getBitmapDrawable(R.drawable.pp_ic_msg_list, getResources())), getString(R.string.pp_message) + (cntMsg > 0 ? getString(R.string.pp_list_counter, cntMsg) : "")));

		// The listener is set again on each rebuild, replacing the previous one. Its positions 0,
		// 1 and 2 must match the order in which the three rows were added above.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;

				switch (position) {
				case 0:
					intent = new Intent(getApplicationContext(), PPFriendsFriends.class);
					break;

				case 1:
					intent = new Intent(getApplicationContext(), PPFriendRequested.class);
					break;
				case 2:
					intent = new Intent(getApplicationContext(), PPMessageMain.class);
					break;
				}

				startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});

		adapter.notifyDataSetChanged();
	}

	// Broadcasts a request to refresh the badge count
	private void updateBadge(){
		Intent intent = new Intent("com.brareno.bc.badge.update");
		getApplicationContext().sendBroadcast(intent);
	}
	@Override
	int getContentId() {
		return R.layout.pp_main_friend;
	}

	@Override
	void init() {
		adapter = new PPCommonAdapter<PPLinkItem>(this);
		listView = (RoundedRectListView) findViewById(R.id.pp_selector);
		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);

		reloadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An update result only broadcasts the badge refresh and is excluded from the reload
		// below, so it never refetches counts here. A finish result does neither.
		if (resultCode == UIHelper.RESULT_CODE_UPDATE) {
			updateBadge();
		}

		if (resultCode != UIHelper.RESULT_CODE_FINISH && resultCode != UIHelper.RESULT_CODE_UPDATE) {
			try {
				reloadData();

				updateBadge();
			} catch (Throwable e) {
				gotoError(e);
			}
		}
	}

	@Override
	protected void reloadData() {

		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

		
		// Only the total of this paged list is read, and it becomes the friend-request count.
		req.addReqItem(new CompositeReqItem(reqKeyreqFriend, RequestFactory.FRND_REQUEST_LIST, new PagingParam(0L, 0L)
				.toMap()));
		req.addReqItem(new CompositeReqItem(reqKeyMessage, RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));

		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(Map<String, CompositeRespItem> resultMap) {
				CompositeRespItem resp = null;

				resp = resultMap.get(reqKeyreqFriend);

				PagingList<?> friendList = (PagingList<?>) resp.getResultObject();
				// The list's total is narrowed to int to become the request-row counter.
				cntReqFriend = (int) friendList.getTotal();

				resp = resultMap.get(reqKeyMessage);
				cntMsg = (Integer) resp.getResultObject();

				// Rows are rebuilt only after both counts are stored, so the labels reflect this
				// response.
				listUpData();
				stopLoadingSplash();
			}
		}, req, null);
	}
}
