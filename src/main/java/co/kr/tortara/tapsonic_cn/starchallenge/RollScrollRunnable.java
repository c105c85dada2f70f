/*
 * Posted to the roulette's horizontal scroll view, it scrolls the view to 95 dp converted to
 * pixels, then disables it. It also makes the view unfocusable and installs a listener that
 * swallows every touch, locking the position.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.widget.HorizontalScrollView;

import co.kr.tortara.util.DensityConverter;

final class RollScrollRunnable implements Runnable {
	private RouletteView rouletteView;
	private HorizontalScrollView scrollView;

	RollScrollRunnable(RouletteView rouletteView, HorizontalScrollView scrollView) {
		super();

		this.rouletteView = rouletteView;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		DensityConverter convert = new DensityConverter(this.rouletteView.getApplication());
		
		this.scrollView.scrollTo(convert.dpToPx(95), 0);
		this.scrollView.setEnabled(false);
		this.scrollView.setFocusable(false);
		this.scrollView.setOnTouchListener(new ScrollBlockTouchListener(this));
	}
}
