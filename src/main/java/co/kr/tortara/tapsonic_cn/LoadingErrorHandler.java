/*
 * Handles loading errors for the title view and ignores every message once the view has finished.
 * During an active maintenance window, or for any code other than 1000, it shows a single-button
 * exit dialog. Code 1000 outside maintenance goes on to the next view instead. The dialog shows
 * the maintenance message when AppConfig.maintenance is set, and otherwise a cipher string chosen
 * by msg.what.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

import co.kr.tortara.api.AppConfig;
import org.json.JSONException;
import co.kr.tortara.util.DialogHelper;

final class LoadingErrorHandler extends Handler {
	
	private LoadingTitleView view;
	
	LoadingErrorHandler (LoadingTitleView loadingTitleView) {

		view = loadingTitleView;

	} // LoadingErrorHandler
	

	
	public final void handleMessage (Message msg) {

		super.handleMessage(msg);
		
		if (view.finished) return;

		// if maintenance... always show the message
		Date nCurrentDate = new Date();
		long currentTime = nCurrentDate.getTime();

		// Maintenance check
		if ((AppConfig.maintenance == true &&
			AppConfig.maintenanceStart <= currentTime &&
			currentTime <= AppConfig.maintenanceEnd) ||
		(1000 != msg.what)) {
			
			try {

				String msgKey;

				switch (msg.what) {

					// These API codes map to BUGS_API_NOT_STABLE. Every other code, including 1000
					// during maintenance, maps to NETWORK_BOOT_FAIL.
					case 3000:
					case 3011:
					case 3012:
					case 3013:
					case 3015:
					case 3100:
					case 3101:

						// API failed
						msgKey = "BUGS_API_NOT_STABLE";
						break;

					default:
						msgKey = "NETWORK_BOOT_FAIL";
						break;

				} // f

				DialogHelper
						.showSingleButtonDialog(
							view, "",
							(AppConfig.maintenance == true) ?
								AppConfig.maintenanceMessage :
								AppSettings.getInstance().cipher
									.getString(msgKey),
							(AppSettings
								.getInstance().cipher
								.getString("COMMON_MODAL_CANCEL")),
							new ExitDialogClickListener(
								this));
			}
			catch (JSONException jsonExc) {
				// nothing to do
			}
		}
		else {

			// out bounded
			view.startNextView();

		} // f

	} // handleMessage
	
} // LoadingErrorHandler
