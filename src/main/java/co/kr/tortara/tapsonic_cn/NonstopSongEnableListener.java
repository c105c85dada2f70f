/*
 * Dialog button listener that calls NonstopSongView.closeDialogAndFinish with true for its view;
 * NonstopSongDisableListener passes false instead.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

final class NonstopSongEnableListener implements
        android.content.DialogInterface.OnClickListener
{
    private NonstopSongView view;

    NonstopSongEnableListener(NonstopSongView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        NonstopSongView.closeDialogAndFinish(this.view, true);
    }
}
