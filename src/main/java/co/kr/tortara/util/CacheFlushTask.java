/*
 * Runnable whose run calls flush on the BitmapCache passed to its constructor.
 */
package co.kr.tortara.util;

final class CacheFlushTask implements Runnable {
    // outer class
    private BitmapCache mOuter;

    CacheFlushTask(BitmapCache outer) {
        this.mOuter = outer;
    }

    public final void run() {
        mOuter.flush();
    }
}
