/*
 * Buffering listener for the shop's media player that ignores every progress update.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class ShopMediaBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	private ShopView shopView = null;
	
	ShopMediaBufferingListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer player, int percent) {
	}

}
