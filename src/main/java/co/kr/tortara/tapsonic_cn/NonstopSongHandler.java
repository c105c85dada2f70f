/*
 * Handler that shows the view's download dialog on every message, whatever its code. The
 * no-argument constructor binds it to the looper of the thread that creates it.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

/*
 internal class : song download handler
 */
final class NonstopSongHandler extends Handler
{
    private NonstopSongView view;

    NonstopSongHandler(NonstopSongView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        this.view.downloadDialog.show(); // show loading
    }
}
