package com.brareno.core.internal.task;

import com.brareno.core.exception.TimeoutException;

/**
 * ApiTask's timeout action: fails the task with a TimeoutException and cancels it.
 */
final class ApiTask$1 implements Runnable {
    private ApiTask task;

    ApiTask$1(ApiTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // compareAndSet keeps an error already recorded; the timeout is set only when there is
        // none.
        task.pendingError.compareAndSet(null, new TimeoutException(null));
        task.cancel(true);
    }
}
