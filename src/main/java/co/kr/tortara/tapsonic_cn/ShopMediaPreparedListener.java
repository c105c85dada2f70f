/*
 * Starts playback once preparation finishes, but skips the start when the shop view's player field
 * is null.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class ShopMediaPreparedListener implements MediaPlayer.OnPreparedListener {
	private ShopView shopView = null;
	
	ShopMediaPreparedListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		if (null != shopView.mediaPlayer) {
			shopView.mediaPlayer.start();
		}
	}

}
