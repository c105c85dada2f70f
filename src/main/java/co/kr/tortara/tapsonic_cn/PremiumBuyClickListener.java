/*
 * Handles the premium-buy popup's buttons. The exit button goes back. The shop button plays a
 * sound, marks the result OK and closes the popup with a fade.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

final class PremiumBuyClickListener implements View.OnClickListener {

	private PremiumBuyPopup popup;

	/**
	 * @param buyPopup
	 */
	PremiumBuyClickListener(PremiumBuyPopup buyPopup) {
		this.popup = buyPopup;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ExitBtn:
			this.popup.onBackPressed();
			break;
		case R.id.ShopBtn:
			SoundEffectPlayer.getInstance(this.popup.getApplication()).playSound(0);
			// The result must be set before the activity finishes, or the calling activity would
			// not receive it.
			IntentManager.getInstance().setResultOk((Activity) this.popup);
			IntentManager.finishWithFade((Activity) this.popup);
			break;
		}
	}
}
