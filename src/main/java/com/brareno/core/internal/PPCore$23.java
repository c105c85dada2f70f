/*
 * A keyed task that executes a UrlRequest through core.reqProcessor with the map supplied at
 * construction. The key is the stored request's raw URL, so tasks for the same URL share a key.
 * performTask runs the request it is handed.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.task.KeyedTask;
import com.brareno.core.internal.request.UrlRequest;

import java.util.Map;

final class PPCore$23 extends KeyedTask<UrlRequest, Object> {

    private Map map;
    private UrlRequest request;
    private PPCore core;

    PPCore$23(PPCore ppcore, ApiCallback apiCallback, int i, Map map1, UrlRequest urlrequest) {
        super(apiCallback, i);
        core = ppcore;
        map = map1;
        request = urlrequest;
    }

    public final String computeKey() {
        return request.getRawUrl();
    }

    protected final Object performTask(UrlRequest urlrequest) throws PPException {
        return core.reqProcessor.exec(urlrequest, map);
    }
}
