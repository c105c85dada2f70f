/*
 * Handles a dialog button for an account popup. Whichever button is pressed, it only dismisses the
 * dialog that delivered the click and never touches the stored popup.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class AccountPopupDismissListener implements DialogInterface.OnClickListener {
	
	private AccountPopup popup;
	
	/**
	 * @param accountPopup
	 */
	AccountPopupDismissListener(AccountPopup accountPopup) {
		this.popup = accountPopup;
	}

	/**
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
