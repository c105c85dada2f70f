/*
 * Handler that locks and unlocks the shop page by message code. Code 0 disables both lists, sets
 * busy and releases media; 1 re-enables the lists and clears busy; 2 reloads the page; other codes
 * are ignored. The busy flag also freezes the button images in ShopButtonTouchListener2.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

/*
    Internal class: Shop page message handler
 */
final class ShopMessageHandler extends Handler
{
    private ShopView view;

    ShopMessageHandler(ShopView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (msg.what == 0)
        {
            ((ListView) this.view.findViewById(R.id.ShopFirstList)).setEnabled(false);
            ((ListView) this.view.findViewById(R.id.ShopSecondList)).setEnabled(false);
            this.view.busy = true;
            this.view.releaseMedia();
        }
        else if (msg.what == 1)
        {
            ((ListView) this.view.findViewById(R.id.ShopFirstList)).setEnabled(true);
            ((ListView) this.view.findViewById(R.id.ShopSecondList)).setEnabled(true);
            this.view.busy = false;
        }
        else if (msg.what == 2)
        {
            this.view.reloadPage();
        }
    }
}
