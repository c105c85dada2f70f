/*
 * Handler that, on any message, shows a single-button dialog with the boot-failure text and cancel
 * label from the cipher string table, and exits through an ExitDismissListener when it closes.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import co.kr.tortara.util.DialogHelper;

final class BootFailHandler extends Handler {
	
	private LoadingTitleView view;
	
	BootFailHandler (LoadingTitleView loadingTitleView) {

		view = loadingTitleView;
		
	} // BootFailHandler
	

	
	public final void handleMessage (Message msg) {

		super.handleMessage(msg);
		
		// If either string lookup throws JSONException, no dialog appears and the handler returns
		// quietly.
		try {

			AlertDialog dialog = DialogHelper
				.createSingleButtonDialog(
					view,
					"",
					AppSettings.getInstance().cipher
						.getString("NETWORK_BOOT_FAIL"),
					AppSettings.getInstance().cipher
						.getString("COMMON_MODAL_CANCEL"), null);
			// The listener is given this handler, not the view, and fires however the dialog is
			// dismissed.
			dialog.setOnDismissListener(new ExitDismissListener(
				this));

			dialog.show();
		}
		catch (JSONException jsonExc) {
			// nothing to do
		}
		
	} // handleMessage
	
} // BootFailHandler
