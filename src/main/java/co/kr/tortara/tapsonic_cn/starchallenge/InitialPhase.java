/*
 * Second roulette phase. On entry it sets speed 1200, and each update moves items at that speed.
 * onFinish moves on to the next phase, and onReady, called when leaving, disables the button and
 * shows a stopping label.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.widget.Button;

public final class InitialPhase extends RoulettePhase {
	public InitialPhase(RouletteView view) {
		super(view);
	}
	
	@Override
	public void onReady() {
		Button button = this.getView().getSpinButton();
		button.setEnabled(false);
		button.setText("Stopping...");
	}

	@Override
	public void onStop() {
		RouletteView view = this.getView();
		view.setSpeed(1200);
	}

	@Override
	public void onFinish() {
		RouletteView view = this.getView();
		view.advancePhase();
	}

	@Override
	public void onUpdate(double delta) {
		RouletteView view = this.getView();
		view.advance(delta);
	}
}
