/*
 * Sequences the result audio off the UI thread: after 2.1 seconds it plays the rank sound for
 * GameConfig.judgeOffset, then after 2 more seconds starts the nonstop result music, checking
 * before each step that the activity is still alive.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.RankSoundPlayer;

final class ResultBgmThread extends Thread {
	
	private NonstopResultView view;
	
	ResultBgmThread(NonstopResultView outer) {
		view  = outer;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// play nothing once the activity has been destroyed
		if(!view.isActivityDestroyed()) {
			RankSoundPlayer.getInstance(view.getApplication()).playRankSound(GameConfig.judgeOffset);

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {}

			if(!view.isActivityDestroyed()) {
				BgmPlayer.getInstance().play(view.getApplication(), R.raw.result_nonstop_bgm);
			}
		}
	}
}
