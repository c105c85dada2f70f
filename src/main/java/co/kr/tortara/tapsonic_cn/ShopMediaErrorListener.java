/*
 * On a media error, releases the shop's media. Returning false reports the error as unhandled, so
 * MediaPlayer then calls its completion listener.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class ShopMediaErrorListener implements MediaPlayer.OnErrorListener {
	private ShopView shopView = null;
	
	ShopMediaErrorListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		shopView.releaseMedia();
		return false;
	}
}
