/*
 * ApiTask that carries a deduplication key. RequestDeduplicator computes the key with computeKey,
 * stores it with setKey and tracks the task under it. Both completion paths remove the task from
 * that registry before the normal callback reporting runs.
 */
package com.brareno.core.internal.task;

import com.brareno.core.ApiCallback;

public abstract class KeyedTask<Result, Param> extends ApiTask<Result, Param> {

    private String key = null;

    public KeyedTask(ApiCallback<Result> cb, int timeoutMillis) {
        super(cb, timeoutMillis);
    }

    public final void notifyAlreadyRunning() {
        this.callback.onAlreadyRunning();
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Tasks that return equal keys are treated as duplicates of one another.
     */
    public abstract String computeKey();

    @Override
    protected void onCancelled() {
        RequestDeduplicator.removeTask(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        RequestDeduplicator.removeTask(this);
        super.onPostExecute(result);
    }
}
