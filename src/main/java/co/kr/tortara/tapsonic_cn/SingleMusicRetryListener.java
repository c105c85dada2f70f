package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

/**
 * Dialog button listener that tries again to open the song at the stored list position through
 * SingleMusicView.openSingleSongOf. Any exception from that call is swallowed.
 */
final class SingleMusicRetryListener implements DialogInterface.OnClickListener {
	
	private SingleMusicView view;
	private int position;

	SingleMusicRetryListener (SingleMusicView pSView, int order) {
		
		view = pSView;
		position = order;
		
	} // SingleMusicRetryListener
	

	
	public final void onClick (DialogInterface dialog, int id) {

		try {
			SingleMusicView.openSingleSongOf(view, position);
		}
		catch (Exception e) {
			// nothing to do
		}
		
	} // onClick
	
} // SingleMusicRetryListener
