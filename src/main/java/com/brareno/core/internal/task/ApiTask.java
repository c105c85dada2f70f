/*
 * Runs one request on a background thread through AsyncTask and reports to an ApiCallback on the
 * main thread: onPrepare before the work, then onSuccess or onError. Subclasses supply
 * performRequest. doInBackground schedules a timeout action on the core handler, stores any thrown
 * error in pendingError and cancels the task. Both onCancelled and onPostExecute read
 * pendingError, so a failure reaches reportError whichever of the two runs.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class ApiTask<Result, Param> extends AsyncTask<Param, Integer, Result> {

    protected final ApiCallback<Result>            callback;
    /**
     * Written on the worker thread and read on the main thread, so it is held in an atomic
     * reference; null means no failure.
     */
    AtomicReference<Throwable> pendingError = new AtomicReference<Throwable>(null);
    /**
     * Zero or negative disables the timeout action.
     */
    private int                            timeoutMillis;

    public ApiTask(ApiCallback<Result> cb, int timeoutMillis) {
        this.callback = cb;
        this.timeoutMillis = timeoutMillis;
    }

    private Integer getTimeoutMillis() {
        return this.timeoutMillis;
    }

    protected abstract Result performRequest(Param param) throws PPException;

    /**
     * Logs according to the exception kind, tells the core when a token has expired, and wraps a
     * connection timeout in TimeoutException before passing it to the callback.
     */
    private void reportError(Throwable e) {
        if (e != null && e instanceof RequestFailException) {
            RequestFailException rfe = (RequestFailException) e;
            Log.w("pplus", "Request Failed:" + rfe.statusLine);
        } else if (e instanceof ApiFailException) {
            ErrorCode resultCode = ((ApiFailException) e).resultCode;
            Log.w("pplus", "API failed:" + resultCode.code + ":" + resultCode.name());
        } else {
            Log.w("pplus", "Task execution failed:" + String.valueOf(e.getClass()));
        }

        if (e instanceof TokenExpiredException) {
            PPCore.getInstance().notifyTokenExpired();
        } 

        if (e instanceof ConnectTimeoutException) {
            e = new TimeoutException(e);
        } 
        callback.onError(e);
    }

    @Override
    protected Result doInBackground(Param... params) {
        Runnable timeoutAction = new ApiTask$1(this);

        Result result = null;
        try {
            if (this.timeoutMillis > 0) {
                // The timeout is counted from the start of background work, not from execute(). It
                // is removed on both the success and the failure path, so it cannot fire after the
                // request ends.
                PPCore.getInstance().getHandler().postDelayed(timeoutAction, this.timeoutMillis);
            }

            // Only the first parameter is used; any others are ignored.
            if (params == null) {
                result = performRequest(null);
            } else {
                result = performRequest(params[0]);
            }

            if (this.timeoutMillis > 0) {
                PPCore.getInstance().getHandler().removeCallbacks(timeoutAction);
            }
        } catch (Throwable t) {
            if (this.timeoutMillis > 0) {
                PPCore.getInstance().getHandler().removeCallbacks(timeoutAction);
            }
            this.pendingError.set(t);
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which reports
            // the stored error; the null result is discarded.
            this.cancel(true);
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        Throwable e = pendingError.get();
        if (e == null) {
            // A cancellation with no stored error, such as one requested from outside, is reported
            // as TaskCanceledException.
            e = new TaskCanceledException();
        }
        reportError(e);
    }

    @Override
    protected void onPostExecute(Result result) {
        Throwable e = pendingError.get();
        if (e == null) {
            this.callback.onSuccess(result);
        } else {
            reportError(e);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground starts.
        this.callback.onPrepare();
        super.onPreExecute();
    }
}
