/*
 * Thread that sets the PendingQueue's started flag, runs its flushToCache, and then clears the
 * flag again.
 */
package co.kr.tortara.util;

final class WorkerThread extends Thread {
    // outer class
    private PendingQueue mOuter;
    WorkerThread(PendingQueue outer) {
        super();
        this.mOuter = outer;
    }

    public final void run() {
        mOuter.started = true;
        mOuter.flushToCache();
        mOuter.started = false;
    }
}
