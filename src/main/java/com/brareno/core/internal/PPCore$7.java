/*
 * An ApiTask built with the value 13000. It sends FRND_SEND_REQUEST through core.reqProcessor with
 * the given parameter map and casts the response to Boolean for the callback.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.task.ApiTask;
import com.brareno.core.internal.request.RequestFactory;

import java.util.Map;

final class PPCore$7 extends ApiTask<Boolean, Map<String, Object>> {

    PPCore$7(PPCore ppcore, ApiCallback apiCallback) {
        super(apiCallback, 13000);
        core = ppcore;
    }

    private PPCore core;

    protected final Boolean performRequest(Map map) throws PPException {
        return (Boolean) core.reqProcessor.exec(RequestFactory.FRND_SEND_REQUEST, map);
    }
}
