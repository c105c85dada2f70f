/*
 * Confirm button of the result screen's not-enough-coupon dialog. It plays sound 2, sets the
 * ShowShop extra to YES, starts MainView and closes the result screen with a fade.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.content.DialogInterface;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class ShopDialogClickListener implements DialogInterface.OnClickListener {
	private SingleResultView resultView;
	
	ShopDialogClickListener(final SingleResultView view) {
		super();
		this.resultView = view;
	}
	public void onClick(final DialogInterface dialog, final int whichButton) {
		SoundEffectPlayer.getInstance(resultView.getApplication()).playSound(2);
		IntentManager.getInstance().putStringExtra("ShowShop", "YES");
		IntentManager.getInstance().startActivityByName(resultView, "MainView");
		IntentManager.getInstance().finishWithFade((Activity) resultView);
	}
}
