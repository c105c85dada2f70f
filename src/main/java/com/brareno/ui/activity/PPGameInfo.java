/*
 * Shows another game's info screen by handing its app id to a PPGameInfoController. Reloads, the
 * dialog with id 2 and activity results are passed on to that controller.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.ui.R;

/**
 * One of the member's games (APP_ID, APP_TITLE), shown as the dashboard's game tab shows the
 * own game, without its notices.
 */
public class PPGameInfo extends PPTitleActivity {
    PPGameInfoController controller;

    @Override
    int getContentId() {
        return R.layout.pp_incl_game_info;
    }

    @Override
    void init() {
        setTitle(getIntent().getExtras().getString("APP_TITLE"));
        // The anonymous subclass turns the notice part off, and its initFinished clears the
        // loading flag and hides the overlay.
        controller = new PPGameInfoController(this, getIntent().getExtras().getLong("APP_ID")) {
            @Override
            boolean useNotice() {
                return false;
            }

            @Override
            void initFinished() {
                isLoadingData.set(false);
                stopLoadingSplash();
            }
        };
        // The widgets are set up before the first reloadData is started.
        controller.setWidget();
        controller.reloadData();
    }

    @Override
    protected void reloadData() {
        controller.reloadData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 2 is the controller's find-friend dialog; every other id goes to the base
        // class.
        return id == 2 ? controller.getFindFriendDiag() : super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check covers a result that arrives before init has assigned the controller.
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
