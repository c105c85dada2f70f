/*
 * Click handler that plays sound 0, flags a nonstop clear as an int extra of 1, opens the activity
 * named by GameState.lastMessage and fades the current screen out.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class InGameNonstopClearListener implements View.OnClickListener {
	private InGameBridgeView bridgeView = null;
	
	InGameNonstopClearListener(InGameBridgeView bridgeView) {
		this.bridgeView = bridgeView;
	}

	@Override
	public final void onClick(View v) {
		SoundEffectPlayer.getInstance(bridgeView.getApplication()).playSound( 0 );
		// The extra is put before startActivityByName is called on the next line.
		IntentManager.getInstance().putIntExtra("NonstopClear", 1);
		IntentManager.getInstance().startActivityByName(bridgeView, GameState.lastMessage);
		IntentManager.getInstance().finishWithFade(bridgeView);
	}

}
