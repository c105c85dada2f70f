/*
 * Forwards a list of AppBanner results and any error to the given callback. onPrepare and
 * onAlreadyRunning are empty, so the caller never hears of either event.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.AppBanner;

import java.util.List;

final class PPCore$14 implements ApiCallback<List<AppBanner>> {

    private PPCore core;
    private ApiCallback callback;

    PPCore$14(PPCore ppcore, ApiCallback apiCallback) {
        core = ppcore;
        callback = apiCallback;
    }

    public final void onAlreadyRunning() {}

    public final void onError(Throwable throwable) {
        callback.onError(throwable);
    }

    public final void onPrepare() {}

    public final void onSuccess(List list) {
        List appList = list;
        callback.onSuccess(appList);
    }
}
