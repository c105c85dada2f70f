/*
 * Confirm-button listener for buying a premium item. It stops preview music, restarts the BGM and
 * calls buyPremium with the stored group and item. On success it flags the group's row for reload,
 * clears its track flags, refreshes user info and loads the complete page with the current script
 * inlined. It then rebuilds and recaches the script, shows any server warning and marks the view
 * purchased. On failure it shows the client's result memo in an OK dialog.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.content.DialogInterface;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic_cn.music.WebRowReloader;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.MusicScriptBuilder;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
	
	private PopupShopView view;
	private String url;
	private int group;
	private int item;
	
	PurchaseConfirmListener (PopupShopView pSView, String urlStr, int packNo, int payNo) {

		view = pSView;
		url = urlStr;
		group = packNo;
		item = payNo;
		
	} // PurchaseConfirmListener

	
	
	public final void onClick (DialogInterface dialog, int id) {
		
		view.stopMusic();
		BgmPlayer.getInstance().restart();

		
		// Takes everything after the first "no=" in the url; for example "...?no=7" gives "7",
		// which becomes the complete page's arrNum.
		String arrNum = url.substring(url.indexOf("no=")+3, url.length());
		
		
		// Buy
		ApiClient client = ApiClient.getInstance();
		boolean purResult = client.buyPremium(group, item);
		
		if (purResult) {

			WebRowReloader.getInstance().addRowId(group);

			client.clearTrackFlags(group);
			
			view.updateUserInfo();
			
			
			// Purchase compmlete!!
			StorageCache cache = StorageCache.getInstance();
			String html = cache.readAssetText(
				view.getApplication(),
				"layout/popup_shop_premium_complete.html"
			);
			
			
			// Replace data
			html = html.replaceFirst("\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>",
				view.premiumHtmlScript);
			
			// This local url hides the field of the same name and serves as the base URL, so
			// relative asset paths resolve under android_asset/layout.
			String url = String.format("file:///android_asset/layout/popup_shop_premium_complete.html?arrNum=%s",
				arrNum);

			view.currentUrl = url;
			view.webView.loadDataWithBaseURL(url, html, "text/html", "UTF8", null);

			// Re-build html script
			MusicScriptBuilder bldr = MusicScriptBuilder.getInstance();
			
			// The rebuild comes after the page load, so the page shows the earlier script while
			// later pages get the new one.
			view.premiumHtmlScript = bldr.buildPremiumScript();
			view.saveJsonFile(view.premiumHtmlScript, 2);
			
			view.premiumHtmlScript = "<script>" + view.premiumHtmlScript + "</script>";
			
			// Warning message
			if (ApiClient.getInstance().getWarningMessage().length() > 0) {
				// Any exception while building the warning dialog, including failed string
				// lookups, is swallowed so the rest of the success path still runs.
				try {
					(new AlertDialog.Builder(view))
						.setTitle(AppSettings.getInstance().cipher.getString("WARNING_MESSAGE"))
						.setMessage(ApiClient.getInstance().getWarningMessage())
						.setPositiveButton(AppSettings.getInstance().cipher.getString("WARNING_OK"), new PurchaseConfirmDismissListener(this))
						.show();
				}
				catch (Exception e) {
					// nothing to do
				}
			}	

			
			// Both loader threads rebuild their scripts instead of reading the cache when
			// view.purchased is set.
			PopupShopView.markPurchased(view);
			view.purchasedTiid = group;
			
			// Complete sound
			SoundEffectPlayer player = SoundEffectPlayer.getInstance(view
				.getApplication());
			player.playSound(11);
			
		}
		else {
			// Show failure reason
			
			new AlertDialog.Builder(view)
			.setMessage(client.getResultMemo())
			.setPositiveButton(android.R.string.ok, null)
			.setCancelable(false)
			.create().show();
			
		} // f			

	} // onClick
	
} // PurchaseConfirmListener
