/*
 * After a successful call the wrapped callback is told first, and only then does core.onLogout
 * run. Errors use the inherited handling.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

final class PPCore$18 extends WrappedApiCallback<Boolean, Boolean> {

    PPCore$18(PPCore ppcore, ApiCallback apiCallback) {
        super(apiCallback);
        core = ppcore;
    }

    private PPCore core;

    public final void onSuccess(Boolean flag) {
        getOrignial().onSuccess(flag);
        core.onLogout();
    }
}
