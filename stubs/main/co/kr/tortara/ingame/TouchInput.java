package co.kr.tortara.ingame;

import android.view.MotionEvent;

/**
 * Stand-in for the native engine's touch input: hands each finger that goes down to the running
 * round (GameView.running), which judges it.
 */
public class TouchInput {
	private boolean released = false;

	public TouchInput() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (!released && GameView.running != null
				&& (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN))
			GameView.running.tap();
		return true;
	}

	public void release() {
		released = true;
	}
}
