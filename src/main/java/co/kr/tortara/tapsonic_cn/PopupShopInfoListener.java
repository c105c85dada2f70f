/*
 * Listens for info events from the shop's media player. It ignores every event and returns false,
 * which reports each one as not handled.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class PopupShopInfoListener implements MediaPlayer.OnInfoListener {

	private PopupShopView view;

	/**
	 * @param popupShopView
	 */
	PopupShopInfoListener(PopupShopView popupShopView) {
		this.view = popupShopView;
	}

	/**
	 * {@link android.media.MediaPlayer.OnInfoListener#onInfo(MediaPlayer, int, int)}
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
