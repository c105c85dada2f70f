/*
 * When a shop preview finishes playing, it has the shop view release its media.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class ShopMediaCompletionListener implements MediaPlayer.OnCompletionListener {
	private ShopView shopView = null;
	
	ShopMediaCompletionListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		shopView.releaseMedia();
	}

}
