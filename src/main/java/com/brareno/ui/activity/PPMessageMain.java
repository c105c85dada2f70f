/*
 * Shows the friends the user has message threads with. init builds the row adapter and reloadData
 * asks PPCore for the first page of friends; onSuccess refills the adapter and installs a
 * more-listener that appends later pages. Each row shows an icon that loads asynchronously, the
 * name, the last-message time with the recent app title, and a "new" marker driven by the friend's
 * newMsgYn flag. Tapping a row clears that flag in memory and opens PPMessageList for that member,
 * and a data-set observer switches the empty-state view on each change.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

import java.util.List;

public class PPMessageMain extends PPTitleActivity {
	RoundedRectListView frndsList;
	PPCommonBaseAdapter<PPFriendItem> frndsAdapter;
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;
	/**
	 * Holds the first-page result of the most recent reload; later pages go straight into the
	 * adapter, not into this list.
	 */
	PagingList<Friend> frnds;

	@Override
	int getContentId() {
		return R.layout.pp_message_main;
	}

	@Override
	void init() {
		setWidget();
		reloadData();
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(Activity.RESULT_OK);
	}

	private void setWidget() {
		setTitle(getString(R.string.pp_message));
		frndsList = (RoundedRectListView) findViewById(R.id.pp_message_friends);
		frndsAdapter = new PPCommonBaseAdapter<PPFriendItem>(getApplicationContext(), R.layout.pp_row_message_friendlist) {

			@Override
			protected void setItemContent(int position, View convertView, PPFriendItem item) {
				// Holder pattern: the four child views are looked up once per recycled row view
				// and cached in its tag, so rebinding a row skips findViewById.
				Tag tag = (Tag) convertView.getTag();
				if (tag == null) {
					tag = new Tag(convertView);
					convertView.setTag(tag);
				}
				PPImage icon = item.getIcon();
				final ImageView imageView = tag.imageView;
				// getIcon returns a drawable to show right away and later passes the loaded bitmap
				// to the callback, which swaps the background and invalidates the list so it
				// redraws.
				imageView.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {

					@Override
					public void onImageLoaded(BitmapDrawable imageBitmap) {
						imageView.setBackgroundDrawable(imageBitmap);
						notifyDataSetInvalidated();
					}
				}));
				tag.textViewTop.setText(item.getTopString());
				// The bottom text view is filled by applying two format arguments: the relative
				// last-message time and the recent app title.
				Utility.applyFormatArg(tag.textViewBottom, Utility.getLastPlayedTxt(item.getFrnd().getLastMsgDt()), item
						.getFrnd().getRecentAppTitle());
				// Both branches set visibility because row views are reused; otherwise a recycled
				// row could keep another friend's marker.
				if (item.getFrnd().getNewMsgYn() == YN.Y) {
					tag.newImg.setVisibility(View.VISIBLE);
				} else {
					tag.newImg.setVisibility(View.GONE);
				}
			}

			class Tag {
				final ImageView imageView;
				final TextView textViewTop;
				final TextView textViewBottom;
				final ImageView newImg;

				Tag(View convertView) {
					imageView = (ImageView) convertView.findViewById(R.id.pp_image);
					textViewTop = (TextView) convertView.findViewById(R.id.pp_name);
					textViewBottom = (TextView) convertView.findViewById(R.id.pp_lastplayed);
					newImg = (ImageView) convertView.findViewById(R.id.pp_message_new);
				}
			};

		};
		frndsList.setAdapter(frndsAdapter);
		frndsAdapter.setListViewHeightAutoChange(frndsList);
		frndsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		frndsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Clearing the flag in memory and invalidating hides the "new" marker as soon as
				// the list redraws.
				frndsAdapter.getItem(position).getFrnd().setNewMsgYn(YN.N);
				frndsAdapter.notifyDataSetInvalidated();

				Intent intent = new Intent(getApplicationContext(), PPMessageList.class);
				// PPMessageList receives the friend through the MEMBER_ID and MEMBER_NAME extras.
				intent.putExtra("MEMBER_ID", frndsAdapter.getItem(position).getFrnd().getMemberId());
				intent.putExtra("MEMBER_NAME", frndsAdapter.getItem(position).getFrnd().getNickname());
				startActivityForResult(intent, UIHelper.REQ_CODE_NORM);

			}
		});

		frndsAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				// Runs on each adapter change notification, so the empty view follows the current
				// item count.
				if (frndsAdapter.isEmpty()) {
					findViewById(R.id.pp_empty).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.pp_empty).setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void reloadData() {
		// The splash stays up until onSuccess calls stopLoadingSplash; on failure, gotoError
		// handles the error.
		showLoadingSplash();
		PPCore.getInstance().listMsgFrnds(new ApiCallbackAdapter<PagingList<Friend>>() {

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<Friend> result) {
				// Clearing first makes a reload replace the rows instead of appending to them.
				frndsAdapter.clear();
				frnds = result;
				for (Friend frnd : frnds.getList()) {
					frndsAdapter.add(new PPFriendItem(frnd, loadingIcon, defaultIcon));
				}
				// The adapter keeps the next-page parameter and passes it to onMore, whose
				// callback appends each returned friend through addItem.
				frndsAdapter.setPagingParam(frnds.nextPageParam());
				frndsAdapter.setOnMoreListener(new OnMoreListener() {

					@Override
					public void onMore(PagingParam nextPagingParam) {
						PPCore.getInstance().listMsgFrnds(frndsAdapter.new MoreApiCallback<Friend>() {

							@Override
							public void addItem(List<Friend> list) {
								for (Friend app : list) {
									frndsAdapter.add(new PPFriendItem(app, loadingIcon, defaultIcon));
								}
							}
						}, nextPagingParam);
					}
				});
				frndsAdapter.notifyDataSetChanged();
				stopLoadingSplash();
			}
		}, new PagingParam(0L));
	}
}
