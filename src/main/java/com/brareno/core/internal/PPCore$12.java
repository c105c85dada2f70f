/*
 * Builds a PaymentRequestInfo from four parts of a composite response. "pay_check" supplies the
 * info and a member, "fingerprint" a HashMap, "app" the app title and "product" the product. The
 * finished info goes to the caller, and errors are forwarded unchanged.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.ProductBase;

import java.util.HashMap;
import java.util.Map;

final class PPCore$12 extends ApiCallbackAdapter<Map<String, CompositeRespItem>> {

    private PPCore core;
    private ApiCallback callback;

    PPCore$12(PPCore ppcore,  ApiCallback apiCallback) {
        core = ppcore;
        callback = apiCallback;
    }
    
    public final void onSuccess(Map map) {
        PaymentRequestInfo info = (PaymentRequestInfo) ((CompositeRespItem) map.get("pay_check")).getResultObject();
        // The member from the response replaces core.loginMember and is then cleared from the
        // info, so the caller reaches it only through the core.
        core.loginMember = info.getMember();
        info.setMember(null);
        info.setPaymentRequestFingerprint((HashMap) ((CompositeRespItem) map.get("fingerprint")).getResultObject());
        String appName = ((App) ((CompositeRespItem) map.get("app")).getResultObject()).getAppTitle();
        info.setAppName(appName);
        ProductBase product = (ProductBase) ((CompositeRespItem) map.get("product")).getResultObject();
        info.setProduct(product);
        callback.onSuccess(info);
    }

    public final void onError(Throwable throwable) {
        callback.onError(throwable);
    }
}
