/*
 * Dialog button listener that confirms the pending JavaScript dialog result, so the waiting alert
 * or confirm call in the page returns. The dialog itself is not touched here.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsResultConfirmListener implements
        android.content.DialogInterface.OnClickListener
{
    private AccountPopup.PopupChromeClient webCallback;
    private JsResult result;

    JsResultConfirmListener(AccountPopup.PopupChromeClient webCallback, JsResult result)
    {
        super();
        this.webCallback = webCallback;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        result.confirm();
    }
}
