/*
 * Touch listener that consumes every event by returning true, so the scroll view it is set on
 * cannot be scrolled by hand.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.view.MotionEvent;
import android.view.View;

final class ScrollBlockTouchListener implements View.OnTouchListener {
	private RollScrollRunnable rollScrollRunnable;

	ScrollBlockTouchListener(RollScrollRunnable rollScrollRunnable) {
		super();

		this.rollScrollRunnable = rollScrollRunnable;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
