/*
 * Dialog button handler whose click method does nothing, for any button.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class SingleResultDialogListener implements DialogInterface.OnClickListener {
	private SingleResultView resultView = null;
	
	SingleResultDialogListener(SingleResultView view) {
		resultView = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
