/*
 * A keyed task that resends every achievement stored through dbService in one composite POST,
 * under the fixed key "dump_achv". Each saved record becomes one APP_ACHV_POST item whose
 * parameters are the achievement id, the configured app id and the status.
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
import com.brareno.core.model.Achievement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class PPCore$20 extends KeyedTask<Object, Object> {

    private PPCore core;

    PPCore$20(PPCore ppcore, ApiCallback apiCallback) {
        super(apiCallback, 13000);
        core = ppcore;
    }

    public final String computeKey() {
        return "dump_achv";
    }

    // Sends all saved achievements in one composite request
    protected final Object performTask(Object obj) throws PPException {
        List<Record<Achievement>> list = core.dbService.getSavedAchievements();
        List<CompositeReqItem> arraylist = Util.newList();
        long appId = core.getConfig().appId;
        Iterator<Record<Achievement>> iterator;
        for(iterator = list.iterator(); iterator.hasNext();) {
            Record<Achievement> record = (Record) iterator.next();
            Achievement achievement = (Achievement) record.getValue();
            // The status is sent as the lowercase enum name; for example, a constant named ABC_DEF
            // goes out as "abc_def".
            Map<String, Object> map = Util.newMap("achv_id", Long.valueOf(achievement.getAchievementId()), "app_id", Long.valueOf(appId), "status", achievement.getStatus().name().toLowerCase());
            // The record serial names each item, so responses can be matched to stored records;
            // for example, serial 12 gives item "12".
            CompositeReqItem compositeReqItem = new CompositeReqItem(Long.toString(record.getSrl()), RequestFactory.APP_ACHV_POST, map);
            arraylist.add(compositeReqItem);
        }

        // Nothing is sent when no achievements are saved, and null is returned in both cases.
        if (arraylist.size() > 0) {
            CompositeUrlRequest compositeUrlRequest = new CompositeUrlRequest(arraylist, HttpMethod.POST);
            core.reqProcessor.exec(compositeUrlRequest, null);
        }
        return null;
    }
}
