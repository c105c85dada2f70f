/*
 * Dialog button listener that dismisses its dialog on any click. The purchase confirm listener
 * given to the constructor is kept in owner.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class PurchaseConfirmDismissListener implements
        android.content.DialogInterface.OnClickListener
{
    private PurchaseConfirmListener owner;

    PurchaseConfirmDismissListener(PurchaseConfirmListener listener)
    {
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
