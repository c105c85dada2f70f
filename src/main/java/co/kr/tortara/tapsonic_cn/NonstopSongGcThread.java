package co.kr.tortara.tapsonic_cn;

/*
 internal class : run garbage collector for memory
 */
final class NonstopSongGcThread extends Thread
{
    private NonstopSongView view;

    NonstopSongGcThread(NonstopSongView view)
    {
        super();
        this.view = view;
    }

    /**
     * Runs the collection and song preparation on this background thread, off the UI thread.
     */
    @Override
    public final void run()
    {
        // free memory
        System.gc();
        NonstopSongView.prepareSongs(this.view);
    }
}
