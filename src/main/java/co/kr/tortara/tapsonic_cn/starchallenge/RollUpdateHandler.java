/*
 * Runs on the UI thread once prizes have loaded, turning the loading screen into the roulette. It
 * shows the layout, hides the progress indicator and picks background and effect images by
 * challenge type. It then wires the button listeners, builds the prize index map, starts the frame
 * timer and locks the scroll view.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;

import co.kr.tortara.tapsonic_cn.R;

import java.util.Timer;

final class RollUpdateHandler extends Handler {
	private RouletteView rouletteView;

	RollUpdateHandler(RouletteView rouletteView) {
		super();

		this.rouletteView = rouletteView;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		this.rouletteView.findViewById(R.id.RouletteLayout).setVisibility(View.VISIBLE);
		this.rouletteView.findViewById(R.id.RouletteLoadingProgress).setVisibility(View.INVISIBLE);

		ChallengeManager challenge = ChallengeManager.getInstance();
		
		if (challenge.isSuperChallenge()) {
			this.rouletteView.backgroundView.setImageResource(R.drawable.star_roulette);
		} else {
			this.rouletteView.backgroundView.setImageResource(R.drawable.s_star_roulette);
		}
		
		// 1등일때 최초 연출용 플레이식
		if (challenge.isTopPrize()) {
			this.rouletteView.effectView.setImageResource(R.drawable.roulette_ef_best);
		} else {
			this.rouletteView.effectView.setImageResource(R.drawable.roulette_ef);
		}
		
		// Hidden until the last phase reveals it with a scale animation.
		this.rouletteView.effectView.setVisibility(View.INVISIBLE);
		this.rouletteView.spinButton.setText("?");
		this.rouletteView.spinButton.setOnTouchListener(new ButtonTouchListener(this.rouletteView));
		this.rouletteView.spinButton.setOnClickListener(new ButtonClickListener(this.rouletteView));
		this.rouletteView.rouletteItems = ChallengeManager.getInstance().getPrizes();
		// Must exist before the timer starts, since each frame calls pickItem through it.
		this.rouletteView.itemPicker = new PrizeIndexMap(this.rouletteView.rouletteItems);

		this.rouletteView.updateTimer = new Timer("roulette updater");
		
		FrameTicker handler = new FrameTicker(this.rouletteView);
		// A frame is requested every 20 ms from time zero, and each FrameTicker run posts its work
		// to the UI thread.
		this.rouletteView.updateTimer.scheduleAtFixedRate(handler, 0, 20);

		HorizontalScrollView scrollView = (HorizontalScrollView) this.rouletteView.findViewById(R.id.RouletteRollScrollView);
		
		scrollView.post(new RollScrollRunnable(this.rouletteView, scrollView));
	}
}
