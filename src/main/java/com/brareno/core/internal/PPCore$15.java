/*
 * Builds a PaymentRequestInfo from the "pay_check", "app" and "product" parts of a composite
 * response and delivers it to the caller. No fingerprint is attached. onPrepare is forwarded, so
 * the caller learns when the request starts.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.ProductBase;

import java.util.Map;

final class PPCore$15 extends ApiCallbackAdapter<Map<String, CompositeRespItem>> {

    private PPCore core;
    private ApiCallback callback;

    PPCore$15(PPCore ppcore, ApiCallback apiCallback) {
        core = ppcore;
        callback = apiCallback;
    }

    public final void onError(Throwable throwable) {
        callback.onError(throwable);
    }

    public final void onPrepare() {
        callback.onPrepare();
    }

    public final void onSuccess(Map map) {
        PaymentRequestInfo paymentrequestinfo = (PaymentRequestInfo) ((CompositeRespItem) map.get("pay_check")).getResultObject();
        // The member from the response becomes the core's logged-in member and is then removed
        // from the info, so the caller sees it only through the core.
        core.loginMember = paymentrequestinfo.getMember();
        paymentrequestinfo.setMember(null);
        String s = ((App) ((CompositeRespItem) map.get("app")).getResultObject()).getAppTitle();
        paymentrequestinfo.setAppName(s);
        ProductBase productbase = (ProductBase) ((CompositeRespItem) map.get("product")).getResultObject();
        paymentrequestinfo.setProduct(productbase);
        callback.onSuccess(paymentrequestinfo);
    }
}
