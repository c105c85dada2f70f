/*
 * Reloads the premium page on any message, whatever its what: it clears the loaded flag, then
 * calls markPremiumLoaded and loadPremiumPage in that order.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

final class PopupShopRefreshHandler extends Handler {
	private PopupShopView popupView = null;
	
	PopupShopRefreshHandler(PopupShopView view) {
		popupView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		popupView.premiumDataLoaded = false;
		PopupShopView.markPremiumLoaded(popupView);
		PopupShopView.loadPremiumPage(popupView);
	}
}
