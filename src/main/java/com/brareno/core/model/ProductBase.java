/*
 * Abstract base for purchasable products. Shared fields are filled from a string-keyed map through
 * setFromMap, and each subclass names its kind with getProductType. A subclass factory creates an
 * instance and calls setFromMap; subclasses override it to read their own keys after calling
 * super. Only the transaction id has a public setter.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public abstract class ProductBase implements Serializable {

    private static final long serialVersionUID = -7050545857423191551L;

    protected long appId;
    /**
     * Defaults to -1, the same missing marker setFromMap uses, so an instance not filled from a
     * map reads the same way.
     */
    protected long appCashId = -1;
    protected long productId;
    protected YN displayYn;
    protected YN boDisplayYn;
    protected String productName;
    protected String productDetail;
    protected String inappId;
    protected String productCategory;
    protected String currency;
    protected String priceVat;
    protected String priceOrg;
    private Date crtDt;
    private Date updDt;
    private String transactionId;

    public YN getBoDisplayYn() {
        return boDisplayYn;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public abstract ProductType getProductType();

    public enum ProductType {
        APP("app"), VCASH("vcash");

        /**
         * Lower-case pay type tag for each kind; for example, VCASH carries "vcash".
         */
        public final String productPayType;

        ProductType(String s) {
            productPayType = s;
        }
    }

    public long getAppCashId() {
        return appCashId;
    }

    public long getAppId() {
        return appId;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public String getCurrency() {
        return currency;
    }

    public YN getDisplayYn() {
        return displayYn;
    }

    public String getInappId() {
        return inappId;
    }

    public String getPriceOrg() {
        return priceOrg;
    }

    public String getPriceVat() {
        return priceVat;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Date getUpdDt() {
        return updDt;
    }

    protected void setFromMap(HashMap<String, String> map) {
        // Numeric keys fall back to -1 when absent. If the key is present but its value is null or
        // not a decimal long, such as "12a", Long.parseLong throws NumberFormatException.
        productId = map.containsKey("product_id") ? Long.parseLong(map.get("product_id")) : -1;
        productName = map.get("product_name");
        appCashId = map.containsKey("app_cash_id") ? Long.parseLong(map.get("app_cash_id")) : -1;
        appId = map.containsKey("app_id") ? Long.parseLong(map.get("app_id")) : -1;
        currency = map.get("currency");
        // YN.valueOf accepts only the exact names "Y" or "N". A value of "y" throws
        // IllegalArgumentException and a null value throws NullPointerException, while a missing
        // key gives N.
        displayYn = map.containsKey("display_yn") ? YN.valueOf(map.get("display_yn")) : YN.N;
        boDisplayYn = map.containsKey("bo_display_yn") ? YN.valueOf(map.get("bo_display_yn")) : YN.N;
        inappId = map.get("inapp_id");
        priceOrg = map.get("price_org");
        priceVat = map.get("price_vat");
        productCategory = map.get("product_category");
        productDetail = map.get("product_detail");
        // The transaction id is read from the short key "tid".
        transactionId = map.get("tid");
    }
}
