/*
 * Background API task that denies a friend request by running FRND_REQUEST_DENY through the core's
 * request processor with the given parameter map, returning the processor's result cast to
 * Boolean.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.task.ApiTask;
import com.brareno.core.internal.request.RequestFactory;

import java.util.Map;

final class PPCore$8 extends ApiTask<Boolean, Map<String, Object>> {
    private PPCore core;

    PPCore$8(PPCore core, ApiCallback<Boolean> cb) {
        // 13000 is the timeout in milliseconds that ApiTask uses when it schedules its timeout
        // action.
        super(cb, 13000);
        this.core = core;
    }

    @Override
    protected final Boolean performRequest(Map<String, Object> arg) throws PPException {
        return (Boolean) core.reqProcessor.exec(RequestFactory.FRND_REQUEST_DENY, arg);
    }
}
