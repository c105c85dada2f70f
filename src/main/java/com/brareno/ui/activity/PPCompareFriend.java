/*
 * Shows a side-by-side comparison of the logged-in member and one friend for a single app,
 * covering profile images, leaderboard rank and percentile, and per-achievement completion. init
 * reads the friend and app from the launching Intent, binds the views and the achievement list
 * adapter, then calls loadData, which sends one composite GET for app info, the friend comparison
 * and the top leaderboard menus. On success the app's achievement and leaderboard flags are stored
 * first, because setWidgetData, compareResult and setTableBackground all branch on them. The
 * comparison text built for the result is kept in msgContent and handed to the message list when
 * the send button is tapped.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendCompare.AchievementCompare;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.image.PPAchvImage;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

/**
 * 친구와 비교하기 화면
 */
public class PPCompareFriend extends PPTitleActivity {

	/**
	 * Both flags stay false until the app info response arrives, so every branch on them before
	 * then takes the "neither section" path.
	 */
	boolean useAchievement = false;
	boolean useLeaderBoard = false;
	long friendId;
	long appId;
	String appTitle;
	String friendName;
	ImageView img_medal_me;
	ImageView img_medal_friend;
	/**
	 * Loading and fallback images for both profile pictures, created in init before any PPUrlImage
	 * receives them.
	 */
	BitmapDrawable profile_loading = null;
	BitmapDrawable profile_default = null;
	/**
	 * Sent as the "ETC" extra by the send button; it stays empty until compareResult runs, so a
	 * tap before loading finishes sends an empty string.
	 */
	String msgContent = "";
	Button btn_send_msg;
	ListView lv_compareAchv;
	AchvCompareAdapter achvAdapter;
	/**
	 * Shared by every AchvCompareItem; init assigns them before loadData, so items built in
	 * onSuccess get non-null icons.
	 */
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;
	BitmapDrawable lockedIcon;
	LayoutInflater layoutInflater;

	/**
	 * Both medals are hidden first so that a reload ending in a tie clears a medal left by an
	 * earlier result; a positive compare result marks the member as winner, a negative one marks
	 * the friend.
	 */
	final void compareResult(FriendCompare friendCompare) {

		img_medal_me.setVisibility(View.GONE);
		img_medal_friend.setVisibility(View.GONE);

		int win = friendCompare.getCompareResult();
		if (win > 0) {
			img_medal_me.setVisibility(View.VISIBLE);
		} else if (win < 0) {
			img_medal_friend.setVisibility(View.VISIBLE);
		}

		// generateCompareMessage also sets medal visibility for the win and lose cases, matching
		// the state set above.
		msgContent = generateCompareMessage(friendCompare);
	}

	private String generateCompareMessage(FriendCompare friendCompare) {

		// The message is the app title line, then a leaderboard part if leaderboards are on, else
		// an achievement-point part if achievements are on, never both, then the outcome sentence.
		StringBuilder builder = new StringBuilder(appTitle + "\n");

		if (useLeaderBoard) {

			int myRank = friendCompare.getMyRank();
			int frndRank = friendCompare.getFriendRank();
			int total = friendCompare.getRankTotal();

			// Each side gets a ratio title and a percentage; an unranked side (rank 0) gets an
			// empty percentage from getRatioTxt.
			builder.append(getString(R.string.pp_compare_msg_rank,
					Utility.getRatioTitle(myRank, total, getResources()),
					getRatioTxt(myRank, total), Utility.getRatioTitle(frndRank, total, getResources()),
					getRatioTxt(frndRank, total)));
		} else if (useAchievement) {
			builder.append(getString(R.string.pp_compare_msg_achv,
					friendCompare.getMyAchvPoint(), friendCompare.getFrndAchvPoint()));
		}

		// Zero falls to the else branch, which appends the tie text and leaves the medals as they
		// are.
		int win = friendCompare.getCompareResult();
		if (win > 0) {
			img_medal_me.setVisibility(View.VISIBLE);
			img_medal_friend.setVisibility(View.GONE);
			builder.append(getString(R.string.pp_compare_msg_win));
		} else if (win < 0) {
			img_medal_me.setVisibility(View.GONE);
			img_medal_friend.setVisibility(View.VISIBLE);
			builder.append(getString(R.string.pp_compare_msg_lose));
		} else {
			// 동점인 경우
			builder.append(getString(R.string.pp_compare_msg_fair));
		}

		return builder.toString();
	}

