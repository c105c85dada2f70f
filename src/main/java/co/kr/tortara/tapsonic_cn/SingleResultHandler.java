/*
 * Draws the result when a message arrives, then acts on one-time extras. An Integer
 * SingleResultView extra with a finished game re-posts to resultHandler. A claimed star challenge
 * opens the roulette view. An OpenLineLock extra shows a line-unlock dialog.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import co.kr.tortara.tapsonic_cn.starchallenge.ChallengeManager;
import co.kr.tortara.util.DialogHelper;
import co.kr.tortara.util.IntentManager;

final class SingleResultHandler extends Handler {
	private SingleResultView resultView;
	
	SingleResultHandler(final SingleResultView resultView) {
		super();
		this.resultView = resultView;
	}
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		SingleResultView.showResult(resultView);
		final Object object = IntentManager.getInstance().takeExtra("SingleResultView");
		// Re-posting needs both an Integer extra and GameState.finished to be true.
		if (object != null && object instanceof Integer == true) {
			if (GameState.finished == true) {
				resultView.resultHandler.sendEmptyMessage(0);
			}
		}

		if (ChallengeManager.getInstance().isClaimed() == true) {
			IntentManager.getInstance().startActivityByNameForResult(resultView, "starchallenge.RouletteView", 1);
		}
		final Object unlock = IntentManager.getInstance().takeExtra("OpenLineLock");
		if (unlock != null) {
			// The OpenLineLock extra must be an Integer, or this cast throws.
			final Integer unlockedLine = (Integer)unlock;
			String message = "";
			String text = "";
			// For example, unlock 5 is formatted into the LINE_UNLOCK text. If a lookup fails, the
			// dialog still shows, with an empty text or button label.
			try {
				text = String.format(
					AppSettings.getInstance().cipher.getString("LINE_UNLOCK"),
					unlockedLine
				);
				message = AppSettings.getInstance().cipher.getString("WARNING_OK");
			} catch (Exception exc) {}

			DialogHelper.showSingleButtonDialog(
				resultView,
				"",
				text,
				message,
				null
			);
		}
	}
}
