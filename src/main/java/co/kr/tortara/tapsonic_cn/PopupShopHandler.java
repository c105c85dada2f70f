/*
 * Switches the shop popup between busy and idle on the handler's thread. A what of 0 disables the
 * first list, marks the popup busy and stops its music. A what of 1 re-enables the list and clears
 * busy. A what of 2 shows the current page, and other values do nothing.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

final class PopupShopHandler extends Handler {
	private PopupShopView popupView = null;
	
	PopupShopHandler(PopupShopView view) {
		popupView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			ListView list = (ListView)popupView.findViewById(R.id.ShopFirstList);
			list.setEnabled(false);
			popupView.busy = true;
			popupView.stopMusic();
		} else if (msg.what == 1) {
			ListView list = (ListView)popupView.findViewById(R.id.ShopFirstList);
			list.setEnabled(true);
			popupView.busy = false;
		} else if (msg.what == 2) {
			popupView.showCurrentPage();
		}
	}
	

}
