/*
 * Dialog button listener that dismisses its dialog whichever button was pressed, and does nothing
 * else on click.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class DismissDialogListener implements
        android.content.DialogInterface.OnClickListener
{
    private PremiumPurchaseListener owner;

    DismissDialogListener(PremiumPurchaseListener listener)
    {
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
