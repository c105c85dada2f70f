/*
 * Dialog button listener for the nonstop result screen that just dismisses the dialog whose button
 * was clicked.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	
	private NonstopResultView view;
	
	DismissClickListener(NonstopResultView outer) {
		view 	= outer;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
	}
}
