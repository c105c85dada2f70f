/*
 * Sequences result-screen audio off the UI thread. After 2.1 seconds it plays the rank sound
 * chosen by GameConfig.judgeOffset. Two seconds later it starts the nonstop result BGM. Each step
 * is skipped once the result activity is destroyed.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.RankSoundPlayer;

final class ResultBgmThread2 extends Thread {
	private SingleResultView resultView;
	
	ResultBgmThread2(final SingleResultView resultView) {
		super();
		this.resultView = resultView;
	}
	public final void run() {
		//grace time to play rank specific BGM on result screen
		try {
			Thread.sleep(2100);
		}
		catch (InterruptedException exc) {
			exc.printStackTrace();
		}
		if (resultView.isActivityDestroyed() == false) {
			// Clears the released flag before playing; the retry button in
			// SingleResultClickListener sets it back to true.
			RankSoundPlayer.getInstance(resultView.getApplication()).released = false;
			RankSoundPlayer.getInstance(resultView.getApplication()).playRankSound(GameConfig.judgeOffset); // play rank specific BGM
			try {
				Thread.sleep(2000);
			}
			catch (InterruptedException exc) {}

			if (resultView.isActivityDestroyed() == false) {
				BgmPlayer.getInstance().play(resultView.getApplication(), R.raw.result_nonstop_bgm);
			}
		}
	}
}
