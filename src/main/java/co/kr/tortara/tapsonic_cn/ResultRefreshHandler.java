/*
 * Refreshes the NonstopResultView result views on the handler's thread for every message, whatever
 * it carries.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class ResultRefreshHandler extends Handler {
	
	private NonstopResultView view;
	
	ResultRefreshHandler(NonstopResultView outer) {
		view 	= outer;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		view.refreshResultViews();
	}
}
