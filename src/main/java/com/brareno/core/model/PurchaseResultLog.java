/*
 * Read-only record of one purchase outcome, tying a member, app, product and payment to a
 * start/end window and a remaining count. The attached product is the only field with a setter, so
 * it is looked up separately and attached through setProduct.
 */
package com.brareno.core.model;

import java.util.Date;

public class PurchaseResultLog {
    private long appId;
    private long buyId;
    private Date crtDt;
    private Date endDt;
    private long memberId;
    private long payId;
    private long productId;
    private long remainCount;
    private Date startDt;
    private Date updDt;
    /**
     * Null until setProduct is called; productId holds the id even when this is still null.
     */
    private AppProduct product;

    public long getAppId() {
        return appId;
    }

    public long getBuyId() {
        return buyId;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public Date getEndDt() {
        return endDt;
    }

    public long getMemberId() {
        return memberId;
    }

    public long getPayId() {
        return payId;
    }

    public AppProduct getProduct() {
        return product;
    }

    public long getProductId() {
        return productId;
    }

    public long getRemainCount() {
        return remainCount;
    }

    public Date getStartDt() {
        return startDt;
    }

    public Date getUpdDt() {
        return updDt;
    }

    public void setProduct(AppProduct product) {
        this.product = product;
    }

    @Override
    public String toString() {
        // Embeds the product's own toString, so the output shows product=null when none was
        // attached.
        return "PurchaseResultLog [appId=" + appId + ", memberId=" + memberId + ", productId="
                + productId + ", product=" + product + ", payId=" + payId + ", buyId=" + buyId
                + ", crtDt=" + crtDt + ", updDt=" + updDt + ", startDt=" + startDt + ", endDt="
                + endDt + ", remainCount=" + remainCount + "]";
    }
}
