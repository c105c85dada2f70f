/*
 * Click listener for the game-over shop button. It plays click sound 0, sets the NonstopClear and
 * ShowShop extras, starts the screen named in GameState.lastMessage and fades the bridge view out.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class ShopClickListener implements View.OnClickListener {
	
	private InGameBridgeView view;

	ShopClickListener (InGameBridgeView bridgeView) {

		view = bridgeView;

	} // ShopClickListener
	

	
	public final void onClick (View v) {

		// play sound
		SoundEffectPlayer player = SoundEffectPlayer.getInstance(view
			.getApplication());
		player.playSound(0);

		IntentManager.getInstance().putIntExtra("NonstopClear", 1);

		// To open shop
		IntentManager.getInstance().putStringExtra("ShowShop", "YES");
		IntentManager.getInstance().startActivityByName(view,
				GameState.lastMessage);
		// Closing the bridge view after starting the next screen leaves the restarted screen on
		// top.
		IntentManager.getInstance().finishWithFade(view);

	} // onClick
	
} // ShopClickListener
