/*
 * Dialog button listener that closes the SingleSongView error dialog and finishes the view,
 * passing false to the shared dismiss routine.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	private SingleSongView view;
	
	CancelClickListener(SingleSongView outer) {
		view = outer;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		SingleSongView.dismissErrorDialogAndFinish(view, false);
	}
}
