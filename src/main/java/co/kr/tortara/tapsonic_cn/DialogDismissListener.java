/*
 * Dialog button listener that dismisses the dialog it was clicked in.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	private SingleResultView resultView;
	
	DialogDismissListener(final SingleResultView resultView) {
		super();
		this.resultView = resultView;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// whichButton is not checked, so every button of that dialog closes it.
		dialog.dismiss();
	}
}
