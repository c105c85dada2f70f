/*
 * Re-runs the music view's LocalSort whenever any message arrives, ignoring its content, on the
 * handler's own thread.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class SingleMusicRedrawHandler extends Handler {
	private SingleMusicView musicView;
	
	SingleMusicRedrawHandler(final SingleMusicView view) {
		super();
		this.musicView = view;
	}
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		musicView.LocalSort();
	}
}
