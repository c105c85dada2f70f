/*
 * Shows the signed-in member's profile, achievement summary and owned games, with links to
 * settings and to per-game info. reloadData first fills the name, image and feeling from the
 * locally held login member. It then sends one composite GET keyed my_info and my_games, whose
 * success callback feeds setMemberSummaryInfo and setGameList before calling initFinished. The
 * game list loads further pages on demand through the adapter's more listener. The last known
 * feeling is kept in prevFeeling, updated by the server response and by edits, and written back to
 * the view on each resume.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPMainMe extends PPMainActivity {
	PPPlayerInfo playerInfo;
	PPAchievementInfo achvInfo;
	RoundedRectListView gameList;
	PPGameAdapter gameAdapter;

	/**
	 * Last feeling text known to this screen. It is null until member info loads or an edit
	 * succeeds, and onResume skips restoring it while it is null.
	 */
	String prevFeeling = null;

	final void setGameList(PagingList<App> pagingList) {
		// One placeholder drawable and one icon size are shared by every item, including items
		// appended later by paging.
		final BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.pp_loading_icon_game));
		final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.pp_img_app);

		gameAdapter.clear();
		for (App app : pagingList.getList())
			gameAdapter.add(new PPGameItem(app, drawable, dimensionPixelSize));

		// Stores the next page parameters so the adapter can pass them to onMore when more entries
		// are requested.
		gameAdapter.setPagingParam(pagingList.nextPageParam());

		gameAdapter.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam param) {
				// Fetches the next page with -1L and the adapter's param. The adapter's
				// MoreApiCallback receives the result, and addItem appends each app after the
				// existing items.
				PPCore.getInstance().getMemberAppList(gameAdapter.new MoreApiCallback<App>() {

					@Override
					public void addItem(List<App> data) {
						for (App app : data) {
							gameAdapter.add(new PPGameItem(app, drawable, dimensionPixelSize));
						}
					}
				}, -1L, param);
			}
		});

		gameAdapter.notifyDataSetChanged();

		Resources resources = getApplicationContext().getResources();
		// The plural form is picked from the total through Utility.getPPQuantity. applyFormatArg
		// below then puts the total into the chosen text.
		String message = resources.getQuantityString(R.plurals.pp_me_own_games,
				Utility.getPPQuantity(pagingList.getTotal()));

		TextView textView = (TextView) findViewById(R.id.pp_main_me_own_games);
		textView.setText(message);
		Utility.applyFormatArg((TextView) findViewById(R.id.pp_main_me_own_games), pagingList.getTotal());

		achvInfo.setTotalGameCount(pagingList.getTotal());
	}

	private void setListener() {
		playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {

			@Override
			public void prepareFeelingUpdate() {

			}

			@Override
			public void onFeelingUpdateFail(Throwable e) {
				UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_err_update_memberinfo));
			}

			@Override
			public void onFeelingUpdate(String feeling) {
				// Remembering the edited feeling lets onResume put it back into the feeling view.
				prevFeeling = feeling;
			}
		});

		findViewById(R.id.pp_main_me_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PPMainMe.this, PPMemberSetting.class);
				startActivity(intent);
			}
		});

		gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PPMainMe.this, PPGameInfo.class);
				App item = gameAdapter.getItem(position).getApp();
				// PPGameInfo receives the tapped app's id and title as extras keyed APP_ID and
				// APP_TITLE.
				intent.putExtra("APP_ID", item.getAppId());
				intent.putExtra("APP_TITLE", item.getAppTitle());

				startActivity(intent);
			}
		});
	}

	final void setMemberSummaryInfo(MemberInfo memberInfo) {
		// Overwrites any feeling remembered earlier with the server value, so onResume shows this
		// value rather than the login member's feeling set in setMemberProfileInfo.
		this.prevFeeling = memberInfo.getFeeling();

		MemberAchvSummary summary = memberInfo.getSummary();
		// Point and count pairs are each passed total first, then earned or achieved.
		achvInfo.setPoint(summary.getTotalPoint(), summary.getEarnedPoint());
		achvInfo.setCount(summary.getTotalCount(), summary.getAchievedCount());
	}

	@Override
	int getContentId() {
		return R.layout.pp_main_me;
	}

	@Override
	void init() {
		playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
		achvInfo = (PPAchievementInfo) findViewById(R.id.pp_main_me_achv_info);

		gameList = (RoundedRectListView) findViewById(R.id.pp_main_me_games);
		gameList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gameAdapter = new PPGameAdapter(getApplicationContext());
		gameAdapter.setListViewHeightAutoChange(gameList);
		gameList.setAdapter(gameAdapter);
		gameAdapter.addEmptyGoneView(findViewById(R.id.pp_main_me_own_games));

		((PPPlayerInfo) findViewById(R.id.pp_main_me_player_info)).setContext(this);

		setListener();
		reloadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for one of UIHelper's image-get request codes is handled. The
		// returned image is uploaded with playerInfo passed along, and only an upload failure
		// gives feedback, as a confirm dialog.
		if (resultCode == RESULT_OK && UIHelper.isImageGetRequest(requestCode)) {
			UIHelper.uploadImage(UIHelper.onReturnImageGet(this, data, requestCode), this, new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onError(Throwable e) {
					UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_err_update_memberprofile));
				}
			}, playerInfo);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 builds the profile edit dialog and id 4 the feeling edit dialog. Any other id
		// returns null.
		if (id == 1)
			return playerInfo.makeProfileEditDialog();
		else if (id == 4)
			return playerInfo.makeFeelingEditDialog(this);

		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Called before every showing of a managed dialog, whereas onCreateDialog builds it once,
		// so playerInfo prepares the feeling dialog each time it opens.
		if (id == 4)
			playerInfo.prepareEditFeelingDialog(dialog);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Restores the last known feeling, which may differ from the login member's value written
		// during reloadData.
		if (prevFeeling != null) {
			this.playerInfo.getFeeling().setText(prevFeeling);
		}

		((PPPlayerInfo) findViewById(R.id.pp_main_me_player_info)).setContext(this);
	}

	@Override
	protected void reloadData() {
		// The isLoadingData flag makes a call return without loading while it is set. The flag is
		// set here before any loading starts.
		if (isLoadingData.get())
			return;
		isLoadingData.set(true);

		showLoadingSplash();

		// Name, image and feeling are filled from the login member before the request, so they
		// show while the summary and games load.
		setMemberProfileInfo();
		// Game paging starts at 0, with member_id @self added to the same parameter map.
		Map<String, Object> newMap = new PagingParam(0L).toMap();
		newMap.putAll(Util.newMap("member_id", "@self"));
		CompositeUrlRequest request = new CompositeUrlRequest(HttpMethod.GET);
		request.addReqItem(new CompositeReqItem("my_info", RequestFactory.MEMBER_INFO, Util.newMap("member_id", "@self")));
		request.addReqItem(new CompositeReqItem("my_games", RequestFactory.MEMBER_APPS, newMap));

		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, CompositeRespItem> resultMap) {
				CompositeRespItem resp = null;

				resp = resultMap.get("my_info");
				MemberInfo memberInfo = ((MemberInfo) resp.getResultObject());
				setMemberSummaryInfo(memberInfo);

				resp = resultMap.get("my_games");
				// The summary is applied before the game list, and initFinished runs only after
				// both are set.
				setGameList((PagingList<App>) resp.getResultObject());

				initFinished();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

		}, request, null);
	}

	protected void setMemberProfileInfo() {// 개인 프로필 정보(이름) 셋팅
		final Member loginMember = PPCore.getInstance().getLoginMember();

		// The background starts as a PPUrlImage icon with a loading placeholder and a default user
		// icon. Once the image at the member's profile URL loads, the callback replaces the
		// background with it.
		playerInfo.getImage().setBackgroundDrawable(new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()),
				Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()), loginMember.getProfileImgUrl())
				.setCustomImageCoord(Utility.getBigProfileImageCoord(getResources()))
				.getIcon(new PPImageCallback() {
					@Override
					public void onImageLoaded(BitmapDrawable bitmapDrawable) {
						playerInfo.getImage().setBackgroundDrawable(bitmapDrawable);
					}
				}));

		playerInfo.getNick().setText(loginMember.getNickname());
		// 개인 프로필 정보(한마디) 셋팅
		playerInfo.getFeeling().setText(loginMember.getFeeling());
	}
}
