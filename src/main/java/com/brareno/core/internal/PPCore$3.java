/*
 * After a successful call, removes the service's name from core.snsConnStatus. It then tells the
 * status listener the service is no longer connected before the wrapped callback sees success.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.model.SnsService;

final class PPCore$3 extends WrappedApiCallback<Boolean, Boolean> {

    private PPCore core;
    private SnsService service;

    PPCore$3(PPCore ppcore, ApiCallback apiCallback, SnsService snsservice) {
        super(apiCallback);
        core = ppcore;
        service = snsservice;
    }

    public final void onSuccess(Boolean flag) {
        core.snsConnStatus.remove(service.name());
        core.statusListener.onSnsConnectStatusChanged(service, false);
        super.onSuccess(flag);
    }
}
