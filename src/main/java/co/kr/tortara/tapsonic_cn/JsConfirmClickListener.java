/*
 * Button listener for a JavaScript dialog raised through the shop page's chrome client; clicking
 * confirms the pending JsResult so the page's script gets its answer.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmClickListener implements DialogInterface.OnClickListener {
	private ShopView.AlertChromeClient shopView;
	private JsResult jsResult;
	
	JsConfirmClickListener(final ShopView.AlertChromeClient shopView, final JsResult jsResult) {
		super();
		this.shopView = shopView;
		this.jsResult = jsResult;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		jsResult.confirm();
	}
}
