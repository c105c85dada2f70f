/*
 * Shows one friend's profile screen. One composite GET request fetches the friend's info, the
 * games they share with the user, the games only they have, and their own friends. init reads the
 * friend id from the intent, wires the views and adapters, then calls reloadData. Its success
 * callback looks up each response entry by its key and passes it to setFriendInfo,
 * setCommonGameInfo, setUniqGameInfo and setFrndFrnds, in that order. setFriendInfo runs first so
 * that friendName is filled before the later headers use it. Deleting the friend goes through a
 * confirm dialog; on success the screen returns RESULT_CODE_UPDATE and finishes.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPFriendInfo extends PPTitleActivity {
    /* Sections */
    private RoundedRectListView exclusiveGameLv;
    private RoundedRectListView commonGameLv;

    /* Friend, Recommended friends list */
    TextView frndOfFrndCountTv;
    /**
     * Server total of the friend's friends, 0 until the first load. It is set in setFrndFrnds and
     * lowered by one each time a row's button succeeds. The header text is built from this value,
     * not from the adapter's row count.
     */
    long frndOfFrndCountValue = 0;
    RoundedRectListView frndFrndList;

    Button sendMsgBtn;
    PPAchievementInfo achvInfo;
    Button deleteFrndBtn;

    /* Adapters */
    PPGameAdapter exclusiveGameAdapter;
    PPGameAdapter commonGameAdapter;
    /**
     * Adapter for the friend's friends. It is paged through OnMoreListener, and its
     * DataSetObserver keeps the count header in step with it.
     */
    PPFriendRequestAdapter adapterFrndFrnds;

    /**
     * Filled from the MEMBER_ID intent extra in init and passed to every request made here,
     * including the delete and the paging calls.
     */
    long friendId;
    /**
     * Nickname from the friend-info response; null until setFriendInfo runs. The exclusive-games
     * header, the friends header and the compare intent all read it afterwards.
     */
    String friendName;

    /* dialog */
    final int DIAG_DELETE_FRIEND = 28;

    @Override
    int getContentId() {
        return R.layout.pp_friend_info;
    }

    @Override
    void init() {
        // getExtras() is dereferenced without a check, so the starting intent must carry extras.
        // The title uses the caller's MEMBER_NAME because the nickname is not loaded yet.
        setTitle(getIntent().getExtras().getString("MEMBER_NAME"));
        friendId = getIntent().getExtras().getLong("MEMBER_ID");

        // Init friends of friend list view.
        adapterFrndFrnds = new PPFriendRequestAdapter(getApplicationContext()) {
            @Override
            public void onBtnSuccess(PPFriendRequestItem item) {
                // The count is lowered before super.onBtnSuccess. If the base handling notifies
                // the adapter, onChanged then redraws the header with the new total, for example 5
                // becoming 4.
                frndOfFrndCountValue--;
                super.onBtnSuccess(item);
            }
        };
        frndOfFrndCountTv = (TextView) findViewById(R.id.pp_friendsoffriend);
        frndFrndList = (RoundedRectListView) findViewById(R.id.pp_friendlist);
        frndFrndList.setAdapter(adapterFrndFrnds);
        adapterFrndFrnds.setListViewHeightAutoChange(frndFrndList);
        adapterFrndFrnds.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // An empty adapter hides the header entirely, whatever the count value is.
                if (adapterFrndFrnds.isEmpty()) {
                    frndOfFrndCountTv.setVisibility(View.GONE);
                } else {
                    // The plural form is picked from the server total rather than from the loaded
                    // rows, so the header can show more friends than the pages fetched so far.
                    int id = Utility.getPPQuantity(frndOfFrndCountValue);
                    String s = getApplicationContext().getResources().getQuantityString(R.plurals.pp_friendsoffriends, id);
                    frndOfFrndCountTv.setText(s);
                    // The plural text is set first and then used as the format pattern. The friend
                    // name and count are filled in afterwards, so the pattern must take a name and
                    // a number in that order.
                    Utility.applyFormatArg(frndOfFrndCountTv, friendName, frndOfFrndCountValue);
                }
            }
        });

        /* Init components. */
        sendMsgBtn = (Button) findViewById(R.id.pp_send_message_to);
        achvInfo = (PPAchievementInfo) findViewById(R.id.pp_achv_info);
        deleteFrndBtn = (Button) findViewById(R.id.pp_delete_frnd);
        deleteFrndBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built by onCreateDialog under this id, and the Activity keeps it
                // for later showDialog calls.
                showDialog(DIAG_DELETE_FRIEND);
            }
        });

        // Init shared games list
        commonGameAdapter = new PPGameAdapter(this) {
            @Override
            protected boolean showBottom() {
                return false;
            }
        };

        commonGameLv = (RoundedRectListView) findViewById(R.id.pp_shared_gamelist);
        commonGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The compare screen gets the friend's id and name plus the id and title of the
                // tapped shared game.
                Intent i = new Intent(PPFriendInfo.this, PPCompareFriend.class);
                i.putExtra("MEMBER_ID", friendId);
                i.putExtra("MEMBER_NAME", friendName);
                i.putExtra("APP_ID", commonGameAdapter.getItem(position).getApp().getAppId());
                i.putExtra("APP_TITLE", commonGameAdapter.getItem(position).getApp().getAppTitle());
                startActivityForResult(i, UIHelper.REQ_CODE_NORM);
            }

        });
        commonGameLv.setAdapter(commonGameAdapter);
        commonGameAdapter.setListViewHeightAutoChange(commonGameLv);
        // The shared-games header view is registered with the adapter through addEmptyGoneView.
        commonGameAdapter.addEmptyGoneView(findViewById(R.id.pp_sharedgames));

        // Init exclusive games list
        exclusiveGameAdapter = new PPGameAdapter(getApplicationContext()) {
            @Override
            protected boolean showArrow() {
                return false;
            }

            @Override
            protected boolean showBottom() {
                return false;
            }
        };

        exclusiveGameLv = (RoundedRectListView) findViewById(R.id.pp_exclusive_gamelist);
        exclusiveGameLv.setAdapter(exclusiveGameAdapter);
        exclusiveGameAdapter.setListViewHeightAutoChange(exclusiveGameLv);
        exclusiveGameAdapter.addEmptyGoneView(findViewById(R.id.pp_exclusivegames));

        exclusiveGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                PPGameItem item = exclusiveGameAdapter.getItem(position);
                // Apps marked N for Android only get an informational dialog with no listener.
                // Other apps get a confirm dialog that opens the app's shop URL on the positive
                // button.
                if (item.getApp().getAndroidYn() == YN.N) {
                    UIHelper.showConfirmDiag(PPFriendInfo.this, getString(R.string.pp_not_supported_app), false, null);
                } else {
                    UIHelper.showConfirmDiag(PPFriendInfo.this, getString(R.string.pp_diag_goto_appstore), true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The item is looked up again from the captured final
                                            // position when the button is pressed, so it reads
                                            // whatever row sits at that position at click time.
                                            PPGameItem item = exclusiveGameAdapter.getItem(position);
                                            String appStoreUrl = item.getApp().getShopUrl();
                                            UIHelper.openUrl(getApplicationContext(), appStoreUrl);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                    );
                }
            }
        });

        reloadData();
    }

    @Override
    protected Dialog onCreateDialog(int diagId) {
        Dialog d = null;

        // Only the delete-friend id is built here; every other id falls through to the parent's
        // onCreateDialog.
        if (diagId == DIAG_DELETE_FRIEND) {
            d = UIHelper.makeConfirmDiag(PPFriendInfo.this, getString(R.string.pp_remove_friend_confirm), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The friend is deleted only on the positive button; any other
                                    // button just closes the dialog.
                                    PPCore.getInstance().deleteFriend(new ApiCallbackAdapter<Boolean>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            showErrorDialog(e);
                                        }

                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            // On success the screen returns RESULT_CODE_UPDATE to
                                            // the activity that started it and finishes. On error
                                            // it stays open and shows an error dialog.
                                            setResult(UIHelper.RESULT_CODE_UPDATE);
                                            finish();
                                        }
                                    }, friendId);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, R.string.pp_confirm);
        } else {
            d = super.onCreateDialog(diagId);
        }

        return d;
    }

    @Override
    protected void reloadData() {
        // The splash is stopped only at the end of onSuccess; the error path hands over to
        // gotoError instead.
        showLoadingSplash();
        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
            @Override
            public void onError(Throwable e) {
                gotoError(e);
            }

            @Override
            public void onSuccess(Map<String, CompositeRespItem> response) {

                // Set friend info
                setFriendInfo(response.get(reqIdFrnd));

                // Set shared game list
                PagingList<App> commonGames = (PagingList<App>) response.get(reqIdCommonGame).getResultObject();
                setCommonGameInfo(commonGames);

                // Set exclusive game list
                PagingList<App> uniqGames = (PagingList<App>) response.get(reqIdUniqGame).getResultObject();
                setUniqGameInfo(uniqGames);

                // setFrndFrnds runs after setFriendInfo, so the observer it triggers has
                // friendName available for the header.
                setFrndFrnds((PagingList<Friend>) response.get(reqIdFrndFrnd).getResultObject());
                // Uses the server totals, not page sizes. For example, 4 shared games plus 2
                // friend-only games gives a total game count of 6.
                achvInfo.setTotalGameCount(commonGames.getTotal() + uniqGames.getTotal());
                stopLoadingSplash();
            }
        }, makeReq(), null);
    }

    /**
     * Each key ties one sub-request to its entry in the response map that onSuccess reads.
     */
    final String reqIdFrnd = "frnd";
    final String reqIdCommonGame = "frnd_common";
    final String reqIdUniqGame = "frnd_uniq";
    final String reqIdFrndFrnd = "frnd_frnd";

    private CompositeUrlRequest makeReq() {
        CompositeUrlRequest compositeReq = new CompositeUrlRequest(HttpMethod.GET);
        // onSuccess reads all four entries without null checks, so this flag is set to require
        // every sub-request to succeed.
        compositeReq.setShouldAllRequestSuccess(true);

        compositeReq.addReqItem(new CompositeReqItem(reqIdFrnd, RequestFactory.FRND_INFO,
                Util.newMap("frnd_id", Long.valueOf(friendId))));
        // Both game lists use the same FRND_APPS request and differ only by selector: @common for
        // shared games, @friendonly for games only the friend has.
        compositeReq.addReqItem(new CompositeReqItem(reqIdCommonGame, RequestFactory.FRND_APPS,
                Util.newMap("frnd_id", Long.valueOf(friendId),
                        "selector", "@common")));
        compositeReq.addReqItem(new CompositeReqItem(reqIdUniqGame, RequestFactory.FRND_APPS,
                Util.newMap("frnd_id", Long.valueOf(friendId),
                        "selector", "@friendonly")));
        compositeReq.addReqItem(new CompositeReqItem(reqIdFrndFrnd, RequestFactory.FRND_FRNDS,
                Util.newMap("frnd_id", Long.valueOf(friendId))));
        return compositeReq;
    }

    void setFriendInfo(CompositeRespItem resRespItem) {
        PPPlayerInfo ppPlayerInfo = (PPPlayerInfo) findViewById(R.id.pp_friend_info);
        // A friend's profile is shown read-only, so the player-info widget is switched to
        // non-editable before it is filled.
        ppPlayerInfo.setNonEditable();

        FriendInfo friendInfo = (FriendInfo) resRespItem.getResultObject();
        final Friend friend = friendInfo.getFriend();
        friendName = friend.getNickname();
        ppPlayerInfo.getNick().setText(friendName);
        ppPlayerInfo.getFeeling().setText(friend.getFeeling());
        int profileImgSize = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);
        // The image is built with a loading drawable, a default user icon and the friend's profile
        // URL.
        PPUrlImage urlImage = new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()), Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()), friend.getProfileImgUrl());
        // A final copy is needed so the anonymous callback below can reach the widget.
        final PPPlayerInfo finalPpPlayerInfo = ppPlayerInfo;
        // Shows the placeholder now and swaps in the profile image once it is loaded
        ppPlayerInfo.getImage().setBackgroundDrawable(urlImage.setCustomImageCoord(new int[]{profileImgSize, profileImgSize})
                .getIcon(new PPImageCallback() {
                    @Override
                    public void onImageLoaded(BitmapDrawable drawable) {
                        finalPpPlayerInfo.getImage().setBackgroundDrawable(drawable);
                    }
                }));

        // Set achievement
        MemberAchvSummary summary = friendInfo.getAchv();
        // Point and count values come from the friend's achievement summary; both setters take the
        // total and then the earned or achieved part.
        achvInfo.setPoint(summary.getTotalPoint(), summary.getEarnedPoint())
                .setCount(summary.getTotalCount(), summary.getAchievedCount());

        // Send message
        Utility.applyFormatArgWithEllipsize(sendMsgBtn, friend.getNickname());
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message screen is opened with the member id and nickname from the response,
                // not with the friendId from the intent.
                Intent i = new Intent(PPFriendInfo.this, PPMessageList.class);
                i.putExtra("MEMBER_ID", friend.getMemberId());
                i.putExtra("MEMBER_NAME", friend.getNickname());
                startActivityForResult(i, UIHelper.REQ_CODE_NORM);
            }
        });

        // Delete friend
        Utility.applyFormatArgWithEllipsize(deleteFrndBtn, friendName);
    }

    void setCommonGameInfo(PagingList<App> comList) {
        // The adapter is cleared first so that reloadData does not stack a second copy of the
        // rows.
        commonGameAdapter.clear();
        int id = Utility.getPPQuantity(comList.getTotal());
        String s = getApplicationContext().getResources().getQuantityString(R.plurals.pp_sharedgames, id);
        ((TextView) findViewById(R.id.pp_sharedgames)).setText(s);
        // The shared-games header takes only the count, while the exclusive-games header also
        // takes the friend's name.
        Utility.applyFormatArg((TextView) findViewById(R.id.pp_sharedgames), comList.getTotal());
        for (App info : comList.getList()) {
            commonGameAdapter.add(info);
        }
        // The paging parameter comes from the first page. When more rows are asked for, onMore
        // passes it to getCommonGameList, and addItem appends the returned games to the adapter.
        commonGameAdapter.setPagingParam(comList.nextPageParam());
        commonGameAdapter.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam param) {
                PPCore.getInstance().getCommonGameList(
                        commonGameAdapter.new MoreApiCallback<App>() {
                            @Override
                            public void addItem(List<App> gameList) {
                                for (App info : gameList) {
                                    commonGameAdapter.add(info);
                                }
                            }
                        }, friendId, param);

            }
        });
        // A single notify after all adds redraws the list once with the full first page.
        commonGameAdapter.notifyDataSetChanged();
    }

    final void setFrndFrnds(PagingList<Friend> frndList) {
        adapterFrndFrnds.clear();
        // The count is stored before notifyDataSetChanged so that the observer builds the header
        // from the new total, not the old one.
        frndOfFrndCountValue = frndList.getTotal();
        for (Friend f : frndList.getList()) {
            adapterFrndFrnds.add(f);
        }
        adapterFrndFrnds.setPagingParam(frndList.nextPageParam());
        adapterFrndFrnds.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam param) {
                // Further pages are fetched for the same friendId. addItem appends them without
                // changing frndOfFrndCountValue, which already holds the server total.
                PPCore.getInstance().listFriendsOfFriends(
                        adapterFrndFrnds.new MoreApiCallback<Friend>() {
                            @Override
                            public void addItem(List<Friend> frndList) {
                                for (Friend f : frndList) {
                                    adapterFrndFrnds.add(f);
                                }
                            }
                        }, friendId, param);
            }
        });
        // This notify triggers the observer registered in init, which hides or rewrites the
        // friends-of-friend header.
        adapterFrndFrnds.notifyDataSetChanged();
    }

    void setUniqGameInfo(PagingList<App> uniqList) {
        exclusiveGameAdapter.clear();
        int id = Utility.getPPQuantity(uniqList.getTotal());
        String s = getApplicationContext().getResources().getQuantityString(R.plurals.pp_exclusivegames, id);
        ((TextView) findViewById(R.id.pp_exclusivegames)).setText(s);
        // The exclusive-games header is formatted with the friend's name and then the total, so
        // setFriendInfo must have run before this.
        Utility.applyFormatArg((TextView) findViewById(R.id.pp_exclusivegames), friendName, uniqList.getTotal());
        for (App info : uniqList.getList()) {
            exclusiveGameAdapter.add(info);
        }
        // Paging works as for shared games, but further pages come from getExclusiveGameList.
        exclusiveGameAdapter.setPagingParam(uniqList.nextPageParam());
        exclusiveGameAdapter.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam param) {
                PPCore.getInstance().getExclusiveGameList(
                        exclusiveGameAdapter.new MoreApiCallback<App>() {
                            @Override
                            public void addItem(List<App> gameList) {
                                for (App info : gameList) {
                                    exclusiveGameAdapter.add(info);
                                }
                            }
                        }, friendId, param);
            }
        });
        // A single notify after all adds refreshes the exclusive list with its first page.
        exclusiveGameAdapter.notifyDataSetChanged();
    }
}
