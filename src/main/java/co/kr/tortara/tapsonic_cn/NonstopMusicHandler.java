/*
 * Runs when NonstopMusicLoadThread reports that tracks are loaded. It ignores the message's
 * contents and does two things in order: it builds the track list and then hides the progress bar.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

final class NonstopMusicHandler extends Handler {
	
	private NonstopMusicView view;
	
	/**
	 * 생성자
	 */
	NonstopMusicHandler(NonstopMusicView musicView) {
		this.view = musicView;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		// The list is filled before the progress bar is set to 4 (INVISIBLE), so the bar stays up
		// until rows exist.
		this.view.setupTrackList();
		((ProgressBar) this.view.findViewById(R.id.NonstopMusicProgress)).setVisibility(4);
	}
}
