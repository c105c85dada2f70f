/*
 * Loads HTML into the music view's current WebView from a message carrying a map with "html" and
 * "baseURL" entries, using the same steps as HtmlLoadHandler.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class HtmlReloadHandler extends Handler {
	private SingleMusicView musicView;
	
	HtmlReloadHandler(final SingleMusicView view) {
		super();
		musicView = view;
	}
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		final HashMap<String, String> data = (HashMap<String, String>) msg.obj;
		// With no WebView attached, the message is dropped and not kept for later.
		if (musicView.currentWebView != null) {
			musicView.currentWebView.loadDataWithBaseURL(
				data.get("baseURL"),
				data.get("html"),
				"text/html",
				"UTF8",
				null
			);
		}
	}
}
