/*
 * Dialog button handler that ends the whole process with status 0 on any click, without checking
 * which button was pressed.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	private LoadingErrorHandler owner = null;
	
	ExitDialogClickListener(LoadingErrorHandler o) {
		owner = o;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}

}
