/*
 * Reduces a composite response, keyed by part name, to a single ProductBase. The "pay" part must
 * hold Boolean true; only then is the "product" part delivered to the wrapped callback.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ProductBase;

import java.util.Map;

final class PPCore$11 extends WrappedApiCallback<Map<String, CompositeRespItem>, ProductBase> {

    PPCore$11(PPCore ppcore, ApiCallback apiCallback) {
        super(apiCallback);
        core = ppcore;
    }

    private PPCore core;

    public final void onSuccess(Map map) {
        boolean flag = ((Boolean) ((CompositeRespItem) map.get("pay")).getResultObject()).booleanValue();
        if (!flag) {
            // A false pay flag is reported as an ApiFailException carrying API_ERR_UNKNOWN, and
            // the early return means the product part is never read.
            getOrignial().onError(new ApiFailException(new JsonResult(ErrorCode.API_ERR_UNKNOWN)));
            return;
        }
        ProductBase product = (ProductBase) ((CompositeRespItem) map.get("product")).getResultObject();
        getOrignial().onSuccess(product);
    }
}
