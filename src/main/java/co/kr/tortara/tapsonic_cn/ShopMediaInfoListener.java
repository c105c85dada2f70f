/*
 * Info listener that ignores every info event and returns false to report it as unhandled.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class ShopMediaInfoListener implements MediaPlayer.OnInfoListener {
	private ShopView shopView = null;
	
	ShopMediaInfoListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

}
