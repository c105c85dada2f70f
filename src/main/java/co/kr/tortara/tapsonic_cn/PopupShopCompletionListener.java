/*
 * Runs when the shop's media player finishes playing. It calls the shop view's stopMusic, so a
 * track that ends naturally is handled the same way as a manual stop.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class PopupShopCompletionListener implements MediaPlayer.OnCompletionListener {

	private PopupShopView view;

	/**
	 * @param popupShopView
	 */
	PopupShopCompletionListener(PopupShopView popupShopView) {
		this.view = popupShopView;
	}

	/**
	 * {@link android.media.MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)}
	 */
	public void onCompletion(MediaPlayer mp) {
		this.view.stopMusic();
	}
}
