/*
 * Timer task that measures real time since its previous run and caps the step at 40 ms, so a stall
 * cannot make the wheel jump. It posts a FrameRunnable with that step in seconds to the UI thread;
 * the first run yields a zero step.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import java.util.TimerTask;

final class FrameTicker extends TimerTask {
	final RouletteView rouletteView;
	private long lastTimeMillis;

	FrameTicker(RouletteView rouletteView) {
		super();

		lastTimeMillis = -1;
		this.rouletteView = rouletteView;
	}

	@Override
	public final void run() {
		long maxElapsedMillis = 40;
		long millis = System.currentTimeMillis();

		if (lastTimeMillis == -1) {
			lastTimeMillis = millis;
		}

		long elapsed = millis - lastTimeMillis;

		elapsed = elapsed <= maxElapsedMillis ? elapsed : maxElapsedMillis;
		lastTimeMillis = millis;

		FrameRunnable runnable = new FrameRunnable(this, elapsed / 1000.0);

		this.rouletteView.runOnUiThread(runnable);
	}
}
