/*
 * Waits 500 milliseconds on a background thread, then sends an empty message to the title view's
 * handler if that handler is set. An interrupt only ends the wait early.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Message;

final class TitleDelayThread extends Thread {
	private RunTitleView view = null;
	
	TitleDelayThread(RunTitleView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			;
		}
		if (null!=view.uiHandler) {
			view.uiHandler.sendMessage(new Message());
		}
	}

}
