/*
 * Handler that shows the SingleSongView error dialog on the handler's thread whenever any message
 * arrives, whatever it carries.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class DialogShowHandler extends Handler {
	
	private SingleSongView view;
	
	DialogShowHandler(SingleSongView outer) {
		view 	= outer;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		view.errorDialog.show();
	}
}
