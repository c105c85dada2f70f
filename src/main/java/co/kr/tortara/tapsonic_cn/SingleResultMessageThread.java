/*
 * Posts one empty message to the result view's scoreHandler from a background thread, and skips it
 * while that handler is null.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Message;

final class SingleResultMessageThread extends Thread {
	private SingleResultView resultView;
	
	SingleResultMessageThread(final SingleResultView resultView) {
		super();
		this.resultView = resultView;
	}
	public final void run() {
		if (resultView.scoreHandler != null) {
			resultView.scoreHandler.sendMessage(new Message());
		}
	}
}
