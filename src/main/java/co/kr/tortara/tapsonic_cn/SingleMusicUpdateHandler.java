/*
 * Triggers the music view's LocalSort on every message, regardless of its fields, on the handler's
 * thread.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class SingleMusicUpdateHandler extends Handler {
	private SingleMusicView musicView;
	
	SingleMusicUpdateHandler(final SingleMusicView view) {
		super();
		musicView = view;
	}
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		musicView.LocalSort();
	}
}
