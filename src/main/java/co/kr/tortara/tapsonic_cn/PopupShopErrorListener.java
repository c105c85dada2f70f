/*
 * Runs when the shop's media player reports an error. It stops the music through the shop view,
 * whatever the error codes are.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class PopupShopErrorListener implements MediaPlayer.OnErrorListener {

	private PopupShopView view;

	/**
	 * @param popupShopView
	 */
	PopupShopErrorListener(PopupShopView popupShopView) {
		this.view = popupShopView;
	}

	/**
	 * {@link android.media.MediaPlayer.OnErrorListener#onError(MediaPlayer, int, int)}
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.view.stopMusic();
		// Returning false tells MediaPlayer that the error was not handled, so MediaPlayer also
		// calls its completion listener, which runs stopMusic again.
		return false;
	}
}
