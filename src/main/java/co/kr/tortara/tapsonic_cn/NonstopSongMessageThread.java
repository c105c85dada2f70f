/*
 * Thread whose run sends one empty message with code 0 to the view's progressHandler, and does
 * nothing when that handler is null.
 */
package co.kr.tortara.tapsonic_cn;

/*
 internal class : send message to message handler
 */
final class NonstopSongMessageThread extends Thread
{
    private NonstopSongView view;

    NonstopSongMessageThread(NonstopSongView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void run()
    {
        if (this.view.progressHandler != null)
        {
            this.view.progressHandler.sendEmptyMessage(0);
        }
    }
}
