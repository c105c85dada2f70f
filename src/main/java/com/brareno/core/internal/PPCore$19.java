/*
 * A keyed task that resends every score stored through dbService in one composite POST. Each saved
 * record becomes one APP_SCORE_POST item holding the score's map plus the configured app id.
 * computeKey returns the fixed key "dump_score", so every run of this task shares one key.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.task.KeyedTask;
import com.brareno.core.internal.cache.Record;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ScorePostParam;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class PPCore$19 extends KeyedTask<Object, Object> {

    private PPCore core;

    PPCore$19(PPCore ppcore, ApiCallback apiCallback) {
        super(apiCallback, 13000);
        core = ppcore;
    }

    public final String computeKey() {
        return "dump_score";
    }

    // Sends all saved scores in one composite request
    protected final Object performTask(Object obj) throws PPException {
        List<Record<ScorePostParam>> list = core.dbService.getSavedScores();
        List<CompositeReqItem> arraylist = Util.newList();
        long appId = core.getConfig().appId;
        Iterator<Record<ScorePostParam>> iterator;
        for(iterator = list.iterator(); iterator.hasNext();) {
            Record<ScorePostParam> record = (Record) iterator.next();
            Map<String, Object> map = ((ScorePostParam) record.getValue()).toMap();
            map.put("app_id", Long.valueOf(appId));
            // The record serial names the item, which ties each response item back to its stored
            // record; for example, serial 7 becomes item "7".
            CompositeReqItem compositeReqItem = new CompositeReqItem(Long.toString(record.getSrl()), RequestFactory.APP_SCORE_POST, map);
            arraylist.add(compositeReqItem);
        }

        // When nothing is saved, no request is sent. The task returns null either way and ignores
        // the processor's result.
        if (arraylist.size() > 0) {
            CompositeUrlRequest compositeUrlRequest = new CompositeUrlRequest(arraylist, HttpMethod.POST);
            core.reqProcessor.exec(compositeUrlRequest, null);
        }
        return null;
    }
}
