/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, since it does not
 * check the which argument.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class NoticeDismissListener implements DialogInterface.OnClickListener
{
	private NoticePopup popup = null;
	
	NoticeDismissListener(final NoticePopup popup)
	{
		this.popup = popup;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
	}
}
