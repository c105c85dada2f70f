/*
 * Touch listener that requests focus for the touched view on press or release when it lacks focus.
 * It returns false so the view still handles the touch itself.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener {

	private StarChallengePopup popup;

	WebTouchListener(StarChallengePopup popup) {
		super();

		this.popup = popup;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}

		return false;
	}
}
