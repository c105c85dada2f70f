package co.kr.tortara.tapsonic_cn;

/**
 * Polls every second and sends message 0 to the data handler if loading is not done after 40
 * ticks, about 40 seconds.
 */
final class LoadingTimeoutThread extends Thread {
	
	private LoadingTitleView view;
	
	private int checkTime = 0;
	
	LoadingTimeoutThread (LoadingTitleView loadingTitleView) {

		super();

		view = loadingTitleView;
		
	} // LoadingTimeoutThread
	

	
	public final void run () {

		while (true) {

			try {
				// An interrupt only cuts one wait short; it does not stop the loop.
				Thread.sleep(1000);
			}
			catch (InterruptedException exc) {
				// nothing to do
			}

			// Checked after each sleep, so finishing ends the thread within about one second.
			if (view.loadDone || view.finished) break;

			checkTime += 1;

			// timeout after 40 ticks
			if (40 == checkTime) {
				view.dataHandler.sendEmptyMessage(0);
				break;
			}
			else {
				// nothing to do
			} // f

		} // w

	} // run
	
} // LoadingTimeoutThread
