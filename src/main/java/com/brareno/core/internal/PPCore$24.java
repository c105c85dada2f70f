/*
 * An ApiTask that executes the UrlRequest it is given through core.reqProcessor with the stored
 * map and returns the raw result. It computes no key.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.task.ApiTask;
import com.brareno.core.internal.request.UrlRequest;

import java.util.Map;

final class PPCore$24 extends ApiTask<Object, UrlRequest> {
    private PPCore core;
    private Map map;
    PPCore$24(PPCore ppcore, ApiCallback apiCallback, int i, Map map1) {
        super(apiCallback, i);
        core = ppcore;
        map = map1;
    }

    protected final Object performRequest(UrlRequest urlrequest) throws PPException {
        return core.reqProcessor.exec(urlrequest, map);
    }
}
