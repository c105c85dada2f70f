/*
 * Takes a message whose obj is a map with "baseURL" and "html" entries and loads that markup into
 * the music view's current WebView, on the thread the handler belongs to.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class HtmlLoadHandler extends Handler {
	private SingleMusicView musicView;
	
	HtmlLoadHandler(final SingleMusicView view) {
		super();
		musicView = view;
	}
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		// The sender must put a HashMap<String, String> in obj, or this cast throws.
		final HashMap<String, String> data = (HashMap<String, String>) msg.obj;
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
