/*
 * When the dialog it is attached to is dismissed, removes the entry named "SendMyPageMusicCoupon"
 * from PairRegistry.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

import co.kr.tortara.util.PairRegistry;

final class MyPageDismissListener implements DialogInterface.OnDismissListener
{
	private MyPageView page = null;
	
	MyPageDismissListener(final MyPageView page)
	{
		this.page = page;
	}
	
	@Override
	public void onDismiss(final DialogInterface dialog) 
	{
		PairRegistry.removeByName("SendMyPageMusicCoupon");
	}
}
