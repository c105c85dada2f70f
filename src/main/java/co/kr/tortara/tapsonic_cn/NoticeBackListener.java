/*
 * Click handler that calls NoticePopup.onBackPressed, so the clicked view acts like the back key
 * for the popup.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

final class NoticeBackListener implements View.OnClickListener
{
	private NoticePopup popup = null;
	
	NoticeBackListener(final NoticePopup popup)
	{
		this.popup = popup;
	}
	
	@Override
	public void onClick(final View v) 
	{
		this.popup.onBackPressed();
	}
}
