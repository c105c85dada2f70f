/*
 * Hosts the four-tab main screen and keeps a badge count on the Friend tab. onCreate fixes the
 * orientation, registers the activity with UIHelper, fills the top status bar and builds the tabs.
 * It then registers BadgeReceiver, which fetches friend-request and message counts in one
 * composite request and shows their sum on the Friend tab. Each tab switch broadcasts the
 * badge-update action, so the counts are fetched again; the receiver is dropped in onStop and
 * finish and registered again in onRestart. The selected tab lives in currTabId and is saved under
 * the same key the launching intent may use.
 */
package com.brareno.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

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
import com.brareno.ui.widget.PPTabWidget;

import java.util.Map;

@SuppressWarnings("deprecation")
public class BrareNoMain extends TabActivity {
    /**
     * Friend tab indicator that setBadgeCount updates; initWidget creates one, then addTabSpec
     * replaces it with the widget actually attached to the Friend tab.
     */
    private PPTabWidget mTabWidget;

    /**
     * Last badge total; the Friend tab widget is created with this value and later updated by
     * setBadgeCount.
     */
    private int cntFriendBadge = 0;

    IntentFilter                mFilter;
    BadgeReceiver               mReceiver;

    static public enum TabId {
        Game, Me, Friend, PP
    };

    /**
     * Tab to show at start and to save with the instance state; null until initWidget resolves it.
     */
    TabId currTabId = null;

