/*
 * Click handler that plays sound 0, sets a string extra asking for the shop, starts MainView and
 * fades the current screen out.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class InGameShopClickListener implements View.OnClickListener {
	private InGameBridgeView bridgeView = null;
	
	InGameShopClickListener(InGameBridgeView bridgeView) {
		this.bridgeView = bridgeView;
	}

	@Override
	public final void onClick(View v) {
		// Sound index 0 is the same one the main-menu shop, tutorial, my-page and more buttons
		// play.
		SoundEffectPlayer.getInstance(bridgeView.getApplication()).playSound( 0 );
		IntentManager.getInstance().putStringExtra("ShowShop", "YES");
		IntentManager.getInstance().startActivityByName(bridgeView, "MainView");
		IntentManager.getInstance().finishWithFade(bridgeView);
	}

}
