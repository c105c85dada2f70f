/*
 * Dialog button handler that runs the music screen's back-press handling, whichever button was
 * pressed.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class SingleMusicDialogListener implements DialogInterface.OnClickListener {
	private SingleMusicView musicView = null;
	
	SingleMusicDialogListener(SingleMusicView view) {
		musicView = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		musicView.onBackPressed();
	}

}
