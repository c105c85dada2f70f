/*
 * Builds a category page on a background thread. It reads the layout HTML for an index from the
 * assets, then replaces the page's external JSON script tag with an inline script holding the
 * category data. It also builds a base URL with query parameters and posts the page and URL in a
 * map to the music view's data handler.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Message;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.StorageCache;

import java.util.HashMap;
import java.util.regex.Matcher;

final class SingleMusicHtmlThread extends Thread {
	private SingleMusicView musicView = null;
	private int index = 0;
	
	SingleMusicHtmlThread(SingleMusicView view, int index) {
		musicView = view;
		this.index = index;
	}

	@Override
	public final void run() {
		musicView.getApplicationInfo();
		
		// The same index selects both the layout read here and the category data inlined below.
		String layoutPath = CategoryHelper.getLayoutPath(index);
		StorageCache cache = StorageCache.getInstance();
		String text = cache.readAssetText(musicView.getApplication(), layoutPath);
		// inline the page's JSON data in place of its external script tag
		text = text.replaceFirst("\\<script src=\\\"\\.\\/\\_json\\/.*\\.json\\\"\\>\\<\\/script\\>", Matcher.quoteReplacement("<script>\nvar _data =" + CategoryHelper.getCategoryLabel(musicView.songRepository, index) + "</script>"));
		// ptType is the difficulty minus one: with GameState.difficulty 2 the query holds
		// ptType=1.
		String baseUrl = "file:///android_asset/" + layoutPath + "?ptType=" + (GameState.difficulty - 1) + "&page_version=" + ApiClient.getInstance().getServerVersion();
		
		// The receiving handler gets the page text under the key html and the URL under the key
		// baseURL.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("html", text);
		data.put("baseURL", baseUrl);
		final Message msg = new Message();
		msg.obj = data;
		musicView.dataHandler.sendMessage(msg);
	}

}
