/*
 * Thread that posts one empty Message to the title view's uiHandler, when that handler is set, and
 * then ends.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Message;

final class LoadingTitleThread extends Thread {
	
	private LoadingTitleView view;
	
	LoadingTitleThread (LoadingTitleView loadingTitleView) {

		super();

		view = loadingTitleView;
		
	} // LoadingTitleThread
	

	
	public final void run () {

		if (view.uiHandler != null) {
			view.uiHandler.sendMessage(new Message());
		}

	} // run
	
} // LoadingTitleThread
