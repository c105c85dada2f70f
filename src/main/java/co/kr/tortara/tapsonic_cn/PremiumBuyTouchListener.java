/*
 * Gives press feedback on the premium-buy button. Touch-down shows its pressed image and touch-up
 * shows its normal image.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class PremiumBuyTouchListener implements View.OnTouchListener {

	private PremiumBuyPopup popup;

	/**
	 * @param buyPopup
	 */
	PremiumBuyTouchListener(PremiumBuyPopup buyPopup) {
		this.popup = buyPopup;
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		// Whatever view is touched, the view with the same ID gets the buy-button images, so this
		// listener belongs only on that button.
		ImageButton imageButton = (ImageButton) this.popup.findViewById(view.getId());
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			imageButton.setImageResource(R.drawable.popup_btn_premium_buy_pr);
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			imageButton.setImageResource(R.drawable.popup_btn_premium_buy_nm);
		}
		// Returning false lets the click listener still get the click.
		return false;
	}
}
