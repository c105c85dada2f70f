package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

/**
 * MediaPlayer buffering listener for the shop view. It receives each percent update and ignores
 * it, so buffering progress changes nothing on screen.
 */
final class PlayerBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	
	private PopupShopView view;
	
	PlayerBufferingListener (PopupShopView pSView) {

		view = pSView;
		
	} // PlayerBufferingListener
	

	
	public final void onBufferingUpdate (MediaPlayer player, int percent) {
		
		// nothing to do
		
	} // onBufferingUpdate
	
} // PlayerBufferingListener
