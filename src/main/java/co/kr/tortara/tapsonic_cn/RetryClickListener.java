/*
 * Click listener for the game-over retry button. When the stage was not cleared and
 * GameState.bestScore is above getCouponCapped, it shows a non-cancelable dialog whose OK leads to
 * the shop through CouponOkListener. Otherwise it plays a click sound and opens SingleSongView for
 * a result with request code 2, setting HideSongLoadingUI.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.view.View;

import co.kr.tortara.api.ApiClient;
import org.json.JSONException;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class RetryClickListener implements View.OnClickListener {
	
	/**
	 * Package-visible so CouponOkListener can reach the bridge view for sound and navigation.
	 */
	final InGameBridgeView bridgeView;

	RetryClickListener (InGameBridgeView bridgeView) {

		this.bridgeView = bridgeView;

	} // RetryClickListener
	

	
	public final void onClick (View v) {

		// Example: not cleared, bestScore 5 and capped value 3 shows the dialog; bestScore 3, or a
		// cleared stage, goes straight to song selection.
		if (!GameState.cleared && GameState.bestScore > ApiClient
		.getInstance().getCouponCapped()) {

			try {

				// check capacity
				AlertDialog infoDialog = DialogHelper
					.createDialog(
						bridgeView,
						(AppSettings
							.getInstance().cipher
							.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_TITLE")),
						(AppSettings
							.getInstance().cipher
							.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_DES")),
						(AppSettings
							.getInstance().cipher
							.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_OK")),
						(AppSettings
							.getInstance().cipher
							.getString("RESTART_NOT_ENOUGH_MUSIC_COUPON_CANCEL")),
						new CouponOkListener(this),
						new NoOpOwnerClickListener(this));

				infoDialog.setCancelable(false); // make blocked backkey
				infoDialog.show();

			}
			catch (JSONException e) {
				// nothing to do
			}
		}
		else {
			// play sound
			SoundEffectPlayer player = SoundEffectPlayer
				.getInstance(bridgeView
					.getApplication());
			player.playSound(0);

			IntentManager.getInstance().putIntExtra(
				"HideSongLoadingUI", 1);

			// Start select music view
			IntentManager.getInstance().startActivityByNameForResult(
				bridgeView, "SingleSongView", 2);
		} // f
		
	} // onClick
	
} // RetryClickListener
