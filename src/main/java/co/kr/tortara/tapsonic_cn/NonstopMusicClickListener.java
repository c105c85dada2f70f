/*
 * Handles clicks on the nonstop music screen: a back button and the game-option button.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.SoundEffectPlayer;

final class NonstopMusicClickListener implements View.OnClickListener {
	
	private NonstopMusicView view;
	
	/**
	 * 생성자
	 */
	NonstopMusicClickListener(NonstopMusicView musicView) {
		this.view = musicView;
	}

	public void onClick(View view) {
		// While PairRegistry holds a MusicViewLock entry, every click is ignored.
		// NonstopMusicLoadThread removes that entry once the tracks have loaded.
		if(PairRegistry.getEntry("MusicViewLock") == null) {
			switch (view.getId()) {
			case R.id.NonstopMusicBackBtn:
				this.view.onBackPressed();
				break;
			case R.id.GameOptionBtn:
				SoundEffectPlayer.getInstance(this.view.getApplication()).playSound(0);
				// The option popup is started for a result with request code 1, so its answer
				// comes back to this screen's result handling.
				IntentManager.getInstance().startActivityByNameForResult(this.view, "GameOptionPopup", 1);
				break;
			}
		}
	}
}
