/*
 * Positive-button listener for RetryClickListener's coupon dialog. It plays click sound 0 and sets
 * the NonstopClear and ShowShop extras. It then restarts the screen named in GameState.lastMessage
 * and fades the bridge view out, taking the same steps as ShopClickListener.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class CouponOkListener implements DialogInterface.OnClickListener {
	
	private RetryClickListener owner;

	CouponOkListener (RetryClickListener ro) {
		
		owner = ro;
		
	} // CouponOkListener
	

	
	public final void onClick (DialogInterface dialog, int which) {
		
		// play sound
		SoundEffectPlayer player = SoundEffectPlayer
			.getInstance(owner.bridgeView.getApplication());
		player.playSound(0);

		IntentManager.getInstance().putIntExtra("NonstopClear", 1);

		// To open shop
		IntentManager.getInstance().putStringExtra("ShowShop", "YES");
		IntentManager.getInstance().startActivityByName(
			owner.bridgeView, GameState.lastMessage);
		IntentManager.getInstance().finishWithFade(owner.bridgeView);
		
	} // onClick
	
} // CouponOkListener