    /**
     * Reacts only to the badge-update action. Tab switches here send it, and any other sender of
     * the same action also triggers a fetch.
     */
    class BadgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().toString();
            if (action.equalsIgnoreCase("com.brareno.bc.badge.update")) {
                getBadgeData();
            }
        }
    }

    /**
     * Fetches both counts in a single GET composite request, each sub-request keyed by name so
     * onSuccess can pull its result back out of the map. The friend sub-request asks for paging
     * (0, 0), so only the total of the returned PagingList is used, not its items.
     */
    private void getBadgeData() {
        CompositeUrlRequest compositeUrlRequest = new CompositeUrlRequest(HttpMethod.GET);
        compositeUrlRequest.addReqItem(new CompositeReqItem("cnt_friend",
                RequestFactory.FRND_REQUEST_LIST, new PagingParam(0L, 0L).toMap()));
        compositeUrlRequest.addReqItem(new CompositeReqItem("cnt_message",
                RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));
        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String,CompositeRespItem>>() {

            // Failures leave the current badge as it is.
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onSuccess(Map<String, CompositeRespItem> result) {
                int friendCount = (int) ((PagingList) result.get("cnt_friend").getResultObject()).getTotal();
                int msgCount = (Integer) result.get("cnt_message").getResultObject();
                // Example: 3 pending friend requests and 5 messages give a badge of 8.
                setBadgeCount(friendCount + msgCount);
            }
        }, compositeUrlRequest, null);
    }

    /**
     * Unregisters any earlier receiver first, so repeated calls (from loadData, then onRestart) do
     * not leave two registered. It then fetches the counts once, so the badge is current without
     * waiting for a broadcast.
     */
    private void regReceiver() {

        if (null != mReceiver) {
            unregReceiver();
        }
        mReceiver = new BadgeReceiver();
        mFilter = new IntentFilter("com.brareno.bc.badge.update");
        registerReceiver(mReceiver, mFilter);

        getBadgeData();
    }

    private void unregReceiver() {
        // unregist broadcast reciever
        if (null != mReceiver) {
            try {
                // This can throw when the receiver is not registered. The failure is only logged,
                // so shutdown goes on.
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.w("pplus", "receiver unregister failed", e);
            }
            // Cleared so later calls skip unregistering.
            mReceiver = null;
        }
    }

    @Override
    public void finish() {
        // Releases the receiver and the UIHelper registration made in onCreate before the activity
        // closes.
        unregReceiver();
        UIHelper.unregisterPPMain(this);
        super.finish();
    }

    @Override
    protected void onStop() {
        // Stops badge refreshes while hidden; onRestart registers again and fetches again.
        unregReceiver();
        super.onStop();
    }
    
    private void loadData() {
        regReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is applied before the layout is inflated.
        final int mode = UIHelper.getScreenOrientation(this);
        UIHelper.doRotateScreen(BrareNoMain.this, mode);
        setContentView(R.layout.pmangplusmain);
        UIHelper.registerPPMain(this);
        setUserData();
        initWidget(savedInstanceState);
        // Must run after initWidget, because the badge callback writes to the Friend tab widget
        // that initWidget creates.
        loadData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen returning RESULT_CODE_FINISH closes this whole screen back to the game.
        if (resultCode == UIHelper.RESULT_CODE_FINISH) {
            UIHelper.exitToGame(this);
        } else super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final int curMode = UIHelper.getScreenOrientation(BrareNoMain.this);
        // Replaces the reported orientation with the one UIHelper chose, so the base class sees no
        // orientation change.
        if (newConfig.orientation != curMode) {
            newConfig.orientation = curMode;
        }
        super.onConfigurationChanged(newConfig);
    }
    
    private void setUserData() {
        TextView statusTxt =(TextView) findViewById(R.id.pp_top_status_text);
        // The status text is optional in the layout. A failing name lookup leaves it unchanged.
        if (null != statusTxt) {
            try {
                statusTxt.setText(UIHelper.getUserName(getApplicationContext()));
            } catch (Exception e) {
            }
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.pp_topstatus_close);
        // Unlike the status text, the close button is expected to be present in the layout.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UIHelper.exitToGame(BrareNoMain.this);
            }
        });

    }

    private void initWidget(Bundle savedInstanceState) {
        Context context = getApplicationContext();
        TabHost host = getTabHost();

        mTabWidget = new PPTabWidget(context);

        // Create the Tabs
        addTabSpec(context, host, TabId.Game, R.drawable.pp_tab_btn_game, PPMainGame.class);
        addTabSpec(context, host, TabId.Me, R.drawable.pp_tab_btn_me, PPMainMe.class);
        addTabSpec(context, host, TabId.Friend, R.drawable.pp_tab_btn_friend,
                PPMainFriend.class);
        addTabSpec(context, host, TabId.PP, R.drawable.pp_tab_btn_pp, PPMainPP.class);

        if (null != getIntent()) {
            if (null != getIntent().getExtras())
                currTabId = (TabId) getIntent().getExtras().getSerializable("DASHBOARD_TAPID");
        }
        // Saved state wins over the launching intent. For example, an intent asking for Friend
        // followed by a restore while on Me gives Me. A saved bundle without the key yields null,
        // which falls back to Game below.
        if (null != savedInstanceState) {
            currTabId = (TabId) savedInstanceState.getSerializable("DASHBOARD_TAPID");
        }

        if (null == currTabId) {
            currTabId = TabId.Game;
        }
        // Tags are TabId names, as set by addTabSpec.
        host.setCurrentTabByTag(currTabId.toString());

        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Tab tags are TabId names, so valueOf normally succeeds; an unknown tag falls
                // back to Game.
                try {
                        currTabId = TabId.valueOf(tabId);
                } catch (Exception e) {
                    currTabId = TabId.Game;
                }

                // While registered, BadgeReceiver gets this broadcast and refreshes the badge on
                // every tab switch.
                Intent intent = new Intent("com.brareno.bc.badge.update");
                getApplicationContext().sendBroadcast(intent);
            };
        });
    }

    /**
     * Builds one tab whose tag is the TabId name and whose content is an intent for clz. Only the
     * Friend tab gets a PPTabWidget, which can show a count; the others use a plain image
     * stretched to fit.
     */
    private void addTabSpec(Context context, TabHost host, TabId tabId, int drawableResId, Class<?> clz) {
        // Normal Tab Widget
        View tab;
        if (TabId.Friend == tabId) {
            mTabWidget = new PPTabWidget(context);
            mTabWidget.setImage(getResources().getDrawable(drawableResId));
            mTabWidget.setCount(cntFriendBadge);
            tab = mTabWidget;
        } else {
            tab = new ImageView(context);
            ((ImageView) tab).setScaleType(ImageView.ScaleType.FIT_XY);
            ((ImageView) tab).setImageDrawable(getResources().getDrawable(drawableResId));
        }

        Intent i = new Intent(context, clz);
        host.addTab(host.newTabSpec(tabId.toString()).setIndicator(tab).setContent(i));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key the launching intent uses, so initWidget reads both the same
        // way.
        outState.putSerializable("DASHBOARD_TAPID", currTabId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refreshes the user name shown in the status bar on return.
        setUserData();

        // re-register the badge receiver and refresh badge data
        regReceiver();
    }

    /**
     * Called from the network callback. mTabWidget must already exist, which initWidget ensures
     * before any receiver is registered.
     */
    protected void setBadgeCount(int cnt) {
        cntFriendBadge = cnt;
        mTabWidget.setCount(cntFriendBadge);
    }
}
