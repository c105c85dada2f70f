/*
 * Handles clicks in an account popup. Only the close control does anything: it dismisses the popup
 * through its cancel path, and clicks on other views are ignored.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

final class AccountPopupClickListener implements View.OnClickListener {
	
	private AccountPopup popup;
	
	/**
	 * @param accountPopup
	 */
	AccountPopupClickListener(AccountPopup accountPopup) {
		this.popup = accountPopup;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.AccountPopupClose:
			this.popup.dismissWithCancel();
			break;
		}
	}
}
