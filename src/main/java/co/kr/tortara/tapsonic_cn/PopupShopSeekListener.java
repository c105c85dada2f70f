/*
 * Seek-complete callback for the shop preview player; it does nothing when a seek finishes.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class PopupShopSeekListener implements MediaPlayer.OnSeekCompleteListener
{
	private PopupShopView owner;

	PopupShopSeekListener(final PopupShopView owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onSeekComplete(final MediaPlayer mp) 
	{
	}
}
