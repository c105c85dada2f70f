/*
 * Background thread that loads the prize list. On success it downloads prize images and signals
 * the roulette's UI handler to build the wheel. On failure it signals the given handler, a
 * CloseHandler from RouletteView.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.os.Handler;

final class RouletteRequestThread extends Thread {

	private RouletteView rouletteView;
	private Handler handler;

	RouletteRequestThread(RouletteView rouletteView, Handler handler) {
		super();

		this.rouletteView = rouletteView;
		this.handler = handler;
	}

	@Override
	public final void run() {
		ChallengeManager challenge = ChallengeManager.getInstance();
		
		if (challenge.loadPrizes()) {
			challenge.downloadPrizeImages();
			this.rouletteView.uiHandler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
