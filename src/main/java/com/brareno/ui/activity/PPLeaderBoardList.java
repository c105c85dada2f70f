/*
 * Lists one level of an app's leaderboard menus and drills into them. A click starts PPLeaderBoard
 * for a leaf or another PPLeaderBoardList for a sub-menu, and passes the app id, the clicked menu
 * and the white-label flag along. Each load fetches the level through PPCore.getLeaderboards with
 * the parent's menu id, or null at the top, and rebuilds the rows.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPLinkItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

/**
 * Leaderboard menus of an app (APP_ID): a leaf opens PPLeaderBoard, any other menu opens its
 * children here again (BOARD = the parent menu).
 */
public class PPLeaderBoardList extends PPWhiteLabelSupportingActivity {
    long appId;
    LeaderboardMenu parent;
    PPCommonAdapter<PPLinkItem> adapter;

    @Override
    int getContentId() {
        return R.layout.pp_leader_board_main;
    }

    @Override
    PPDelegate.UIType getWhiteLabelType() {
        return PPDelegate.UIType.LEADERBOARD;
    }

    @Override
    boolean isTopOfWhiteLabeling() {
        // Only the level opened without a BOARD extra counts as the top of white labelling; every
        // level opened from a click has a parent.
        return parent == null;
    }

    @Override
    void init() {
        appId = getIntent().getExtras().getLong("APP_ID");
        // BOARD is absent at the top level, so parent is null there and the title falls back to
        // the generic leaderboard string.
        parent = (LeaderboardMenu) getIntent().getExtras().getSerializable("BOARD");
        setTitle(parent == null ? getString(R.string.pp_leaderboard) : parent.getMenuName());

        RoundedRectListView listView = (RoundedRectListView) findViewById(R.id.boardlist);
        adapter = new PPCommonAdapter<PPLinkItem>(this, R.layout.pp_row_leaderboard_item);
        listView.setAdapter(adapter);
        adapter.setListViewHeightAutoChange(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // Each row keeps its LeaderboardMenu as the PPLinkItem value, as reloadData adds
                // it, so this cast holds.
                LeaderboardMenu menu = (LeaderboardMenu) adapter.getItem(position).getValue();
                Intent intent = new Intent(getApplicationContext(),
                        menu.isLeaf() ? PPLeaderBoard.class : PPLeaderBoardList.class);
                intent.putExtra("APP_ID", appId);
                intent.putExtra("BOARD", menu);
                intent.putExtra("WHITELABEL", isWhiteLabel());
                startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
            }
        });
        reloadData();
    }

    @Override
    protected void reloadData() {
        showLoadingSplash();
        // The top level passes null as the parent id and a sub-level passes its menu id as a
        // string; for example, menu id 7 becomes "7".
        PPCore.getInstance().getLeaderboards(new ApiCallbackAdapter<List<LeaderboardMenu>>() {
            @Override
            public void onSuccess(List<LeaderboardMenu> menus) {
                // The adapter is cleared first, so a reload replaces the rows instead of appending
                // a second copy.
                adapter.clear();
                for (LeaderboardMenu menu : menus) {
                    adapter.add(new PPLinkItem(null, menu.getMenuName(), menu, menu.isDefault()));
                }
                adapter.notifyDataSetChanged();
                stopLoadingSplash();
            }

            @Override
            public void onError(Throwable e) {
                // PPError takes over the screen, and gotoError also clears the loading flag and
                // hides the overlay.
                gotoError(e);
            }
        }, appId, parent == null ? null : String.valueOf(parent.getMenuId()));
    }
}
