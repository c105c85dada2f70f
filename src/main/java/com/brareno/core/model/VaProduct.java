/*
 * Product that sells an app cash amount. It adds cash, point and mileage values to the shared
 * product fields and reports itself as VCASH. generateFromMap creates an empty instance and fills
 * it through the overridden setFromMap, which lets the base read the shared keys first and then
 * reads the extra ones.
 */
package com.brareno.core.model;

import com.brareno.core.internal.util.SkipSerialization;

import java.io.Serializable;
import java.util.HashMap;

public class VaProduct extends ProductBase implements Serializable {

    private static final long serialVersionUID = 5259159355733714678L;

    /**
     * Hides ProductBase.appCashId. Both are set from the same key by setFromMap; Gson fills only
     * the base one (one JSON name can bind one field), so the getter reads that.
     */
    @SkipSerialization
    private long appCashId;
    private String cash;
    private String point;
    private String mileage;

    public static VaProduct generateFromMap(HashMap<String, String> map) {
        VaProduct vaProduct = new VaProduct();
        vaProduct.setFromMap(map);

        return vaProduct;
    }

    @Override
    public long getAppCashId() {
        return super.getAppCashId();
    }

    public String getCash() {
        return cash;
    }

    public String getMileage() {
        return mileage;
    }

    public String getPoint() {
        return point;
    }

    @Override
    public ProductType getProductType() {
        return ProductType.VCASH;
    }

    @Override
    protected void setFromMap(HashMap<String, String> map) {
        super.setFromMap(map);

        // Repeats the base lookup so the hidden field gets the same value. An absent key gives -1,
        // and bad text throws as it does in the base.
        appCashId = map.containsKey("app_cash_id") ? Long.parseLong(map.get("app_cash_id")) : -1;
        cash = map.get("cash");
        mileage = map.get("mileage");
        point = map.get("point");
    }

    @Override
    public String toString() {
        // The appCashId printed here is the field declared in this class, which matches the base
        // value only when both were set through setFromMap.
        return "VaProduct [appCashId=" + appCashId + ", cash=" + cash + ", point=" + point
                + ", mileage=" + mileage + ", currency=" + currency + ", appId=" + appId
                + ", productId=" + productId + ", priceVat=" + priceVat + ", priceOrg=" + priceOrg
                + ", productName=" + productName + ", productDetail=" + productDetail
                + ", displayYn=" + displayYn + ", inappId=" + inappId + ", productCategory="
                + productCategory + "]";
    }

}
