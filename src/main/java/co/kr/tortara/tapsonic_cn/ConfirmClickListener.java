/*
 * Dialog button listener that closes the SingleSongView error dialog and finishes the view,
 * passing true to the shared dismiss routine.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	private SingleSongView view;
	
	ConfirmClickListener(SingleSongView outer) {
		view = outer;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		SingleSongView.dismissErrorDialogAndFinish(view, true);
	}
}
