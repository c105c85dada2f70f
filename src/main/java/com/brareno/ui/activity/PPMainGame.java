/*
 * Hosts the game information screen for the app's own configured appId. Widget setup, loading,
 * activity results and the find-friend dialog are all delegated to a PPGameInfoController. That
 * controller is an anonymous subclass that turns notices on and forwards its initFinished back to
 * this activity.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PPMainGame extends PPMainActivity {

	PPGameInfoController controller;

	@Override
	int getContentId() {
		return R.layout.pp_incl_game_info;
	}

	@Override
	void init() {
		initController();

		controller.setWidget();
		controller.reloadData();
	}

	/**
	 * Creates the controller only when none exists, so init and onActivityResult can both call
	 * this without discarding an existing instance.
	 */
	public void initController() {
		if (controller == null) {
			controller = new PPGameInfoController(this, PPCore.getInstance().getConfig().appId) {

				@Override
				boolean useNotice() {
					return true;
				}

				@Override
				void initFinished() {
					PPMainGame.this.initFinished();
				}
			};
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != UIHelper.RESULT_CODE_FINISH && resultCode != UIHelper.RESULT_CODE_UPDATE) {
		initController();
		controller.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			return controller.getFindFriendDiag();
		default:
			return null;
		}
	}
	
	@Override
	protected void reloadData() {
		controller.reloadData();
	}

}
