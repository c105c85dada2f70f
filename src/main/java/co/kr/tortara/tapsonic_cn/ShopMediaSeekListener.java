/*
 * Seek listener for the shop's media player that does nothing when a seek completes.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class ShopMediaSeekListener implements MediaPlayer.OnSeekCompleteListener {
	private ShopView shopView = null;
	
	ShopMediaSeekListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
	}

}
