/*
 * Updates SingleSongView's info text to the track name and progress from the message, e.g. "Song
 * (2/5)" when what is 2 and downloadCount is 5.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class ProgressTextHandler extends Handler {
	
	private SingleSongView view;
	
	ProgressTextHandler(SingleSongView outer) {
		view 	= outer;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		view.infoText.setText(String.format("%s (%d/%d)", GameState.engine.trackName, msg.what, view.downloadCount));
	}
}
