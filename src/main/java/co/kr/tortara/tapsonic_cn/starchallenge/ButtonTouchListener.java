/*
 * Swaps the spin button's text colour and background between pressed and normal looks on touch
 * down and up. Returning false lets the click listener still receive the event.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import co.kr.tortara.tapsonic_cn.R;

final class ButtonTouchListener implements View.OnTouchListener {
	private RouletteView rouletteView;

	ButtonTouchListener(RouletteView rouletteView) {
		super();

		this.rouletteView = rouletteView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		// Action codes 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP.
		case 0:
			this.rouletteView.spinButton.setTextColor(Color.rgb(62, 62, 62));
			this.rouletteView.spinButton.setBackgroundResource(R.drawable.btn_roulette_pr);
			break;

		case 1:
			this.rouletteView.spinButton.setTextColor(Color.rgb(234, 197, 0));
			this.rouletteView.spinButton.setBackgroundResource(R.drawable.btn_roulette_nm);
			break;
		}

		return false;
	}
}
