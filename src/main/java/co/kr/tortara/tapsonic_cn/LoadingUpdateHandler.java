package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that asks the loading title view to redraw its loading bar on every message, whatever
 * its what value.
 */
final class LoadingUpdateHandler extends Handler {
	
	private LoadingTitleView view;
	
	LoadingUpdateHandler (LoadingTitleView loadingTitleView) {

		view = loadingTitleView;
		
	} // LoadingUpdateHandler
	

	
	public final void handleMessage (Message msg) {
		
		super.handleMessage(msg);

		view.showLoadingBar(); // renew loader
		
	} // handleMessage
	
} // LoadingUpdateHandler
