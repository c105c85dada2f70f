/*
 * Handles the shop popup's two buttons. Back runs the popup's back-press handling. Exit reports
 * through a string extra whether a purchase happened, then fades the popup out.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;

final class PopupShopClickListener implements View.OnClickListener {
	private PopupShopView popupView = null;
	
	PopupShopClickListener(PopupShopView view) {
		popupView = view;
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.ShopBackBtn:
			popupView.onBackPressed();
			break;
		case R.id.ShopExitBtn:
			// Writes YES or NO on every exit, so the extra never goes unset on this path.
			if (popupView.purchased) {
				IntentManager.getInstance().putStringExtra("purchased", "YES");
			} else {
				IntentManager.getInstance().putStringExtra("purchased", "NO");
			} 
			IntentManager.getInstance().finishWithFade(popupView);
			break;
		}
	}

}
