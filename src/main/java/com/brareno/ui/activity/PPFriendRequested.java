/*
 * Shows a list of incoming friend requests, each row with deny and allow buttons. reloadData
 * fetches the first page from PPCore, rebuilds the adapter and installs a listener that appends
 * later pages on demand. A button press marks its row as processing, redraws the list and sends
 * the deny or accept call with a ButtonCallbackAdapter bound to that row. That callback drops the
 * row on success or clears its processing flag on error, and a data-set observer toggles the
 * empty-list view.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.OnRowItemBtnClickListener;
import com.brareno.ui.widget.PPCommon2ButtonAdapter;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;

public class PPFriendRequested extends PPTitleActivity {
	RoundedRectListView listView;
	PPCommon2ButtonAdapter<PPCommonButtonItem> adapter = null;

	/**
	 * Built once in init and handed to every PPUrlImage row image, including rows added by later
	 * pages.
	 */
	BitmapDrawable loadingIcon, defaultIcon;

	@Override
	int getContentId() {
		return R.layout.pp_friends_requested;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_request_friend));

		adapter = new PPCommon2ButtonAdapter<PPCommonButtonItem>(getApplicationContext(),
				getString(R.string.pp_deny), getString(R.string.pp_allow),
				new OnRowItemBtnClickListener() { // onClick deny
					// Casts the row data to PPFriendRequestItem and flags it as processing before
					// the request, so the row is redrawn in that state while the call is pending.
					public void onClick(View v, Object data) {
						PPFriendRequestItem denyItem = (PPFriendRequestItem) data;
						denyItem.setProcessing(true);
						adapter.notifyDataSetInvalidated();
						PPCore.getInstance().denyFriendRequest(new ButtonCallbackAdapter(denyItem),
								denyItem.getMemberId());
					}
				}, new OnRowItemBtnClickListener() { // onClick allow
					@Override
					public void onClick(View v, Object data) {
						PPFriendRequestItem allowItem = (PPFriendRequestItem) data;
						allowItem.setProcessing(true);
						adapter.notifyDataSetInvalidated();
						PPCore.getInstance().acceptFriendRequest(new ButtonCallbackAdapter(allowItem),
								allowItem.getMemberId());
					}
				});

		listView = (RoundedRectListView) findViewById(R.id.friendlist);
		listView.setAdapter(adapter);

		adapter.setListViewHeightAutoChange(listView);
		// Only onChanged is overridden, so the notifyDataSetInvalidated calls made by button
		// clicks and errors leave the empty view alone; notifyDataSetChanged after a load or a
		// removal re-checks it.
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				if(adapter.isEmpty())
					findViewById(R.id.pp_empty).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.pp_empty).setVisibility(View.GONE);
			}
		});

		// Loaded before reloadData so that every row built in its callbacks can reference both
		// drawables.
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());

		reloadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.setResult(Activity.RESULT_OK);
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();

		PPCore.getInstance().getFrndReqList(new ApiCallbackAdapter<PagingList<FriendRequest>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<FriendRequest> result) {
				// Clearing first makes a reload replace the list instead of appending a second
				// copy of the first page.
				adapter.clear();
				for(FriendRequest frndReq: result.getList()) {
					adapter.add(new PPFriendRequestItem(new PPUrlImage(loadingIcon, defaultIcon, frndReq.getProfileImgUrl()),
							frndReq, null));
				}

				// Stores where the next page starts; the adapter later passes it back to onMore,
				// and the more-callback appends those requests as extra rows.
				adapter.setPagingParam(result.nextPageParam());
				adapter.setOnMoreListener(new OnMoreListener() {
					public void onMore(PagingParam paging) {
						PPCore.getInstance().getFrndReqList(adapter.new MoreApiCallback<FriendRequest>() {
							@Override
							public void addItem(List<FriendRequest> result) {
								for(FriendRequest frndReq: result) {
									adapter.add(new PPFriendRequestItem(new PPUrlImage(loadingIcon, defaultIcon, frndReq.getProfileImgUrl()),
											frndReq, null));
								}
							}
						}, paging);
					}
				});

				// Fired once after all rows are added, which also runs the empty-view observer,
				// before the loading splash is removed.
				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}
		}, new PagingParam(0L));
	}

	/**
	 * A new instance is made per click, so each pending deny or accept call knows exactly which
	 * row to update.
	 */
	class ButtonCallbackAdapter extends ApiCallbackAdapter<Boolean> {
		private final PPFriendRequestItem item;

		ButtonCallbackAdapter(PPFriendRequestItem item) {
			this.item = item;
		}

		/**
		 * The row stays in the list with its buttons active again, so the user can retry.
		 */
		@Override
		public void onError(Throwable e) {
			item.setProcessing(false);
			adapter.notifyDataSetInvalidated();

		}

		@Override
		public void onSuccess(Boolean result) {
			item.setProcessing(false);
			adapter.remove(item);
			adapter.notifyDataSetChanged();
		}
	}
}
