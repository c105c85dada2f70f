/*
 * Drives a game info screen shown inside a PPLoadingActivity. setWidget binds the views and click
 * handlers. reloadData then sends one composite GET for app info, the member's app summary, game
 * friends, leaderboard menus and, when useNotice() allows, notices, and fills the bound views from
 * the response map. The widget fields, frndsAdapter and timer are created in setWidget, so it must
 * run before a reload's success callback or any click. The fields app, gameName and
 * leaderboardMenu are written by that callback and later read by the click listeners. Subclasses
 * decide whether notices are used and what happens once a load completes.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.Notice;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.MemberRankSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;

public abstract class PPGameInfoController {
    PPLoadingActivity activity;
    /**
     * Created in setWidget and restarted on each recommend click; it stays null until setWidget
     * runs.
     */
    CountDownTimer timer;
    long appId;

    /**
     * Both icons are decoded once in the constructor and handed to every PPFriendItem the friend
     * adapter receives, on the first page and on later pages.
     */
    BitmapDrawable loadingIcon = null;
    BitmapDrawable defaultIcon = null;

    /**
     * Built in setWidget; setGameFriendsList and its paging callback both add items to this same
     * instance.
     */
    PPCommonAdapter<PPFriendItem> frndsAdapter;

    /**
     * Uses the same snsLoginAdapter that onActivityResult passes to SnsLoginHelper, so the dialog
     * and the result handling share one adapter.
     */
    public Dialog getFindFriendDiag() {
        return UIHelper.findFriend(activity, snsLoginAdapter);
    }

    /**
     * Each key names one sub-request in makeRequest, and onSuccess looks up the matching response
     * under the same key.
     */
    final String reqKeyInfo = "app_info";
    final String reqKeyMem = "app_mem";
    final String reqKeyFrnd = "app_frnd";
    final String reqKeyNotice = "app_notice";
    final String reqKeyLbMenus = "lb_menus";

    /**
     * Non-null only when the menu list held exactly one leaf menu; the ranking bar then opens that
     * board directly instead of the menu list.
     */
    LeaderboardMenu leaderboardMenu = null;

    private CompositeUrlRequest makeRequest() {
        Map<String, Object> params = Util.newMap("app_id", appId,
                "member_id", "@self");
        Map<String, Object> params2 = new PagingParam(0L).toMap();
        // putAll copies the keys into params2 only, so params stays unchanged for the first two
        // requests.
        params2.putAll(params);
        CompositeUrlRequest apiRequest = new CompositeUrlRequest(HttpMethod.GET);
        params2.put("menu_id", "@top");
        apiRequest.addReqItem(new CompositeReqItem(reqKeyInfo, RequestFactory.APP_INFO, params));
        apiRequest.addReqItem(new CompositeReqItem(reqKeyMem, RequestFactory.MEMBER_APP_INFO, params));
        apiRequest.addReqItem(new CompositeReqItem(reqKeyFrnd, RequestFactory.MEMBER_APP_FRNDS, params2));
        apiRequest.addReqItem(new CompositeReqItem(reqKeyLbMenus, RequestFactory.APP_LB_LIST, params2));
        // onSuccess checks useNotice() again before reading the notice entry, so both calls must
        // give the same answer for one request.
        if (useNotice())
            apiRequest.addReqItem(new CompositeReqItem(reqKeyNotice, RequestFactory.APP_NOTICES, params2));
        return apiRequest;
    }

    /**
     * Used when the first friend page is empty: the list is hidden and the summary text becomes
     * the "none" string formatted with the game title.
     */
    private void setFindFriendBtn(String title) {
        frndsList.setVisibility(View.GONE);
        frndsCountSummary.setText(R.string.pp_gamefriends_none);
        Utility.applyFormatArg(frndsCountSummary, title);
        Button findFrnsBtn = (Button) activity.findViewById(R.id.pp_main_game_frnd_search);
        findFrnsBtn.setVisibility(View.VISIBLE);
        findFrnsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dialog id 2 is the same id the search button listener in setWidget opens.
                activity.showDialog(2);
            }
        });
    }

    /**
     * Rebuilds the friend list from a response page, stores that page's next-page parameter on the
     * adapter and registers an onMore handler that fetches further pages through PPCore for this
     * appId.
     */
    final void setGameFriendsList(PagingList<Friend> frnds, final String title) {
        // Clearing first keeps a reload from appending a second copy of the friends already shown.
        frndsAdapter.clear();
        for (Friend frnd : frnds.getList()) {
            frndsAdapter.add(new PPFriendItem(frnd, loadingIcon, defaultIcon));
        }

        frndsAdapter.setPagingParam(frnds.nextPageParam());
        frndsAdapter.setOnMoreListener(new OnMoreListener() {
            public void onMore(PagingParam param) {
                // MoreApiCallback is an inner class of the adapter, so it is created on
                // frndsAdapter itself; addItem wraps each friend of the new page with the shared
                // icons.
                PPCore.getInstance().getGameFriendList(frndsAdapter.new MoreApiCallback<Friend>() {
                    public void addItem(List<Friend> list) {
                        for (Friend item : list) {
                            frndsAdapter.add(new PPFriendItem(item, loadingIcon, defaultIcon));
                        }
                    }

                }, appId, param);
            }
        });
        // One notify after the whole page is added, rather than one per item.
        frndsAdapter.notifyDataSetChanged();

        // Emptiness is judged on the items of this page, while the count text below uses
        // getTotal().
        if (frnds.getList().size() == 0) {
            setFindFriendBtn(title);
        } else {
            // The plural form is chosen from the total passed through Utility.getPPQuantity; the
            // title and total are then applied to that text.
            String countText = activity.getResources().getQuantityString(R.plurals.pp_gamefriends,
                    Utility.getPPQuantity(frnds.getTotal()));
            frndsCountSummary.setText(countText);
            Utility.applyFormatArg(frndsCountSummary, title, frnds.getTotal());
        }
    }

    /**
     * The leaderboard part is shown only when the app's leaderboard flag is Y and a rank summary
     * exists. If not, achvOnly stays true, so an achievement summary shown alone gets the
     * standalone backgrounds. Example: leaderboard flag N and achievement flag Y lead to
     * showSummaryAchv(app, mas, true).
     */
    final void setSummary(App app, MemberAppInfo mai) {
        boolean achvOnly = true;
        MemberRankSummary mrs = mai.getRankSummary();
        if (app.getLeaderboardYn() == YN.Y && mrs != null) {
            showSummaryLb(app, mai, mrs);
            achvOnly = false;
        } else {
            activity.findViewById(R.id.rankingbar).setVisibility(View.GONE);
            defaultLeaderBoardTitle.setVisibility(View.GONE);
        }

        MemberAchvSummary mas = mai.getAchvSummary();
        if (app.getAchievementYn() == YN.Y) {
            showSummaryAchv(app, mas, achvOnly);
        } else {
            activity.findViewById(R.id.achievementbar).setVisibility(View.GONE);
        }
        // 마지막 플레이
        Utility.applyFormatArg(lastPlayedTxt, Utility.getLastPlayedTxt(mai.getLastLoginDt()));
    }

    @SuppressWarnings("deprecation")
    private void showSummaryAchv(App app, MemberAchvSummary achv, boolean isOnly) {
        if (achv == null) {
            achv = new MemberAchvSummary();
        }
        Utility.applyFormatArg(achvNumTxt, achv.getAchievedCount());
        Utility.applyFormatArg(achvNumTotalTxt, achv.getTotalCount());
        Utility.applyFormatArg(curPointTxt, achv.getEarnedPoint(), achv.getTotalPoint());
        // When achievements are the only summary, the icon and the value row's parent switch to
        // the "both" backgrounds.
        if (isOnly) {
            /* achievementOnly */
            activity.findViewById(R.id.pp_icon_achv_summary).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pp_bg_summary_both));
            ((View) activity.findViewById(R.id.pp_icon_achv_summary_value).getParent())
            .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pp_table_both_bg));
        }
    }

    @SuppressWarnings("deprecation")
    private void showSummaryLb(App app, MemberAppInfo mai, MemberRankSummary mrs) {
        if (Util.isTabSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
            ViewGroup vg = (ViewGroup) activity.findViewById(R.id.pp_icon_lb_summary_value);
            // Hiding every child of the value group leaves only the not-exist view, made visible
            // below.
            for (int i = 0; i < vg.getChildCount(); i++) {
                vg.getChildAt(i).setVisibility(View.GONE);
            }
            activity.findViewById(R.id.pp_rank_not_exist_tabsonic).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the default icon still takes up its layout space.
            activity.findViewById(R.id.pp_icon_lb_summary_default).setVisibility(View.INVISIBLE);
            defaultLeaderBoardTitle.setVisibility(View.GONE);
        } else {
            defaultLeaderBoardTitle.setVisibility(View.VISIBLE);
            // mai.getRankSummary() is the same object passed in as mrs, which setSummary has
            // already checked for null.
            int globalr = mai.getRankSummary().getGlobalRank();

            // A global rank of zero or less is treated as no rank: the value children are hidden
            // and pp_rank_not_exist is shown instead.
            if (globalr > 0) {
                int globalt = mai.getRankSummary().getGlobalTotal();
                int ratio = Utility.convertRankToRatio(globalr, globalt);
                String ratioTitle = Utility.getRatioTitle(globalr, globalt, activity.getResources());

                Utility.applyFormatArg(globalRankNumTxt, globalr);
                Utility.applyFormatArg(globalRankRatioTxt, ratioTitle, ratio);

                // The plural template for the friend total is set on the view first, then the
                // friend rank and total are applied, the same set-then-format order used for the
                // friend count text.
                CharSequence frndsRankTxt = activity.getApplicationContext().getResources()
                        .getQuantityText(R.plurals.pp_rank_frnds_prefix,
                                Utility.getPPQuantity(mrs.getFriendTotal()));
                friendRankNumTxt.setText(frndsRankTxt);

                Utility.applyFormatArg(friendRankNumTxt, mrs.getFriendRank(), mrs.getFriendTotal());
            } else {
                ViewGroup vg = (ViewGroup) activity.findViewById(R.id.pp_icon_lb_summary_value);
                for (int i = 0; i < vg.getChildCount(); i++) {
                    vg.getChildAt(i).setVisibility(View.GONE);
                }
                activity.findViewById(R.id.pp_rank_not_exist).setVisibility(View.VISIBLE);
            }
        }
        // When the app has no achievements, the leaderboard box is the only summary and gets the
        // same standalone backgrounds showSummaryAchv uses.
        if (app.getAchievementYn() == YN.N) {
            /* leaderboardOnly */
            activity.findViewById(R.id.pp_icon_lb_summary).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pp_bg_summary_both));
            ((View) activity.findViewById(R.id.pp_icon_lb_summary_value).getParent())
            .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pp_table_both_bg));
        }
    }

    /**
     * Each widget field is assigned in setWidget and is null before it runs.
     */
    ImageView gameIcon;
    TextView achvNumTxt, lastPlayedTxt;
    TextView achvNumTotalTxt;
    TextView curPointTxt;
    TextView globalRankNumTxt;
    TextView globalRankRatioTxt;
    TextView friendRankNumTxt, frontGameTitleTxt;
    TextView frndsCountSummary;
    RoundedRectListView frndsList;
    TextView defaultLeaderBoardTitle;
    Button recommBtn;
    TextView noticeTitle;
    TextView noticeDate;
    LinearLayout noticeContainer;

    /**
     * Both are set by the app info block of onSuccess; the recommend and friend click handlers
     * read them, so clicks before the first successful load see null.
     */
    String gameName;
    App app;

    SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();

    /**
     * Passes activity results to SnsLoginHelper with the shared adapter and returns whatever that
     * helper reports.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, activity,
                snsLoginAdapter);
    }

    /**
     * Package-private, so only classes in this package create controllers.
     */
    PPGameInfoController(PPLoadingActivity mainGameActivity, long appID) {
        this.activity = mainGameActivity;
        this.appId = appID;
        loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small,
                activity.getResources());

        defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small,
                activity.getResources());
    }

    /**
     * The success callback's catch block routes here, while failures of the request itself call
     * activity.gotoError directly from the callback's own onError.
     */
    void onError(Throwable e) {
        activity.gotoError(e);
    }

    /**
     * Called at the end of onSuccess, only after every block has filled its views without
     * throwing.
     */
    abstract void initFinished();

    /**
     * Starts a load only while the activity's isLoadingData flag is false, sets the flag and shows
     * the loading splash before sending the request.
     */
    void reloadData() {
        if (!activity.isLoadingData.get()) {
            activity.isLoadingData.set(true);
            activity.showLoadingSplash();

            PPCore.getInstance().executeCompositeReq(
                    new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
                @Override
                public void onSuccess(Map<String, CompositeRespItem> result) {
                    // Any Throwable while filling views goes to onError, including a failed cast
                    // or a missing response entry.
                    try {

                        // app info
                        {
                            // This block must run first: app and gameName are used by the summary,
                            // friend and recommend steps below.
                            CompositeRespItem respItem = result.get(reqKeyInfo);
                            app = (App) respItem.getResultObject();

                            gameName = app.getAppTitle();
                            frontGameTitleTxt.setText(gameName);
                            // The icon loads asynchronously at the pixel size of
                            // pp_img_gameicon_large and is set only when onLoad fires, so the rest
                            // of the screen fills without waiting for it.
                            ImageGetter.getImage(new ImageCallbackAdapter() {
                                @Override
                                public void onLoad(Bitmap image) {
                                    gameIcon.setImageBitmap(image);
                                }
                            }, app.getImageUrl(activity.getResources().getDimensionPixelSize(
                                    R.dimen.pp_img_gameicon_large)), true);
                        }

                        // user and app summary
                        {
                            CompositeRespItem respItem = result.get(reqKeyMem);
                            MemberAppInfo mai = (MemberAppInfo) respItem.getResultObject();
                            CompositeRespItem respItem2 = result.get(reqKeyFrnd);

                            PagingList<Friend> frnds = (PagingList<Friend>) respItem2
                                    .getResultObject();
                            // The summary is filled before the friend list. Both use the app and
                            // gameName set in the block above.
                            setSummary(app, mai);
                            setGameFriendsList(frnds, gameName);

                        }

                        // notice info
                        {
                            // Matches the check in makeRequest, so the notice entry is read only
                            // when it was requested.
                            if (useNotice()) {
                                CompositeRespItem respItem = result.get(reqKeyNotice);
                                PagingList<Notice> notices = (PagingList<Notice>) respItem
                                        .getResultObject();
                                setNoticeList(notices);
                            }
                        }

                        // get Default LeaderBoard
                        {
                            // Runs on every response, so the ranking bar's click target follows
                            // the latest menu list.
                            CompositeRespItem respItem = result.get(reqKeyLbMenus);
                            checkLeaderboardMenuCount((List<LeaderboardMenu>) respItem
                                    .getResultObject());

                            // Tab-sonic apps skip the default title, matching showSummaryLb, which
                            // hides that title for them.
                            if (!Util.isTabSonic(PPCore.getInstance().getConfig().targetServer,
                                    appId)) {
                                respItem = result.get(reqKeyLbMenus);
                                getDefaultLeaderBoardTitle((List<LeaderboardMenu>) respItem
                                        .getResultObject());
                            }
                        }

                        // recommend button
                        if (app.getAndroidYn() == YN.N) {
                            // Otherwise the game name is applied to the button's label with
                            // ellipsizing.
                            recommBtn.setVisibility(View.GONE);
                        } else {
                            Utility.applyFormatArgWithEllipsize(recommBtn, gameName);
                        }

                        initFinished();

                    } catch (Throwable e) {
                        PPGameInfoController.this.onError(e);
                    }
                }

                // Acts only when the list has exactly one menu: a leaf is stored and a non-leaf
                // clears the field. A null list or any other size leaves the field as it is.
                private void checkLeaderboardMenuCount(List<LeaderboardMenu> list) {
                    if (list != null && list.size() == 1) {
                        LeaderboardMenu lboardmenu = list.get(0);
                        if (lboardmenu.isLeaf())
                            leaderboardMenu = lboardmenu;
                        else
                            leaderboardMenu = null;
                    }
                }

                // The first menu marked default sets the title, and later ones are ignored. With
                // none, the title keeps its current text. The loop variable shadows the
                // leaderboardMenu field, so the field is not changed here.
                private void getDefaultLeaderBoardTitle(List<LeaderboardMenu> lbs) {
                    for (LeaderboardMenu leaderboardMenu : lbs) {
                        if (leaderboardMenu.isDefault()) {
                            defaultLeaderBoardTitle.setText(leaderboardMenu.getMenuName());
                            break;
                        }
                    }
                }

                // A failed request goes straight to the activity's error handling without passing
                // through the controller's onError.
                @Override
                public void onError(Throwable e) {
                    activity.gotoError(e);
                }
            } , makeRequest(), null);
        }
    }

    /**
     * Read by makeRequest, onSuccess and setWidget; all three must see the same answer.
     */
    abstract boolean useNotice();

    /**
     * Only the first notice of the page is shown, and tapping it opens the full notice list. An
     * empty page hides both the container and the notice header.
     */
    void setNoticeList(PagingList<Notice> plist) {
        List<Notice> list = plist.getList();
        if (list.size() > 0) {

            Notice no = list.get(0);

            PPNoticeList.NoticeItem item = new PPNoticeList.NoticeItem(no);
            noticeTitle.setText(item.getTopString());
            noticeDate.setText(item.getBottomString(activity.getApplicationContext()));

            noticeContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(), PPNoticeList.class);
                    // This screen gets the key "appID", spelled unlike the "APP_ID" key the other
                    // screens started here receive.
                    intent.putExtra("appID", appId);
                    activity.startActivity(intent);
                }
            });
        } else { // not exist
            noticeContainer.setVisibility(View.GONE);
            activity.findViewById(R.id.pp_noticetitle).setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and click handler and creates frndsAdapter and timer; call before
     * reloadData.
     */
    void setWidget() {

        gameIcon = (ImageView) activity.findViewById(R.id.pp_main_game_gameicon);
        globalRankNumTxt = (TextView) activity.findViewById(R.id.pp_main_game_rank_global);
        friendRankNumTxt = (TextView) activity.findViewById(R.id.pp_main_game_rank_friends);
        achvNumTxt = (TextView) activity.findViewById(R.id.pp_main_game_achv_done);
        achvNumTotalTxt = (TextView) activity.findViewById(R.id.pp_main_game_achv_all);
        curPointTxt = (TextView) activity.findViewById(R.id.pp_main_game_point_get);
        globalRankRatioTxt = (TextView) activity.findViewById(R.id.pp_main_game_rank_ratio);
        frndsCountSummary = (TextView) activity.findViewById(R.id.pp_main_game_frnd_summary);
        lastPlayedTxt = (TextView) activity.findViewById(R.id.pp_main_game_lastplayed);

        frontGameTitleTxt = (TextView) activity.findViewById(R.id.pp_main_game_title);
        defaultLeaderBoardTitle = (TextView) activity
                .findViewById(R.id.pp_main_game_default_leaderboard_title);

        frndsList = (RoundedRectListView) activity.findViewById(R.id.pp_main_game_friends_listview);
        // The tapped friend is read back from the list's adapter at the clicked position. Its
        // member id and nickname go to the compare screen with this app's id and gameName.
        frndsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(activity.getApplicationContext(), PPCompareFriend.class);
                intent.putExtra("MEMBER_ID",
                        ((PPFriendItem) ((PPCommonAdapter<?>) frndsList.getAdapter())
                                .getItem(position)).getFrnd().getMemberId());
                intent.putExtra("MEMBER_NAME",
                        ((PPFriendItem) ((PPCommonAdapter<?>) frndsList.getAdapter())
                                .getItem(position)).getFrnd().getNickname());
                intent.putExtra("APP_ID", appId);
                intent.putExtra("APP_TITLE", gameName);
                activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
            }
        });

        recommBtn = (Button) activity.findViewById(R.id.pp_main_game_recomm);
        // Disables the button, restarts the timer and opens a mail draft built from the loaded
        // app's title, shop URL and description and the logged-in member's nickname, so app must
        // already be loaded.
        recommBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                recommBtn.setEnabled(false);
                // Cancel then start restarts the countdown from its full 200 ms, even after
                // repeated clicks.
                timer.cancel();
                timer.start();
                String subject = activity.getString(R.string.pp_recomm_email_subject,
                        app.getAppTitle());
                String contents = activity.getString(R.string.pp_recomm_email_content,
                        PPCore.getInstance().getLoginMember().getNickname(), app.getAppTitle(),
                        app.getShortShopUrl(), app.getLongDesc());

                UIHelper.sendMail(activity, subject, contents);
            }
        });

        // re-enables the recommend button shortly after a click
        timer = new CountDownTimer(200, 200) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                recommBtn.setEnabled(true);
            }
        };

        // Opens the same dialog id 2 that setFindFriendBtn wires to this button.
        View findFriendBtn = activity.findViewById(R.id.pp_main_game_frnd_search);
        findFriendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.showDialog(2);
            }
        });

        // setGameFriendsList depends on this adapter, so a load that finishes before setWidget has
        // nothing to fill.
        frndsAdapter = new PPCommonAdapter<PPFriendItem>(activity);
        frndsList.setAdapter(frndsAdapter);

        frndsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list view is passed to the adapter through setListViewHeightAutoChange.
        frndsAdapter.setListViewHeightAutoChange(frndsList);

        // notice info
        {
            noticeContainer = (LinearLayout) activity.findViewById(R.id.pp_noticecontainer);
            noticeTitle = (TextView) activity.findViewById(R.id.pp_row_notice_title);
            noticeDate = (TextView) activity.findViewById(R.id.pp_row_notice_registered);

            if (!useNotice()) {
                activity.findViewById(R.id.pp_noticetitle).setVisibility(View.GONE);
                noticeContainer.setVisibility(View.GONE);
            }
        }

        // This check decides the notice area's visibility after the block above; setNoticeList can
        // still hide it later when the notice page is empty.
        if (useNotice()) {
            noticeContainer.setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.pp_noticetitle).setVisibility(View.GONE);
            noticeContainer.setVisibility(View.GONE);
        }

        // The ranking bar opens the single leaf board when checkLeaderboardMenuCount found one;
        // otherwise it opens the leaderboard list.
        View barView = activity.findViewById(R.id.rankingbar);
        barView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (leaderboardMenu != null) { // single leaf menu, open it directly
                    Intent intent = new Intent(activity.getApplicationContext(),
                            PPLeaderBoard.class);
                    intent.putExtra("APP_ID", appId);
                    intent.putExtra("BOARD", leaderboardMenu);
                    intent.putExtra("WHITELABEL", false);
                    activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
                } else {
                    // The bar's pressed state is mirrored onto the value view before the list
                    // screen starts.
                    activity.findViewById(R.id.pp_icon_lb_summary_value).setPressed(v.isPressed());

                    Intent intent = new Intent(activity.getApplicationContext(),
                            PPLeaderBoardList.class);
                    intent.putExtra("APP_ID", appId);
                    activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
                }
            }
        });

        // The achievement bar always opens the achievement screen for this appId.
        barView = activity.findViewById(R.id.achievementbar);
        barView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), PPAchievementMain.class);
                intent.putExtra("APP_ID", appId);
                activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
            }
        });

    }
}
