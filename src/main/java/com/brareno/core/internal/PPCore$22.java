/*
 * An ApiTask built with the value 13000. It executes a composite request through
 * core.reqProcessor, passing the map given at construction, and casts the result to a map of
 * response items keyed by name.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.task.ApiTask;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.dto.CompositeRespItem;

import java.util.Map;

final class PPCore$22 extends ApiTask<Map<String, CompositeRespItem>, CompositeUrlRequest> {

    private PPCore core;
    private Map map;

    PPCore$22(PPCore ppcore, ApiCallback apiCallback, Map map1) {
        super(apiCallback, 13000);
        core = ppcore;
        map = map1;
    }

    protected final Map<String, CompositeRespItem> performRequest(CompositeUrlRequest compositeurlrequest) throws PPException {
        return (Map) core.reqProcessor.exec(compositeurlrequest, map);
    }
}