	/**
	 * Rank 0 means unranked and yields an empty string; otherwise the percentage from
	 * Utility.convertRankToRatio gets a percent sign, so a ratio of 5 becomes "5%".
	 */
	public static String getRatioTxt(long rank, long total) {

		if (rank == 0) {
			return "";
		}

		int ratio = Utility.convertRankToRatio(rank, total);
		return ratio + "%";
	}

	/**
	 * Depends only on the configured target server and appId, so the answer is stable once init
	 * has set appId.
	 */
	final boolean isTapsonic() {

		return Util.isTabSonic(PPCore.getInstance().getConfig().targetServer, appId);
	}

	private void loadData(long friendId) {

		// Shared by the app info request and, through params2, by the leaderboard menu request.
		Map<String, Object> params = Util.newMap("app_id", appId, "member_id", "@self", "device_cd",
				"ANDROID");

		// The three items travel in one request; onSuccess reads the results by the keys
		// "appinfo", "friend" and "lb_menus", so those keys must match.
		CompositeUrlRequest compositeRequest = new CompositeUrlRequest(HttpMethod.GET);
		compositeRequest.addReqItem(new CompositeReqItem("appinfo", RequestFactory.APP_INFO, params));
		compositeRequest.addReqItem(new CompositeReqItem("friend", RequestFactory.APP_COMPARE_FRND, Util
				.newMap("member_id", friendId, "app_id", appId)));

		// The paging map is built first and the shared params are copied over it, so any
		// same-named key takes the shared value; menu_id "@top" is added last.
		Map<String, Object> params2 = new PagingParam(0).toMap();
		params2.putAll(params);
		params2.put("menu_id", "@top");
		compositeRequest.addReqItem(new CompositeReqItem("lb_menus", RequestFactory.APP_LB_LIST,
				params2));

		PPCore.getInstance().executeCompositeReq(
				new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

					@Override
					public void onSuccess(Map<String, CompositeRespItem> resultMap) {

						// The flags must be set before setWidgetData and compareResult run,
						// because both read them.
						App app = (App) resultMap.get("appinfo").getResultObject();
						useAchievement = YN.getBoolean(app.getAchievementYn());
						useLeaderBoard = YN.getBoolean(app.getLeaderboardYn());

						FriendCompare compare = (FriendCompare) resultMap.get("friend").getResultObject();
						setWidgetData(compare);
						compareResult(compare);

						// The menus are only read when the header is shown; init hides the header
						// in the same isTapsonic case.
						if (!isTapsonic()) {
							List<LeaderboardMenu> mainMenuList = (List<LeaderboardMenu>) resultMap.get(
									"lb_menus").getResultObject();

							getDefaultLeaderBoardTitle(mainMenuList);
						}

						// The splash is only dismissed here; the error path goes to gotoError
						// instead.
						stopLoadingSplash();
					}

					@Override
					public void onError(Throwable e) {

						gotoError(e);
					}

					/**
					 * 리더보드 전체랭킹 메뉴의 주메뉴 명을 얻어와 상단에 표시한다.
					 * 
					 * @param mainMenuList
					 */
					private void getDefaultLeaderBoardTitle(List<LeaderboardMenu> mainMenuList) {

						// The first default menu wins; with no default menu or an empty list the
						// header keeps its layout text.
						for (LeaderboardMenu menuItem : mainMenuList) {
							if (menuItem.isDefault()) {
								tv_proile_header.setText(menuItem.getMenuName());
								break;
							}
						}
					}

				}, compositeRequest, null);

	}

	/**
	 * Fills the rank, percentile and ratio title for one side; setWidgetData only calls it when
	 * rank and total are both non-zero.
	 */
	private void setRankInfo(int rankResId, int rateResId, int rankTopResId, long rank, long rankTotal) {

		TextView tv_rank = (TextView) findViewById(rankResId);
		Utility.applyFormatArg(tv_rank, rank);
		TextView tv_rate = (TextView) findViewById(rateResId);
		int ratio = Utility.convertRankToRatio(rank, rankTotal);
		tv_rate.setText(Integer.toString(ratio));

		TextView tv_rank_top = (TextView) findViewById(rankTopResId);
		tv_rank_top.setText(Utility.getRatioTitle(rank, rankTotal, getResources()));
	}

	/**
	 * Each radius array holds eight values, x/y pairs for the top-left, top-right, bottom-right
	 * and bottom-left corners, so {r,r,r,r,0,0,0,0} rounds only the top and {0,0,0,0,r,r,r,r} only
	 * the bottom.
	 */
	private void setTableBackground() {

		View view = findViewById(R.id.pp_compare_table_profile);
		int radius = getResources().getDimensionPixelSize(R.dimen.pp_listview_radius);
		float[] roundedRadious = null;
		float[] roundedRadious5 = null;
		float[] roundedRadious2 = null;
		float[] roundedRadious3 = null;

		// In the isTapsonic case the profile table has rounded top corners, or all four when it
		// stands alone; otherwise its top stays square and only its bottom can be rounded.
		if (isTapsonic()) {
			roundedRadious = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
			roundedRadious5 = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			roundedRadious2 = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
			roundedRadious3 = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		} else {
			roundedRadious = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			roundedRadious5 = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			roundedRadious2 = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			roundedRadious3 = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		}
		int color = getResources().getColor(R.color.pp_row_bg_pressed);

		RoundRectShape roundedRect;
		// If a leaderboard or achievement table follows, the profile table is not the last block
		// and uses the first set; alone, it takes the set that rounds its bottom too.
		if (useAchievement || useLeaderBoard) {
			roundedRect = new RoundRectShape(roundedRadious, null, null);
		} else {
			roundedRect = new RoundRectShape(roundedRadious2, null, null);
		}

		ShapeDrawable rr = new ShapeDrawable(roundedRect);
		rr.getPaint().setColor(color);
		view.setBackgroundDrawable(rr);

		if (useLeaderBoard) {
			view = findViewById(R.id.pp_compare_table_leaderboard);
			// The leaderboard table sits in the middle when achievements also show, so it gets
			// square corners; otherwise it is the last block and its bottom is rounded.
			roundedRect = new RoundRectShape(useAchievement ? roundedRadious3 : roundedRadious5, null, null);
			rr = new ShapeDrawable(roundedRect);
			rr.getPaint().setColor(getResources().getColor(R.color.pp_row_bg));
			view.setBackgroundDrawable(rr);
		}

		// When shown, the achievement table is always the last block, so its bottom corners are
		// rounded.
		if (useAchievement) {
			view = findViewById(R.id.pp_compare_table_achievement);
			roundedRect = new RoundRectShape(roundedRadious5, null, null);
			rr = new ShapeDrawable(roundedRect);
			rr.getPaint().setColor(getResources().getColor(R.color.pp_row_bg));
			view.setBackgroundDrawable(rr);
		}
	}

	/**
	 * Call this only after the use* flags have been set from the app info. Each call clears
	 * achvAdapter first, so a reload replaces the achievement rows instead of appending to them.
	 */
	final void setWidgetData(final FriendCompare compare) {
		// The friend's image loads asynchronously; the loading drawable is shown first and the
		// callback swaps in the loaded bitmap.
		final ImageView frndImg = (ImageView) findViewById(R.id.pp_compare_img_frnd);
		int size = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_compare);

		PPImage ppImage = new PPUrlImage(profile_loading, profile_default, compare.getFriendProfileImgUrl())
				.setCustomImageCoord(new int[] { size, size });
		frndImg.setBackgroundDrawable(ppImage.getIcon(new PPImageCallback() {
			public void onImageLoaded(BitmapDrawable bmp) {
				frndImg.setBackgroundDrawable(bmp);
			}
		}));

		((TextView) findViewById(R.id.pp_compare_my_name)).setText(compare.getMemberNickname());
		((TextView) findViewById(R.id.pp_compare_frnd_name)).setText(compare.getFriendNickname());
		// The button label is a format string filled with the friend's name, ellipsized if too
		// long.
		Utility.applyFormatArgWithEllipsize(btn_send_msg, friendName);

		if (useLeaderBoard) {

			// A rank or total of 0 counts as unranked, and an empty-state view replaces the rank
			// view.
			if (compare.getMyRank() == 0 || compare.getRankTotal() == 0) {
				findViewById(R.id.pp_rank_me).setVisibility(View.GONE);
				findViewById(R.id.pp_rank_me_empty).setVisibility(View.VISIBLE);
			} else {
				setRankInfo(R.id.pp_compare_my_rank, R.id.pp_compare_my_rate, R.id.pp_compare_my_rank_top,
						compare.getMyRank(), compare.getRankTotal());
			}

			if (compare.getFriendRank() == 0 || compare.getRankTotal() == 0) {
				findViewById(R.id.pp_rank_frnd).setVisibility(View.GONE);
				findViewById(R.id.pp_rank_frnd_empty).setVisibility(View.VISIBLE);
			} else {
				setRankInfo(R.id.pp_compare_frnd_rank, R.id.pp_compare_frnd_rate, R.id.pp_compare_frnd_rank_top,
						compare.getFriendRank(), compare.getRankTotal());
			}

			TextView tv_total = (TextView) findViewById(R.id.pp_compare_total_players);
			Utility.applyFormatArg(tv_total, compare.getRankTotal());

		} else {
			((TableRow) findViewById(R.id.pp_compare_table_leaderboard)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.pp_compare_line_1)).setVisibility(View.GONE);
		}

		if (useAchievement) {
			// Counts and points for both sides are summed in one pass; for example two
			// achievements worth 10 and 20, where the member finished only the first and the
			// friend both, give a total of 30, member 1 and 10, friend 2 and 30.
			int achvPointTotal = 0;
			long frndAchv = 0;
			long meAchv = 0;
			long frndAchvPoint = 0;
			long meAchvPoint = 0;

			achvAdapter.clear();
			for (AchievementCompare achv : compare.getAchvs()) {
				AchvCompareItem item = new AchvCompareItem(achv);
				achvAdapter.add(item);

				achvPointTotal += achv.getPoint();
				if (achv.getDoneYn() == YN.Y) {
					meAchv++;
					meAchvPoint += achv.getPoint();
				}
				if (achv.getFriendDoneYn() == YN.Y) {
					frndAchvPoint += achv.getPoint();
					frndAchv++;
				}
			}
			// Notified once after the loop rather than per added row.
			achvAdapter.notifyDataSetChanged();

			TextView tv_achv_count_total = (TextView) findViewById(R.id.pp_compare_achv_count_total);
			Utility.applyFormatArg(tv_achv_count_total, compare.getAchvs().size());

			TextView tv_achv_point_total = (TextView) findViewById(R.id.pp_compare_achv_point_total);
			Utility.applyFormatArg(tv_achv_point_total, achvPointTotal);

			((TextView) findViewById(R.id.pp_compare_frnd_achv_count)).setText(Long.toString(frndAchv));

			TextView tv_frnd_achv_point = (TextView) findViewById(R.id.pp_compare_frnd_achv_point);
			Utility.applyFormatArg(tv_frnd_achv_point, frndAchvPoint);

			((TextView) findViewById(R.id.pp_compare_my_achv_count)).setText(Long.toString(meAchv));

			TextView tv_my_achv_point = (TextView) findViewById(R.id.pp_compare_my_achv_point);
			Utility.applyFormatArg(tv_my_achv_point, meAchvPoint);
		} else {
			((TableRow) findViewById(R.id.pp_compare_table_achievement)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.pp_compare_line_2)).setVisibility(View.GONE);
			lv_compareAchv.setVisibility(View.GONE);
		}

		// Runs last, after the flags and section visibility are settled, since the corner choice
		// depends on which tables remain.
		setTableBackground();
	}

	@Override
	int getContentId() {
		return R.layout.pp_compare_friend;
	}

	@Override
	void init() {

		// Created before setWidgetData and the member image below use them.
		profile_loading = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_medium, getResources());
		profile_default = Utility.getBitmapDrawable(R.drawable.pp_user_icon_medium, getResources());

		Intent intent = getIntent();
		// The caller supplies MEMBER_ID, MEMBER_NAME, APP_ID and APP_TITLE as extras; the same
		// MEMBER_ID and MEMBER_NAME keys are passed on to the message list.
		friendId = intent.getExtras().getLong("MEMBER_ID");
		friendName = intent.getExtras().getString("MEMBER_NAME");
		((PPTitle) findViewById(R.id.pp_title)).setText(friendName);

		// appId must be read before the isTapsonic call below, which depends on it.
		appId = intent.getExtras().getLong("APP_ID");
		appTitle = intent.getExtras().getString("APP_TITLE");

		img_medal_me = (ImageView) findViewById(R.id.pp_compare_img_me_medal);
		img_medal_friend = (ImageView) findViewById(R.id.pp_compare_img_frnd_medal);
		img_medal_me.setVisibility(View.GONE);
		img_medal_friend.setVisibility(View.GONE);

		tv_proile_header = (TextView) findViewById(R.id.pp_compare_table_profile_header_tv);
		if (isTapsonic()) {
			tv_proile_header.setVisibility(View.GONE);
		}

		lv_compareAchv = (ListView) findViewById(R.id.pp_compare_achievment_list);
		achvAdapter = new AchvCompareAdapter(getApplicationContext());
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		lv_compareAchv.addHeaderView(
				LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.pp_compare_achv_header, null));
		lv_compareAchv.setAdapter(achvAdapter);
		achvAdapter.setListViewHeightAutoChange(lv_compareAchv);

		btn_send_msg = (Button) findViewById(R.id.pp_compare_send_msg);
		btn_send_msg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Opens the message list for this friend with the comparison text attached as
				// "ETC".
				Intent i = new Intent(PPCompareFriend.this, PPMessageList.class);
				i.putExtra("MEMBER_ID", friendId);
				i.putExtra("MEMBER_NAME", friendName);
				i.putExtra("ETC", msgContent);
				startActivityForResult(i, UIHelper.REQ_CODE_NORM);
			}

		});

		final ImageView meImg = (ImageView) findViewById(R.id.pp_compare_img_me);
		int size = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_compare);
		PPImage ppImage = new PPUrlImage(profile_loading, profile_default, PPCore.getInstance().getLoginMember()
				.getProfileImgUrl()).setCustomImageCoord(new int[] { size, size });
		meImg.setBackgroundDrawable(ppImage.getIcon(new PPImageCallback() {
			public void onImageLoaded(BitmapDrawable bmp) {
				meImg.setBackgroundDrawable(bmp);
			}
		}));

		// Loaded before loadData so that items built in the response callback receive them.
		lockedIcon = Utility.getBitmapDrawable(R.drawable.pp_locked_achivement_icon, getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_ic_achievement_list, getResources());
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_achi, getResources());

		loadData(friendId);
	}

	@Override
	protected void reloadData() {
		// The splash shown here is dismissed by onSuccess of the reload.
		showLoadingSplash();
		loadData(friendId);
	}

	/**
	 * Returns the TextView so the caller can adjust it further.
	 */
	protected TextView setTextView(View root, int textId, CharSequence txt) {

		TextView v = ((TextView) root.findViewById(textId));
		v.setText(txt);
		return v;
	}

	class AchvCompareItem {
		PPImage icon = null;
		AchievementCompare achv = null;

		/**
		 * Each item wraps one achievement with its own PPAchvImage, built from the three shared
		 * icons.
		 */
		public AchvCompareItem(AchievementCompare achv) {
			super();
			this.achv = achv;
			this.icon = new PPAchvImage(loadingIcon, defaultIcon, lockedIcon, achv);
		}
	}

	class AchvCompareAdapter extends PPCommonBaseAdapter<AchvCompareItem> {

		public AchvCompareAdapter(Context context) {
			super(context, R.layout.pp_row_compare_achv);
		}

		@Override
		protected void setItemContent(int position, View view, final AchvCompareItem compareItem) {
			// The tag caches child lookups so a recycled row view skips findViewById on later
			// binds.
			AchvCompareTag achvTag = (AchvCompareTag) view.getTag();
			if (achvTag == null) {
				achvTag = new AchvCompareTag(view);
				view.setTag(achvTag);
			}
			view.setClickable(true);

			final ImageView achvIv = achvTag.achvIv;

			achvIv.setBackgroundDrawable(compareItem.icon.getIcon(new PPImageCallback() {

				public void onImageLoaded(BitmapDrawable bmp) {
					achvIv.setBackgroundDrawable(bmp);
					// Once the icon loads, the whole list is invalidated so visible rows redraw.
					notifyDataSetInvalidated();
				}
			}));

			achvTag.achvNameTv.setText(compareItem.achv.getTitle());
			if (compareItem.achv.getDesc() != null && compareItem.achv.getDesc().length() > 0) {
				achvTag.achvDescTv.setText(compareItem.achv.getDesc());
				// a recycled row may have hidden the description before
				achvTag.achvDescTv.setVisibility(View.VISIBLE);
			} else {
				achvTag.achvDescTv.setVisibility(View.GONE);
			}
			Utility.applyFormatArg(achvTag.pointTv, compareItem.achv.getPoint());
			// Both check marks are set in either direction so a recycled row does not keep the
			// previous item's state.
			achvTag.meChkIv.setVisibility(compareItem.achv.getDoneYn() == YN.Y ? View.VISIBLE : View.GONE);
			achvTag.frndChkIv.setVisibility(compareItem.achv.getFriendDoneYn() == YN.Y ? View.VISIBLE : View.GONE);
		}

		class AchvCompareTag {
			final ImageView achvIv;
			final TextView achvNameTv, achvDescTv, pointTv;
			final ImageView meChkIv, frndChkIv;

			AchvCompareTag(View view) {
				achvIv = (ImageView) view.findViewById(R.id.pp_icon);
				achvNameTv = (TextView) view.findViewById(R.id.pp_name);
				achvDescTv = (TextView) view.findViewById(R.id.pp_description);
				pointTv = (TextView) view.findViewById(R.id.pp_points);
				meChkIv = (ImageView) view.findViewById(R.id.pp_achv_check_me);
				frndChkIv = (ImageView) view.findViewById(R.id.pp_achv_check_frnd);
			}
		}
	}
	
	
	/**
	 * Profile header text; init hides it in the isTapsonic case, and getDefaultLeaderBoardTitle
	 * fills it with the default menu name.
	 */
	TextView tv_proile_header;
}
