/*
 * Shows the friends screen, with two lists: current friends and recommended members. reloadData
 * sends one composite GET holding two keyed request items; its success callback fills the friend
 * list through setFriendsList and the recommendations through setRecommFriends. Each list installs
 * a listener that fetches further pages on demand. Tapping a friend opens PPFriendInfo, guarded by
 * isOpeningFriends until the screen resumes. The find-friend button opens a dialog built with
 * snsLoginAdapter, and SNS login results come back through onActivityResult.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPFriendsFriends extends PPTitleActivity {
	PPCommonAdapter<PPCommonBaseItem> friendAdapter;
	PPFriendRequestAdapter recommAdapter;

	BitmapDrawable loadingIcon, defaultIcon;
	/**
	 * Hold the first-page responses; both are assigned in the composite callback just before the
	 * list that reads them is built.
	 */
	PagingList<Friend> frnds;
	PagingList<BasicMember> recomms;
	RoundedRectListView recommLv;
	RoundedRectListView frndsLv;

	/**
	 * These keys label the request items and are also used to look up their results in the
	 * response map, so each must be identical in both places.
	 */
	final String reqKeyFrnds = "frnds";
	final String reqKeyRecomm = "recomm";
	/**
	 * Blocks a second tap from opening a second PPFriendInfo before the first is shown; getAndSet
	 * sets it on the first tap and onResume clears it.
	 */
	AtomicBoolean isOpeningFriends = new AtomicBoolean(false);
	
	long recommFrndsTotal = 0; // 이 값을 이용하여 PPFriendRequestAdapter 에 등록된 DataSetObserver 가 recommend 총 친구수{}명의 동작을 하도록 한다.
	
	/**
	 * The id passed to showDialog by the find-friend button and matched in onCreateDialog.
	 */
	int DIAG_FIND_FRIEND = 1;
	/**
	 * The same adapter instance is given to the find-friend dialog and to SnsLoginHelper in
	 * onActivityResult.
	 */
	private SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();
	
	@Override
	int getContentId() {
		return R.layout.pp_friends_friends;
	}

	@Override
	void init() {

		setTitle(getString(R.string.pp_friends));
		// Set up front so the result is delivered to the caller when this screen finishes.
		this.setResult(Activity.RESULT_OK);
		
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());
		
		findViewById(R.id.pp_findfriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIAG_FIND_FRIEND);
			}
		});

		recommAdapter = new PPFriendRequestAdapter(getApplicationContext()) {
			// Decrements the total before delegating, so the header count drops by one for each
			// member handled successfully.
			public void onBtnSuccess(PPFriendRequestItem item) {
				recommFrndsTotal--;
				super.onBtnSuccess(item);
			}
		};
		recommLv = (RoundedRectListView) findViewById(R.id.pp_recommendedfriendlist);		
		recommLv.setAdapter(recommAdapter);
		recommAdapter.setListViewHeightAutoChange(recommLv);
		recommAdapter.addEmptyGoneView(findViewById(R.id.pp_friends_friends_recommended_friends));
		recommAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				// The count comes from recommFrndsTotal, the server total, not from the adapter
				// size: with a total of 5 and 3 rows loaded the header still reads 5.
				String text = getApplicationContext().getResources().getQuantityString(R.plurals.pp_recommended_friends, Utility.getPPQuantity(recommFrndsTotal));
				((TextView)findViewById(R.id.pp_friends_friends_recommended_friends)).setText(text);
				Utility.applyFormatArg((TextView)findViewById(R.id.pp_friends_friends_recommended_friends), recommFrndsTotal);
			};
		});
		
		frndsLv = (RoundedRectListView) findViewById(R.id.pp_friendlist);
		friendAdapter = new PPCommonAdapter<PPCommonBaseItem>(getApplicationContext());
		frndsLv.setAdapter(friendAdapter);
		friendAdapter.setListViewHeightAutoChange(frndsLv);
		frndsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getAndSet returns the old value, so only a tap made while the flag is false gets
				// through.
				if(!isOpeningFriends.getAndSet(true)) {					 
					PPFriendItem item = (PPFriendItem) frndsLv.getAdapter().getItem(position);
					Intent i = new Intent(getApplicationContext(), PPFriendInfo.class);
					i.putExtra("MEMBER_NAME", item.getFrnd().getNickname());
					i.putExtra("MEMBER_ID", item.getFrnd().getMemberId());
					startActivityForResult(i, UIHelper.REQ_CODE_NORM);
				}
			}			
		});			
		
		friendAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				// The current-friends header is hidden whenever the friend list has no rows.
				boolean isE = friendAdapter.isEmpty();
				((TextView)findViewById(R.id.pp_friends_friends_curr_friends)).setVisibility(isE ? View.GONE : View.VISIBLE);
			};
		});
		
		reloadData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// The helper returns true when it has consumed the result as part of an SNS login; only
		// other results reach the superclass.
		if(!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginAdapter)) {
			super.onActivityResult(requestCode, resultCode, data);
		} 
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// Any other id leaves dlg null, so no dialog is created for it.
		if(id == DIAG_FIND_FRIEND) {
			dlg = UIHelper.findFriend(this, snsLoginAdapter);
		}
		return dlg;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isOpeningFriends.set(false);
	}
	
	final void setFriendsList() {
		// Needs frnds to be set; the heading uses the server total, so 40 friends with 20 loaded
		// reads 40.
		String text = getApplicationContext().getResources().getQuantityString(R.plurals.pp_user, Utility.getPPQuantity(frnds.getTotal()));
		((TextView)findViewById(R.id.pp_friends_friends_curr_friends)).setText(text);
		Utility.applyFormatArg((TextView)findViewById(R.id.pp_friends_friends_curr_friends), frnds.getTotal());
		
		// Clearing first makes a reload replace the rows instead of appending to them.
		friendAdapter.clear();
		for(Friend item: frnds.getList()) {
			friendAdapter.add(new PPFriendItem2(item, loadingIcon, defaultIcon));
		}
		friendAdapter.setPagingParam(frnds.nextPageParam());
		friendAdapter.setOnMoreListener(new OnMoreListener() {
			public void onMore(PagingParam paging) {
				PPCore.getInstance().getFriendList(friendAdapter.new MoreApiCallback<Friend>() {
					@Override
					public void addItem(List<Friend> result) {
						for(Friend item: result) {
							friendAdapter.add(new PPFriendItem2(item, loadingIcon, defaultIcon));
						}
					}
				}, paging);
			}
		});
		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs recomms to be set; members are added as BasicMember values, and PPFriendRequestAdapter
	 * builds their rows.
	 */
	final void setRecommFriends() {
		recommAdapter.clear();

		for(BasicMember item: recomms.getList()) {
			recommAdapter.add(item);
		}
		recommAdapter.setPagingParam(recomms.nextPageParam());
		recommAdapter.setOnMoreListener(new OnMoreListener() {
			public void onMore(PagingParam paging) {
				PPCore.getInstance().getRecommFriendList(recommAdapter.new MoreApiCallback<BasicMember>() {
					@Override
					public void addItem(List<BasicMember> result) {
						for(BasicMember item: result) {
							recommAdapter.add(item);
						}
					}
				}, "@all", paging);
			}
		});

		recommAdapter.notifyDataSetChanged();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();

		// Both request items start at page 0; sns_cd is put after the friends item is added, and
		// the recommendation item is given the map with it.
		Map<String, Object> args = new PagingParam(0L).toMap();
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem(reqKeyFrnds, RequestFactory.FRNDS, args));
		args.put("sns_cd", "@all");
		req.addReqItem(new CompositeReqItem(reqKeyRecomm, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, args));

		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>(){
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(Map<String, CompositeRespItem> results) {
				// The casts assume the friends key yields a PagingList<Friend> and the
				// recommendation key a PagingList<BasicMember>.
				frnds = (PagingList<Friend>) results.get(reqKeyFrnds).getResultObject();
				setFriendsList();
				
				recomms = (PagingList<BasicMember>) results.get(reqKeyRecomm).getResultObject();
				// Set before setRecommFriends, whose notifyDataSetChanged runs the header
				// observer, so the heading shows the new total rather than a stale one.
				recommFrndsTotal = recomms.getTotal();
				setRecommFriends();
				
				stopLoadingSplash();
			}			
		}, req, null);
	}
	
	/**
	 * Friend row whose bottom line shows the recent app title and the last-access text, using the
	 * inherited frnd and lastAccessStr.
	 */
	class PPFriendItem2 extends PPFriendItem {

		public PPFriendItem2(Friend frnd, BitmapDrawable icon, BitmapDrawable defaultIcon) {
			super(frnd, icon, defaultIcon);
		}

		@Override
		public CharSequence getBottomString(Context context) {
			// With no last-access text the row gets no bottom line at all, not one with an empty
			// time.
			return lastAccessStr != null ? context.getString(R.string.pp_lastplayed_with_game, frnd.getRecentAppTitle(), lastAccessStr) : null;
		}
		
	}
}
