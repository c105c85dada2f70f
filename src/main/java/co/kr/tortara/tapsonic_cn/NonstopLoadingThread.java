/*
 * Posts one empty message to the loading view's tipHandler from a background thread, and does
 * nothing if that handler is still null.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Message;

final class NonstopLoadingThread extends Thread {
	private NonstopLoadingView loadingView;
	
	NonstopLoadingThread(final NonstopLoadingView view) {
		super();
		this.loadingView = view;
	}
	public final void run() {
		if (loadingView.tipHandler != null) {
			loadingView.tipHandler.sendMessage(new Message());
		}
	}
}
