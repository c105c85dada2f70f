/*
 * Calls the music view's LocalSort each time a message is delivered; the message's what and obj
 * are not read.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class SingleMusicRefreshHandler extends Handler {
	private SingleMusicView musicView;
	
	SingleMusicRefreshHandler(final SingleMusicView view) {
		super();
		this.musicView = view;
	}
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		musicView.LocalSort();
	}
}
