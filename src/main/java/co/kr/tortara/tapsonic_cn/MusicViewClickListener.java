/*
 * Click handler for the music screen's back and option buttons. It ignores taps while a
 * MusicViewLock registry entry exists or the view is busy.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.SoundEffectPlayer;

final class MusicViewClickListener implements View.OnClickListener {
	
	private SingleMusicView musicView;
	
	MusicViewClickListener(final SingleMusicView musicView) {
		super();
		this.musicView = musicView;
	}
	public final void onClick(final View target) {
		if ( PairRegistry.getEntry("MusicViewLock") == null && musicView.busy == false ) {
			
			switch (target.getId()) {
				case R.id.SingleMusicBackBtn: {
					musicView.onBackPressed();
				} break;
				case R.id.GameOptionBtn: {
					//options
					SoundEffectPlayer.getInstance(musicView.getApplication()).playSound(0);
					// Plays click sound 0, then opens the option popup with request code 1.
					IntentManager.getInstance().startActivityByNameForResult(musicView, "GameOptionPopup", 1);
				} break;
				default: {} break;
			}		
		}
	}
}
