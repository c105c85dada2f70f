/*
 * Runs on a worker thread and refreshes the point data shown by a ShopView. It sends message 0 to
 * the view's uiHandler, refreshes user info, builds the point script and stores it in
 * view.pointJson wrapped in script tags, then sends messages 1 and 2. Each send happens only when
 * uiHandler is non-null.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Looper;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicScriptBuilder;

/*
 Internal class: Refresh point information
 */
final class ShopLoadThread2 extends Thread
{
    private ShopView view;

    ShopLoadThread2(ShopView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void run()
    {
        if (this.view.uiHandler != null)
        {
            // Message 0 goes out before any work starts.
            this.view.uiHandler.sendMessage(this.view.uiHandler.obtainMessage(0));
        }
        this.view.refreshUserInfo();
        MusicScriptBuilder builder = MusicScriptBuilder.getInstance();
        // The built script is overwritten on the next line with its tag-wrapped form.
        this.view.pointJson = builder.buildPointScript();
        this.view.pointJson = "<script>" + this.view.pointJson + "</script>";
        if (this.view.pointJson == null)
        {
            this.view.busy = false;
            IntentManager.getInstance().putStringExtra("MainView", "IN_APP_PURCHASE_FAIL_MSG_NO_PRODUCTS");
            // Back handling is posted to the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // onBackPressed is posted to the main looper so it runs on the UI thread, not
                    // this worker.
                    view.onBackPressed();
                }
            });
        }
        // Messages 1 and 2 are sent in that order once the work is done.
        if (this.view.uiHandler != null)
        {
            this.view.uiHandler.sendMessage(this.view.uiHandler.obtainMessage(1));
        }
        if (this.view.uiHandler != null)
        {
            this.view.uiHandler.sendMessage(this.view.uiHandler.obtainMessage(2));
        }
    }
}
