/*
 * Starts the shop's preview player once preparation finishes, unless the owner's mediaPlayer field
 * has been set to null in the meantime.
 */
package co.kr.tortara.tapsonic_cn;

import android.media.MediaPlayer;

final class PopupShopPreparedListener implements MediaPlayer.OnPreparedListener
{
	private PopupShopView owner;

	PopupShopPreparedListener(final PopupShopView owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onPrepared(final MediaPlayer mp) 
	{
		if(this.owner.mediaPlayer != null)
			this.owner.mediaPlayer.start();
	}
}
