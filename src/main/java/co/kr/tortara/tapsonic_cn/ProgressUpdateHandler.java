/*
 * Sets SingleSongView's download bar and percent text from the message's what value, so what 45
 * shows progress 45 and "45 %".
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class ProgressUpdateHandler extends Handler {
	
	private SingleSongView view;
	
	ProgressUpdateHandler(SingleSongView outer) {
		view 	= outer;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		view.downloadBar.setProgress(msg.what);
		view.downloadedText.setText(Integer.toString(msg.what) + " %");
	}
}
