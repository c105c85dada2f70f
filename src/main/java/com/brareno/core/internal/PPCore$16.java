/*
 * After a successful call, records the token's service type as connected in core.snsConnStatus,
 * keyed by the enum name. It then tells the status listener before the wrapped callback sees
 * success.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.SnsServiceToken;

final class PPCore$16 extends WrappedApiCallback<Boolean, Boolean> {

    PPCore$16(PPCore ppcore, ApiCallback apiCallback, SnsServiceToken service) {
        super(apiCallback);
        core = ppcore;
        token = service;
    }

    private PPCore core;
    private SnsServiceToken token;

    public final void onSuccess(Boolean flag) {
        core.snsConnStatus.put(token.getType().name(), Boolean.valueOf(true));
        core.statusListener.onSnsConnectStatusChanged(token.getType(), true);
        super.onSuccess(flag);
    }
}
