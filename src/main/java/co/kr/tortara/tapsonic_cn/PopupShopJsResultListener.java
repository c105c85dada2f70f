/*
 * Handles the confirm button of a dialog that stands in for a JavaScript dialog in the shop web
 * view. Pressing it confirms the JsResult, which unblocks the waiting JavaScript call.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class PopupShopJsResultListener implements DialogInterface.OnClickListener {

	private PopupShopView.ShopChromeClient owner;

	private JsResult result;

	/**
	 * @param shopChromeClient
	 * @param jsResult
	 */
	PopupShopJsResultListener(PopupShopView.ShopChromeClient shopChromeClient, JsResult jsResult) {
		this.owner = shopChromeClient;
		this.result = jsResult;
	}

	/**
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.result.confirm();
	}
}
