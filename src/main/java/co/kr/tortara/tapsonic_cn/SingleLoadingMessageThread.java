/*
 * Background thread that sends an empty message with what 0 to the loading view's ready handler,
 * and sends nothing if that handler is null.
 */
package co.kr.tortara.tapsonic_cn;

final class SingleLoadingMessageThread extends Thread {
	private SingleLoadingView loadingView = null;
	
	SingleLoadingMessageThread(SingleLoadingView view) {
		loadingView = view;
	}

	@Override
	public final void run() {
		if (null!=loadingView.readyHandler) {
			loadingView.readyHandler.sendEmptyMessage(0);
		}
	}
}
