/*
 * Runnable posted to a handler that tells a rejected duplicate task's callback that the same
 * request is already running.
 */
package com.brareno.core.internal.task;

final class RequestDeduplicator$1 implements Runnable {
    private KeyedTask task;

    RequestDeduplicator$1(KeyedTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.notifyAlreadyRunning();
    }
}
