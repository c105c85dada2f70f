/*
 * Makes SingleSongView's download bar, percent text and info text visible when any message
 * arrives, so the values the progress handlers write there can be seen.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ShowViewsHandler extends Handler {
	
	private SingleSongView view;
	
	ShowViewsHandler(SingleSongView outer) {
		view 	= outer;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		view.downloadBar.setVisibility(View.VISIBLE);
		view.downloadedText.setVisibility(View.VISIBLE);
		view.infoText.setVisibility(View.VISIBLE);
	}
}
