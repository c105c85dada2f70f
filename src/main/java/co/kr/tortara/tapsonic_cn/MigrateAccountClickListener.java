/*
 * Runs the account migration through ApiClient with the stored e-mail and password when its dialog
 * button is clicked. On failure the API result code picks a message dialog shown over the popup;
 * on success a dialog is shown over the page view, the stored previous version is cleared and the
 * popup is told the migration is done.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.DialogHelper;

final class MigrateAccountClickListener implements DialogInterface.OnClickListener {
	
	private LoginCallback owner;
    private String email;
    private String password;
	
	MigrateAccountClickListener(LoginCallback outer, String email, String password) {
		owner		= outer;
        this.email      = email;
        this.password   = password;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		boolean success = ApiClient.getInstance().migrateAccount(this.email, this.password);
		if(!success) {
			
			// Only codes 6011 and 6013 show a message; any other code leaves the failure without a
			// dialog.
			switch (ApiClient.getInstance().getResultCode()) {
			
				case 6011:
					// device already bound to an e-mail address
					String title = "";
					String message = owner.popupRef.getText("MIGRATE_ACCOUNT_FAILURE_THIS_DEVICE_BOUND_EMAIL");
					String button = owner.popupRef.getText("COMMON_MODAL_CANCEL");
					
					DialogHelper.showSingleButtonDialog(owner.popupRef.popup, title, message, button, null);
					
					break;
				
				case 6013:
					// wrong e-mail address or password
					title = "";
					message = owner.popupRef.getText("MIGRATE_ACCOUNT_FAILURE_WRONG_EMAIL_OR_PASSWORD");
					button = owner.popupRef.getText("COMMON_MODAL_CANCEL");
					
					DialogHelper.showSingleButtonDialog(owner.popupRef.popup, title, message, button, null);
					
					break;
				
				default:
					// UNKNOWN ERRORS
					
					break;
			} // switch (getResultCode())
			
		} // if(!success)
		else {
			// MIGRATION 완료
			if(owner.popupRef.popup.pageView == null) {
				// Stops before any success dialog or settings change when the page view is
				// missing.
				throw new NullPointerException("mMyPageView is Null!!");
			}
			
			String title = "";
			String message = owner.popupRef.getText("MIGRATE_ACCOUNT_SUCCESS");
			String button = owner.popupRef.getText("COMMON_MODAL_CANCEL");
			
			DialogHelper.showSingleButtonDialog(owner.popupRef.popup.pageView, title, message, button, null);

			// Clears the stored previous version, then passes the migrated credentials on to the
			// popup.
			AppSettings.getInstance().setPrevVersion(owner.popupRef.popup.getApplication(), "");

			owner.popupRef.popup.onMigrationDone(this.email, this.password);
			
		} // else
		
	}
}
