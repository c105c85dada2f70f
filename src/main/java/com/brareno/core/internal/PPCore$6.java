/*
 * Joins the "purchase" and "products" parts of a composite response. Each purchase log is linked
 * to its AppProduct through a temporary HashMap built from the product list, keyed by product id.
 * The purchase map, keyed as received, then goes to the wrapped callback.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.PurchaseResultLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

final class PPCore$6 extends WrappedApiCallback<Map<String, CompositeRespItem>, Map<String, List<PurchaseResultLog>>> {

    PPCore$6(PPCore ppcore, ApiCallback apiCallback) {
        super(apiCallback);
        core = ppcore;
    }

    private PPCore core;

    public final void onSuccess(Map map) {
        Map<String, List<PurchaseResultLog>> map_ = (Map) ((CompositeRespItem) map.get("purchase")).getResultObject();
        List<AppProduct> products = (List) ((CompositeRespItem) map.get("products")).getResultObject();
        HashMap<String, AppProduct> productMap = new HashMap<String, AppProduct>();
        for(Iterator<AppProduct> iterator1 = products.iterator(); iterator1.hasNext();) {
            AppProduct appProduct = (AppProduct) iterator1.next();
            // A later product with the same id replaces an earlier one in the lookup.
            productMap.put(appProduct.getProductId(), appProduct);
        }

        for(Iterator<Entry<String, List<PurchaseResultLog>>> iterator2 = map_.entrySet().iterator(); iterator2.hasNext();) {
            Entry<String, List<PurchaseResultLog>> entry = (Entry) iterator2.next();
            // Null entries and null log lists are skipped rather than failing the whole result.
            if (entry != null && entry.getValue() != null) {
                for(Iterator<PurchaseResultLog> iterator3 = ((List<PurchaseResultLog>) entry.getValue()).iterator(); iterator3.hasNext();) {
                    PurchaseResultLog purchaseresultlog = (PurchaseResultLog) iterator3.next();
                    // A log whose product id is absent from the list gets a null product; for
                    // example, id "x" with no matching product leaves the product null.
                    purchaseresultlog.setProduct((AppProduct) productMap.get(purchaseresultlog.getProductId()));
                }

            }
        }
        
        productMap.clear();
        getOrignial().onSuccess(map_);
    }
}
