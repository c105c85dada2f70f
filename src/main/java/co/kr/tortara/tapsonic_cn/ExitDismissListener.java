/*
 * Dismiss handler that ends the process with status 0 as soon as the dialog closes, however it was
 * dismissed.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class ExitDismissListener implements DialogInterface.OnDismissListener {
	private BootFailHandler owner = null;
	
	ExitDismissListener(BootFailHandler o) {
		owner = o;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		System.exit(0);
	}

}
