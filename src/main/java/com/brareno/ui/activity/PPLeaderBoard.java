/*
 * Leaderboard screen that shows a global ranking list and, for logged-in non-anonymous members, a
 * friend ranking list for one board and period. init reads the app id and board from the intent,
 * builds the shared LeaderboardParam and calls loadData. Logged-in users get one composite request
 * whose global, friend and app-info items come back under the reqKey strings; logged-out users get
 * a single global call. setGlobalScore then fills the global list, footer, location button and,
 * once, the tab header. Tab clicks and district picks change periodSrl, boardSrl or countySrl,
 * rebuild lbParam and reload, so lbParam must be regenerated before each load.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.WrappedApiCallback;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.core.model.Leaderboard;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScoreBoardEvent;
import com.brareno.core.model.ScoreBoardEventPeriod;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPLeaderBoard extends PPWhiteLabelSupportingActivity {
	/**
	 * Receives the long tag of a clicked header tab; generateBtnProcessor's implementations store
	 * it as boardSrl or periodSrl and reload.
	 */
	interface BtnSelectProcessor {
		void process(long value);
	}
	/**
	 * Header tab for a board of the family; isDefault compares against the board serial captured
	 * at construction, so later changes to boardSrl do not move the default.
	 */
	class FamilySectionItem implements SectionItem {

		long curBoardSrl;
		Leaderboard.FamilyBoard board;

		public FamilySectionItem(Leaderboard.FamilyBoard familyBoard, long curBoardSrl) {
			this.board = familyBoard;
			this.curBoardSrl = curBoardSrl;
		}

		@Override
		public long getTag() {
			return board.getBoardSrl();
		}

		@Override
		public String getTitle() {
			return board.getBoardName();
		}

		@Override
		public boolean isDefault() {
			return board.getBoardSrl() == curBoardSrl;
		}
	}
	/**
	 * Row model for PPLBAdapter; isMe decides whether the row is drawn in the highlight color.
	 */
	interface PPLB extends PPCommonBaseItem {
		long getPoint();

		long getRanking();

		boolean isMe();
	}
	static class PPLBAdapter extends PPCommonBaseAdapter<PPLB> {

		/**
		 * Color for the logged-in member's own row; all other rows use defaultTextColor.
		 */
		int myRankColor = getContext().getResources().getColor(R.color.pp_text_red);
		int defaultTextColor =getContext().getResources().getColor(R.color.pp_text_default);
		int over100TextSize;
		int defaultTextSize;
		
		public PPLBAdapter(Context context) {
			super(context, R.layout.pp_row_leaderboard);
			// Screens below 300 dpi use the ranking text dimensions as they are; at 300 dpi or
			// more both are scaled by 0.75 and truncated, e.g. a 40px dimension becomes 30px.
			if(300  > getContext().getResources().getDisplayMetrics().densityDpi){
				over100TextSize = getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_over_100);
				defaultTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_under_100);
			}else{
				over100TextSize = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_over_100)*0.75f);
				defaultTextSize = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_under_100)*0.75f);
			}
		}

		@Override
		protected void setItemContent(int position, View convertView, PPLB item) {
			// View holder cached in the row's tag so the four child lookups happen once per row
			// view, not on every bind.
			PPLBTag tag = (PPLBTag) convertView.getTag();
			if (tag == null) {
				tag = new PPLBTag(convertView);
				convertView.setTag(tag);
			}
			final long ranking = item.getRanking();
			final int color = item.isMe() ?  myRankColor : defaultTextColor;
			final TextView name = tag.name;
			name.setText(item.getTopString());
			name.setTextColor(color);
			tag.point.setTextColor(color);
			tag.point.setText(item.getBottomString(getContext()));
			final TextView rankingView = tag.ranking;
			// Rankings of three or more digits (100, 999, 1000) get over100TextSize; 1 to 99 get
			// defaultTextSize.
			if(ranking >= 100){
				rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, over100TextSize);
			}else{
				rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
			}
			rankingView.setTextColor(color);
			Utility.applyFormatArg(rankingView, ranking);
			final PPImage icon = item.getIcon();
			// getIcon returns a drawable right away; when the image finishes loading, the callback
			// invalidates the adapter so the list rebinds and this line runs again with the loaded
			// drawable.
			BitmapDrawable iconDrawable = icon.getIcon(new PPImageCallback() {
				@Override
				public void onImageLoaded(BitmapDrawable drawable) {
					PPLBAdapter.this.notifyDataSetInvalidated();
				}
			});
			tag.imageView.setBackgroundDrawable(iconDrawable);
		}
	}

	/**
	 * Holds the image, name, point and ranking views of one pp_row_leaderboard row.
	 */
	static class PPLBTag {
		final ImageView imageView;
		final TextView name;
		final TextView point;
		final TextView ranking;

		PPLBTag(View convertView) {
			this.imageView = (ImageView) convertView.findViewById(R.id.pp_image);
			this.name = (TextView) convertView.findViewById(R.id.pp_name);
			this.point = (TextView) convertView.findViewById(R.id.pp_point);
			this.ranking = (TextView) convertView.findViewById(R.id.pp_ranking);
		}
	}

	/**
	 * Header tab for an event period; the title is a localized string looked up by the period's
	 * name.
	 */
	class PerioidSectionItem implements SectionItem {
		ScoreBoardEventPeriod period;

		public PerioidSectionItem(ScoreBoardEventPeriod period) {
			this.period = period;
		}

		@Override
		public long getTag() {
			return period.getPeriodSrl();
		}

		@Override
		public String getTitle() {
			// getPeriodText needs a string resource named after the period, so a new period name
			// also needs a matching pp_lb_period_ string.
			return getPeriodText(period.getPeriodName());
		}

		@Override
		public boolean isDefault() {
			return period.isDefault();
		}
	}
	/**
	 * Display wrapper around a Ranker and its score unit. The icon uses the activity's loadingIcon
	 * and defaultIcon, so setWidget must have run before any member is created.
	 */
	class RankingMember implements PPLB {
		Ranker ranker;
		PPImage icon;
		String unit;

		public RankingMember(Ranker ranker, String unit) {
			this.ranker = ranker;
			this.icon = new PPUrlImage(loadingIcon, defaultIcon, ranker.getProfileImgUrl());
			this.unit = unit;
		}

		@Override
		public CharSequence getBottomString(Context context) {
			// defaultStr is "%,d%s": a score of 12345 with unit "pt" gives "12,345pt".
			return String.format(defaultStr, ranker.getScore(), unit);
		}

		@Override
		public PPImage getIcon() {
			return icon;
		}

		@Override
		public long getPoint() {
			return ranker.getScore();
		}

		@Override
		public long getRanking() {
			return ranker.getRanking();
		}

		@Override
		public CharSequence getTopString() {
			return ranker.getNickname();
		}

		public String getUnit() {
			return unit;
		}

		@Override
		public boolean isMe() {
			// loggedInMemberId stays -1 when nobody is logged in, so that case relies on no ranker
			// having id -1.
			return ranker.getMemberId() == loggedInMemberId;
		}

	}
	/**
	 * The tag is stored on the tab button and passed back to BtnSelectProcessor on click;
	 * isDefault marks the tab that starts selected.
	 */
	interface SectionItem {
		long getTag();

		String getTitle();

		boolean isDefault();
	}
	/**
	 * Sentinel for "use the device's current area". 9999 is used when no area name is known, and 0
	 * is labeled with the global district string.
	 */
	static final int countyCdDefault = -100;
	int tabIndex = 0;
	Button tabs[];
	
	/**
	 * -1 means no period is sent in the request; setGlobalScore overwrites it with the period the
	 * server answered with.
	 */
	long periodSrl = -1;
	int countySrl = countyCdDefault;
	String areaName = null;
	long boardSrl = -1;
	boolean useGeo = false;
	App app;
	String boardName = "";
	/**
	 * Both flags are read once when the activity object is constructed, so later login changes are
	 * not reflected; isEmailAuthMember queries PPCore on every call instead.
	 */
	boolean isAnonymous = isAnonyUser();

	boolean isLoggedIn = PPCore.getInstance().isLoggedIn();
	
	long loggedInMemberId = -1;
	long myRank = -1;
	long totalPlayers =-1;
	long appId;
	boolean isTopOfWhitelabeling = false;

	/**
	 * getAndSet lets setGeoInfo's body run only on its first call.
	 */
	private AtomicBoolean isGeoInfoSet = new AtomicBoolean(false);

	private PagingList<Ranker> rankers_friend;

	private PagingList<Ranker> rankers_global;

	PPLBAdapter adapterGlobal;

	PPLBAdapter adapterFrnd;

	RoundedRectListView friendList;
	RoundedRectListView globalList;
	PPTitle title;
	String defaultStr;
	BitmapDrawable loadingIcon;

	BitmapDrawable defaultIcon;
	
	ImageView periodLoadingImage;
	TextView globalPlayerCount;
	TextView frndTxt;
	
	TextView eventDateTxt;
	Button selectedLocation;
	ViewSwitcher switcher;
	LeaderboardParam lbParam;

	// keys of the composite request items
	final String reqKeyTotal = "total";
	/**
	 * Each key must match between makeReq, which adds the item, and the success callbacks, which
	 * read the response map.
	 */
	final String reqKeyFrnd = "frnd";
	final String reqKeyApp = "app";
	/**
	 * Set after the first setEventHeader so tab buttons are added only once; reloads would
	 * otherwise append a second row of tabs.
	 */
	boolean headerLoaded = false;

	/**
	 * Weight 1 with MATCH_PARENT makes all tabs share the row width equally; the item's tag is
	 * stored as a Long and cast back in the click listener.
	 */
	private Button createSectionBtn(View.OnClickListener l, SectionItem period, int resourceId) {
		Button periodBtn = new Button(PPLeaderBoard.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1f;
		periodBtn.setLayoutParams(layoutParams);
		periodBtn.setText(period.getTitle());
		periodBtn.setTextAppearance(getApplicationContext(), R.style.pp_leaderboard_period_btn_text);
		periodBtn.setEllipsize(TextUtils.TruncateAt.END);
		periodBtn.setSingleLine(true);
		periodBtn.setTag(period.getTag());

		periodBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimensionPixelSize(
				R.dimen.pp_btn_lb_period));
		periodBtn.setBackgroundResource(resourceId);
		if (period.isDefault()) {
			periodBtn.setSelected(true);
		}
		periodBtn.setOnClickListener(l);
		return periodBtn;
	}

	/**
	 * Tab-sonic apps use tabs to switch boards, other apps to switch periods. A tag equal to the
	 * current value is ignored, so tapping the selected tab does not reload.
	 */
	private BtnSelectProcessor generateBtnProcessor() {
		return Util.isTabSonic(PPCore.getInstance().getConfig().targetServer, appId) ? new BtnSelectProcessor() {

			@Override
			public void process(long tag) {
				if (boardSrl != tag) {
					boardSrl = tag;
					loadPeriodData();
				}
			}
		} : new BtnSelectProcessor() {

			@Override
			public void process(long tag) {
				if (periodSrl != tag) {
					periodSrl = tag;
					loadPeriodData();
				}
			}
		};
	}

	/**
	 * Builds request parameters from the current fields. With countySrl at the default, the device
	 * area name is sent when available, otherwise county 9999; any other countySrl is sent as the
	 * county, e.g. 0 gives setCounty(0).
	 */
	private LeaderboardParam generateLeaderbodParam() {
		LeaderboardParam param = new LeaderboardParam();
		switch (countySrl) {
		case countyCdDefault: {

			// This local shadows the areaName field and is fetched from PPCore on each call.
			String areaName = PPCore.getInstance().getAreaName();

			if (areaName != null) {
				param.setAddr(areaName);
			} else {
				param.setCounty(9999);
			}

			break;
		}
		default:
			param.setCounty(countySrl);
		}
		// The initial -1 is left out so the server picks the period; after the first response
		// periodSrl holds a real serial and is sent explicitly.
		if (periodSrl >= 0) {
			param.setPeriodSrl(periodSrl);
		}
		param.setBoardSrl(boardSrl);
		param.setAppId(appId);
		return param;
	}

	/**
	 * Tab-sonic apps get one tab per family board, and a null family list gives no tabs. Other
	 * apps get one tab per period of the board's first event, so the board needs at least one
	 * event here.
	 */
	private ArrayList<SectionItem> generateSectionItems(Scores result) {
		ArrayList<SectionItem> items = new ArrayList<SectionItem>();
		if (Util.isTabSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
			List<Leaderboard.FamilyBoard> families = result.getBoard().getFamilies();
			if (families != null) {
				for (Leaderboard.FamilyBoard item : families) {
					items.add(new FamilySectionItem(item, boardSrl));
				}
			}
		} else {
			for (ScoreBoardEventPeriod p : result.getBoard().getEvents().get(0).getPeriod()) {
				items.add(new PerioidSectionItem(p));
			}
		}
		return items;
	}

	/**
	 * Resolves the string resource "pp_lb_period_" plus the key, e.g. key "weekly" looks up
	 * pp_lb_period_weekly. getIdentifier returns 0 when no such resource exists, and getString
	 * throws for id 0.
	 */
	private String getPeriodText(String keyName) {
		String periodKey = "pp_lb_period_" + keyName;
		String packageName = getApplicationContext().getPackageName();
		int id = getResources().getIdentifier(periodKey, "string", packageName);
		return getString(id);
	}

	/**
	 * The label array and services array are parallel: the index of the chosen label indexes
	 * services, so both must keep the same order.
	 */
	private Dialog getPostSnsActionSheet(final SnsLoginAdapter cb) {
		int resId = 0;
		final SnsService[] services;
		if (PPCore.getInstance().isUsingChineseSNS()) {
			resId = R.array.pp_share_types_chinese;
			services = new SnsService[] { SnsService.WEIBO, SnsService.KAIXIN };
		} else {
			resId = R.array.pp_share_types;
			services = new SnsService[] { SnsService.FB, SnsService.TWT };
		}
		return UIHelper.makeActionSheet(this, R.string.pp_share, resId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SnsService target = services[which];
				// Members not yet connected to the chosen service are sent to SNS login first;
				// that result comes back through onActivityResult to
				// SnsLoginHelper.handleActivityResult.
				final boolean needsLogin = target != null && !PPCore.getInstance().isSnsConnected(target);
				if (needsLogin) {
					SnsLoginHelper.openSnsLogin(PPLeaderBoard.this, target, UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST);
				} else {
					UIHelper.openSnsPost(PPLeaderBoard.this, target, cb);
				}
			}
		});
	}

	/**
	 * False when nobody is logged in; true only for a logged-in member whose anonymous flag is Y.
	 */
	private boolean isAnonyUser() {
		return PPCore.getInstance().isLoggedIn() ? PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y : false;
	}

	/**
	 * False when nobody is logged in; true only when the anonymous flag is N. This decides whether
	 * friend rankings are requested.
	 */
	final boolean isEmailAuthMember() {
		return PPCore.getInstance().isLoggedIn() ? PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N
				: false;
	}
	/**
	 * Clears both lists and shows the splash before fetching. emailAuth is captured before the
	 * request, so the friend entry is read only when it was requested. Logged-in users also get
	 * app info, which getSnsPostContent needs.
	 */
	private void loadData() {
		showLoadingSplash();
		adapterGlobal.clear();
		adapterFrnd.clear();
		final boolean emailAuth = isEmailAuthMember();
		
		if (isLoggedIn) {
			PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

				@Override
				public void onError(Throwable t) {
					gotoError(t);
				}

				@Override
				public void onSuccess(Map<String, CompositeRespItem> result) {
					// Kept for getSnsPostContent, which falls back to an empty post while app is
					// null.
					app = (App) result.get(reqKeyApp).getResultObject();
					if (emailAuth) {
						setFriendRankingList((Scores) result.get(reqKeyFrnd).getResultObject());
					} else {
						adapterFrnd.clear();
						adapterFrnd.notifyDataSetChanged();
					}
					setGlobalScore((Scores) result.get(reqKeyTotal).getResultObject());
					stopLoadingSplash();
				}
			}, makeReq(emailAuth, true), null);
		} else {
			// Logged-out users only ever see global rankings; the friend adapter was just cleared.
			adapterFrnd.notifyDataSetChanged();
			PPCore.getInstance().listLeaderboardRankInGlobal(new NonLoggedInUserCallback(), lbParam,
					new PagingParam(0L));
		}
	}

	/**
	 * Reload after a tab change. lbParam is rebuilt first because makeReq and the paging listeners
	 * read the field. The ViewSwitcher loading view is used instead of the splash, and app info is
	 * not fetched again.
	 */
	final void loadPeriodData() {
		lbParam = generateLeaderbodParam();
		// The logged-out path hides both lists while loading and shows them again on success or on
		// error.
		if (!isLoggedIn) {
			PPCore.getInstance().listLeaderboardRankInGlobal(new NonLoggedInUserCallback() {
				@Override
				public void onError(Throwable t) {
					stopPeriodLoading();
					friendList.setVisibility(View.VISIBLE);
					globalList.setVisibility(View.VISIBLE);
					super.onError(t);
				}

				@Override
				public void onPrepare() {
					showPeriodLoading();
					friendList.setVisibility(View.GONE);
					globalList.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(Scores result) {
					super.onSuccess(result);
					stopPeriodLoading();
					friendList.setVisibility(View.VISIBLE);
					globalList.setVisibility(View.VISIBLE);
				}
			}, lbParam, new PagingParam(0L));
			return;
		}
		// isEmailAuthMember is asked again in onSuccess; both calls read the current login state,
		// so the friend entry is only read when it was requested.
		CompositeUrlRequest req = makeReq(isEmailAuthMember(), false);

		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onError(Throwable t) {
				stopPeriodLoading();
				gotoError(t);
			}

			@Override
			public void onPrepare() {
				showPeriodLoading();
			}

			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				if (isEmailAuthMember()) {
					setFriendRankingList((Scores) result.get(reqKeyFrnd).getResultObject());
				}
				setGlobalScore((Scores) result.get(reqKeyTotal).getResultObject());
				final ScrollView scrollview = (ScrollView) findViewById(R.id.pp_loaded);
				// The scroll reset is posted so it runs after the list rows added above have been
				// laid out.
				scrollview.post(new Runnable() {
					public void run() { 
						scrollview.setSmoothScrollingEnabled(false);
						scrollview.scrollTo(0, 0);
					}
				});
				stopPeriodLoading();
				frndTxt.requestFocus();
			}
		}, req, null);
	}

	/**
	 * The global item is always added, the friend item only for email-authenticated members, and
	 * app info only when loadApp is true. Global and friend items share one map: the lbParam
	 * fields plus first-page paging values.
	 */
	private CompositeUrlRequest makeReq(boolean emailAuthMember, boolean loadApp) {
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		PagingParam pageParam = new PagingParam(0L);

		// Global list
		Map<String, Object> lbParam = this.lbParam.toMap();
		lbParam.putAll(pageParam.toMap());

		CompositeReqItem item = new CompositeReqItem(reqKeyTotal, RequestFactory.APP_LB_GLOBAL_LOGIN, lbParam);
		req.addReqItem(item);
		
		// Friend List
		if(emailAuthMember) {
			item = new CompositeReqItem(reqKeyFrnd, RequestFactory.APP_LB_FRIEND, lbParam);
			req.addReqItem(item);
		}

		if(loadApp) {		
			// add App
			Map<String, Object> appParams = Util.newMap("app_id", appId, "device_cd", "ANDROID");
			item = new CompositeReqItem(reqKeyApp, RequestFactory.APP_INFO, appParams);
			req.addReqItem(item);
		}		
		return req;
	}

	/**
	 * Passes the current county and white-label flag; the picked district comes back in
	 * onActivityResult under REQ_CODE_GET_DISTRICT_CODE.
	 */
	final void openSelectDistrictActivity() {
		Intent intent = new Intent(PPLeaderBoard.this, PPSelectDistrict.class);
		intent.putExtra("county_srl", countySrl);
		intent.putExtra("WHITELABEL", isWhiteLabel);
		startActivityForResult(intent, UIHelper.REQ_CODE_GET_DISTRICT_CODE);

	}

	/**
	 * With an active event only the event dates are shown and no tabs are built. Otherwise
	 * tab-sonic apps hide the row when there are no families, so a single family still shows one
	 * tab. Other apps hide it with fewer than two periods.
	 */
	private void setEventHeader(Scores result) {
		ScoreBoardEvent activeEvent = result.getBoard().getActiveEvent();
		LinearLayout layout = (LinearLayout) findViewById(R.id.pp_lb_event_tab);
		if (activeEvent != null) {
			Utility.applyFormatArg(eventDateTxt, activeEvent.getStartDate(), activeEvent.getEndDate());
			eventDateTxt.setVisibility(View.VISIBLE);
		} else {
			setTitle(boardName);
			ArrayList<SectionItem> items = generateSectionItems(result);
			final BtnSelectProcessor processor = generateBtnProcessor();

			if (!Util.isTabSonic(PPCore.getInstance().getConfig().targetServer, appId) && items.size() < 2) {
				layout.setVisibility(View.GONE);
			} else {
				if (Util.isTabSonic(PPCore.getInstance().getConfig().targetServer, appId) && items.size() == 0) {
					layout.setVisibility(View.GONE);
				} else {
					final int len = items.size();
					tabs = new Button[len];

					View.OnClickListener l = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the clicked button ends up selected, then its tag goes to the
							// processor.
							for (Button btn : tabs) {
								btn.setSelected(btn == v);
							}
							processor.process((Long) v.getTag());
						}
					};
					// Backgrounds: first tab segment1, last segment3, others segment2. With three
					// tabs that gives 1, 2, 3; a single tab is index 0 and gets segment1.
					for (int index = 0; index < len; index++) {
						SectionItem section = items.get(index);
						int resourceId = R.drawable.pp_segment2;
						if (index == 0) {
							resourceId = R.drawable.pp_segment1;
						} else if (index == len - 1) {
							resourceId = R.drawable.pp_segment3;
						}
						Button b = createSectionBtn(l, section, resourceId);
						tabs[index] = b;
						layout.addView(b);
					}
					layout.invalidate();
				}
			}

		}
	}

	/**
	 * The footer is shown only when the response has a positive own ranking; myRank2 and
	 * totalPlayers2 feed the ratio title and rate texts. The profile picture is fetched only for a
	 * logged-in member.
	 */
	final void setFooter(Scores result, long myRank2, long totalPlayers2) {
		if (result.getMyRanking() > 0) {

			TextView top = (TextView) findViewById(R.id.pp_lb_footer_rank);
			Utility.applyFormatArg(top, result.getMyRanking(), result.getMyScore(), result.getUnit());

			TextView bot = (TextView) findViewById(R.id.pp_lb_footer_top);
			bot.setText(Utility.getRatioTitle(myRank2, totalPlayers2, getResources()));
			bot = (TextView) findViewById(R.id.pp_lb_footer_rate);

			Utility.applyFormatArg(bot, Utility.convertRankToRatio(myRank2, totalPlayers2));

			findViewById(R.id.pp_title_screen_footer).setVisibility(View.VISIBLE);

			if (PPCore.getInstance().isLoggedIn()) {
				ImageCallbackAdapter callback = new ImageCallbackAdapter() {
					@Override
					public void onLoad(Bitmap result) {
						ImageView view = (ImageView) findViewById(R.id.pp_lb_footer_image);
						// Resized to the view's height and width at the time the image arrives.
						view.setBackgroundDrawable(new BitmapDrawable(ImageGetter.resize(result, null, new int[] {
								view.getHeight(), view.getWidth() })));
					}
				};
				ImageGetter.getImage(callback, PPCore.getInstance().getLoginMember().getProfileImgUrl(), true);
			}
		} else {
			findViewById(R.id.pp_title_screen_footer).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the friend list from the first page and sets up paging. Each further page is fetched
	 * with the lbParam field as it is when the user asks for more, and only rankers passing
	 * checkLimit are added. frndTxt first gets the plural string, then applyFormatArg applies the
	 * total to it.
	 */
	final void setFriendRankingList(Scores result) {
		String friendTxtStr = getApplicationContext().getResources().getQuantityString(
				R.plurals.pp_rankinginfriends, Utility.getPPQuantity(result.getRankers().getTotal()));
		frndTxt.setText(friendTxtStr);
		rankers_friend = result.getRankers();
		final String unit = result.getUnit();
		adapterFrnd.clear();
		for (Ranker item : rankers_friend.getList()) {
			adapterFrnd.add(new RankingMember(item, result.getUnit()));
		}
		adapterFrnd.setPagingParam(rankers_friend.nextPageParam());
		adapterFrnd.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam pageParam) {
				PPCore.getInstance().listFriendRanking(new WrappedApiCallback<PagingList<Ranker>, Scores>(
						adapterFrnd.new MoreApiCallback<Ranker>() {
							@Override
							public void addItem(List<Ranker> result) {
								for (Ranker r : result) {
									if (checkLimit(r)) {
										adapterFrnd.add(new RankingMember(r, unit));
									}
								}
							}
						}) {
					@Override
					public void onSuccess(Scores result) {
						// Unwraps the Scores response to its ranker page and hands it to the
						// adapter's wrapped paging callback.
						getOrignial().onSuccess(result.getRankers());
					}
				}, lbParam, pageParam);
			}
		});
		adapterFrnd.notifyDataSetChanged();
		Utility.applyFormatArg(frndTxt, result.getRankers().getTotal());
	}

	/**
	 * Runs once: shows the location button, sets countySrl to the default sentinel when an area
	 * name is known or to 9999 when it is not, and wires the button to the district picker. Later
	 * calls keep any county the user picked.
	 */
	private void setGeoInfo() {
		boolean set = isGeoInfoSet.getAndSet(true);
		if (!set) {
			selectedLocation.setVisibility(View.VISIBLE);
			areaName = PPCore.getInstance().getAreaName();
			if (areaName != null) {
				countySrl = countyCdDefault;
			} else {
				countySrl = 9999;
			}
			selectedLocation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openSelectDistrictActivity();
				}
			});
		}
	}

	/**
	 * Header text is a plural chosen by the total; pp_empty is shown only when the ranking total
	 * is below 1.
	 */
	private void setGlobalList(Scores result, long myRank2, long totalPlayers2) {
		String stringRes = getApplicationContext().getResources().getQuantityString(
				R.plurals.pp_rankingintotal, Utility.getPPQuantity(totalPlayers2));
		globalPlayerCount.setText(String.format(stringRes, totalPlayers2));
		rankers_global = result.getRankers();
		final String unit = result.getUnit();
		adapterGlobal.clear();
		for (Ranker item : rankers_global.getList()) {
			adapterGlobal.add(new RankingMember(item, result.getUnit()));
		}
		adapterGlobal.setPagingParam(rankers_global.nextPageParam());
		adapterGlobal.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam pageParam) {
				PPCore.getInstance().listLeaderboardRankInGlobal(new WrappedApiCallback<PagingList<Ranker>, Scores>(
						adapterGlobal.new MoreApiCallback<Ranker>() {
							@Override
							public void addItem(List<Ranker> result) {
								for (Ranker r : result) {
									if (checkLimit(r)) {
										adapterGlobal.add(new RankingMember(r, unit));
									}
								}
							}
						}) {
					@Override
					public void onSuccess(Scores result) {
						getOrignial().onSuccess(result.getRankers());
						// Each extra page also refreshes the footer with that page's own ranking
						// and total.
						setFooter(result, result.getMyRanking(), result.getRankers().getTotal());
					}
				}, lbParam, pageParam);
			}
		});
		adapterGlobal.notifyDataSetChanged();

		if (result.getRankers().getTotal() < 1) {
			((LinearLayout) findViewById(R.id.pp_empty)).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.pp_empty).setVisibility(View.GONE);
		}

	}

	/**
	 * Stores rank, total and the server's period before filling the list. Geo setup runs before
	 * the header and location text so countySrl is already set, and the footer is updated last.
	 */
	final void setGlobalScore(Scores result) {
		myRank = result.getMyRanking();
		totalPlayers = result.getRankers().getTotal();
		periodSrl = result.getPeriodSrl();
		setGlobalList(result, myRank, totalPlayers);
		useGeo = YN.getBoolean(result.getBoard().getUseGeoYn());
		boardName = result.getBoard().getName();
		if (useGeo) {
			setGeoInfo();
		}
		setTitle(boardName);
		if (!headerLoaded) {
			setEventHeader(result);
			headerLoaded = true;
		}
		// Only the automatically chosen values 9999 and the default sentinel are labeled from the
		// response; a user-picked county was labeled in onActivityResult.
		if (useGeo) {
			if (countySrl == 9999 || countySrl == countyCdDefault) {
				setLocationBtnText(result.getCountyName(), null);
			}
		}
		setFooter(result, myRank, totalPlayers);

	}

	/**
	 * Chooses the label from countySrl: default uses the current-position string, 9999 keeps the
	 * given region, 0 uses the global string, and any other county gives region, a space, then
	 * district, e.g. "A" and "B" give "A B". The label is wrapped in the leaderboard-name format,
	 * except for the default sentinel when no area name is known.
	 */
	private void setLocationBtnText(String region, String district) {
		switch (countySrl) {
		case countyCdDefault:
			region = getString(R.string.pp_district_current_position_f, Utility.getAreaNameTxt(getResources()));
			break;
		case 9999:
			break;
		case 0:
			region = getString(R.string.pp_district_global);
			break;
		default:
			region = region + " " + district;
			break;
		}
		if (countySrl == countyCdDefault && PPCore.getInstance().getAreaName() == null) {
			selectedLocation.setText(region);
		} else {
			selectedLocation.setText(getString(R.string.pp_leaderboardname_format, region));
		}
	}

	/**
	 * Anonymous members get a find-friend button and a share button turned into profile change,
	 * both opening the anonymous merge screen with different request codes. Email-authenticated
	 * members get the SNS share sheet (dialog 3). Logged-out users get no share listener.
	 */
	private void setShareButton() {
		Button shareBtn = (Button)findViewById(R.id.pp_lb_footer_share);
		if (isAnonyUser()) {
			Button openFindFriend = (Button) findViewById(R.id.pp_anony_find_frnd);
			openFindFriend.setVisibility(View.VISIBLE);
			openFindFriend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String nickName = PPCore.getInstance().getLoginMember().getNickname();
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND, null, nickName);
				}
			});
			shareBtn.setText(getString(R.string.pp_profile_change));
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String nickName = PPCore.getInstance().getLoginMember().getNickname();
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE, null, nickName);
				}
			});
		} else if (isEmailAuthMember()) {
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(3);
				}
			});
		}
	}

	/**
	 * Must run before loadData: it creates both adapters and the icons that RankingMember uses,
	 * and inserts the period tab layout as the first child of the main container.
	 */
	private void setWidget() {
		title = (PPTitle) findViewById(R.id.pp_title);
		defaultStr = "%,d%s";
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.pp_leader_board_period_tab, null);

		((ViewGroup) findViewById(R.id.pp_title_screen_main)).addView(view, 0);
		eventDateTxt = (TextView) findViewById(R.id.pp_lb_evnt_date);
		selectedLocation = (Button) findViewById(R.id.selectedlocation);
		globalPlayerCount = (TextView) findViewById(R.id.pp_lb_rank_txt_total);
		frndTxt = (TextView) findViewById(R.id.pp_lb_rank_txt_frnd);
		switcher = (ViewSwitcher) findViewById(R.id.pp_lb_sub_period);
		LinearLayout temp = (LinearLayout) findViewById(R.id.pp_title_screen_content);
		// Together with the later padding call on the same container, this leaves only its top
		// padding.
		temp.setPadding(temp .getPaddingLeft(),temp .getPaddingTop(),temp .getPaddingRight(), 0);
		
		setShareButton();
		friendList = (RoundedRectListView) findViewById(R.id.pp_lb_rank_friend_list);
		adapterFrnd = new PPLBAdapter(getApplicationContext());
		friendList.setAdapter(adapterFrnd);
		adapterFrnd.setListViewHeightAutoChange(friendList);
		adapterFrnd.addEmptyGoneView(frndTxt);

		globalList = (RoundedRectListView) findViewById(R.id.pp_lb_rank_total_list);
		adapterGlobal = new PPLBAdapter(getApplicationContext());
		globalList.setAdapter(adapterGlobal);
		adapterGlobal.setListViewHeightAutoChange(globalList);
		adapterGlobal.addEmptyGoneView(globalPlayerCount);

		View content = findViewById(R.id.pp_title_screen_content);
		content.setPadding(0, content.getPaddingTop(), 0, content.getPaddingBottom());
	}

	/**
	 * Paging keeps only ranks below 1000: 999 is added, 1000 is dropped. The first page is not
	 * filtered.
	 */
	boolean checkLimit(Ranker r) {
		return r.getRanking() < 1000L;
	}

	@Override
	int getContentId() {
		return R.layout.pp_leader_board;
	}

	@Override
	public int getFooterId() {
		return R.layout.pp_leader_board_footer;
	};

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	/**
	 * The intent must carry extras. With a BOARD extra its serial, geo flag and name are used;
	 * otherwise BOARD_SRL is read and the generic title shown. Bundle.getLong gives 0 when a key
	 * is absent.
	 */
	@Override
	void init() {
		setWidget();
		appId = getIntent().getExtras().getLong("APP_ID");
		LeaderboardMenu board = (LeaderboardMenu) getIntent().getExtras().get("BOARD");
		if (board != null) {

			boardSrl = board.getBoardSrl();
			useGeo = board.isUseGeo();
			boardName = board.getMenuName();
			setTitle(boardName);
		} else {
			boardSrl = getIntent().getExtras().getLong("BOARD_SRL");
			setTitle(getString(R.string.pp_leaderboard));
		}
		if (PPCore.getInstance().isLoggedIn()) {
			loggedInMemberId = PPCore.getInstance().getMemerId();
		}
		lbParam = generateLeaderbodParam();
		loadData();
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return isTopOfWhitelabeling;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginCb)) {
			return;
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UIHelper.REQ_CODE_GET_DISTRICT_CODE:
				District result = (District) data.getExtras().getParcelable("county");
				countySrl = result.getCountySrl();
				// The special district values 0, 9999 and the default sentinel override countySrl;
				// any other district keeps the county serial and labels the button with district
				// and county names.
				switch (result.getDistrictSrl()) {
				case 0:
					countySrl = 0;
					setLocationBtnText(result.getDistrictName(), null);
					break;
				case 9999:
					countySrl = 9999;
					setLocationBtnText(result.getDistrictName(), null);
					break;
				case countyCdDefault:
					countySrl = countyCdDefault;

					setLocationBtnText(null, null);
					break;
				default:
					countySrl = result.getCountySrl();
					setLocationBtnText(result.getDistrictName(), result.getCountyName());
					break;
				}
				lbParam = generateLeaderbodParam();
				loadData();
				break;
			// After an anonymous merge, the next screen is opened and this activity exits.
			case UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND:
				startActivityForResult(new Intent(this, PPFriendsFriends.class), UIHelper.REQ_CODE_NORM);
				exit(this, false);
				break;
			case UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE:
				exit(this, false);
				UIHelper.openDashboard(this, BrareNoMain.TabId.Me);
				break;
			}
		}
		// Reached for every result not consumed by SNS login, including ones that are not
		// RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getExtras() != null) {
			isTopOfWhitelabeling = getIntent().getExtras().getBoolean("WHITELABEL_TOP", false);			
		}
	}
	/**
	 * Id 3 is the SNS share sheet opened by the share button, id 2 the find-friend dialog; any
	 * other id gives no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 3) {
			return getPostSnsActionSheet(snsLoginCb);
		} else if (id == 2) {
			return UIHelper.findFriend(this, snsLoginCb);
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Anonymous members leave the leaderboard when moving to the find or post screen; isAnonymous
	 * is the value taken at construction.
	 */
	private SnsLoginAdapter snsLoginCb = new SnsLoginAdapter() {

		@Override
		public void onMoveToFindScreen() {
			if (isAnonymous) {
				exit(PPLeaderBoard.this, false);
			}
		}

		@Override
		public void onMoveToPostScreen() {
			if (isAnonymous) {
				exit(PPLeaderBoard.this, false);
			}
		}

		// Post text needs app info and a positive rank; otherwise it is empty. When
		// Utility.getAbsRatio of rank and total is above 50 the lower template is used, else the
		// upper one.
		@Override
		public String getSnsPostContent() {
			String contentTemplate;
			if(app != null && myRank > 0 ) {
				
				int rank = Utility.getAbsRatio(myRank,totalPlayers) > 50 ?  R.string.pp_post_sns_lb_lower : R.string.pp_post_sns_lb_upper;
				contentTemplate = getString(rank, app.getAppTitle(), 
											myRank, Utility.getRatioTitle(myRank,totalPlayers,getResources()), 
											Utility.convertRankToRatio(myRank,totalPlayers), 
											app.getShortShopUrl());
			} 
			else {
				contentTemplate = "";
			}
			return contentTemplate;
		}
	};

	@Override
	protected void reloadData() {
		loadData();
	}

	/**
	 * showNext and showPrevious step relative to the current child, so every showPeriodLoading
	 * must be matched by one stopPeriodLoading.
	 */
	protected void showPeriodLoading() {
		switcher.showNext();
		findViewById(R.id.pp_lb_sub_period).requestLayout();
	}
	protected void stopPeriodLoading() {
		findViewById(R.id.pp_lb_sub_data).invalidate();
		switcher.showPrevious();
		scrollToTop();
	}
	/**
	 * Used by loadData and as the base for loadPeriodData's logged-out callback: a success applies
	 * the scores and ends the splash, and an error opens the error screen.
	 */
	class NonLoggedInUserCallback extends ApiCallbackAdapter<Scores> {
		@Override
		public void onError(Throwable t) {
			gotoError(t);
		}

		@Override
		public void onSuccess(Scores result) {
			setGlobalScore(result);
			stopLoadingSplash();
		}
	}

	@Override
	boolean useFooter() {
		return true;
	}
	

}
