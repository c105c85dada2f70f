/*
 * Record of one payment for a product in an app by a member. It holds ids, amount and currency as
 * text, a status text, the app receipt, pgTransactionId and pgCode, a failover count and creation
 * and update dates. The values are exposed only through getters.
 */
package com.brareno.core.model;

import java.util.Date;

public class Payment {
    private long appId;
    private long memberId;
    private long productId;
    private long payId;
    private Date crtDt;
    private Date updDt;
    private String payCurrency;
    /**
     * Kept as a String, not a number, so any sum or comparison has to parse it first.
     */
    private String payAmount;
    private String payStatus;
    private String appReceipt;
    private String pgTransactionId;
    private String pgCode;
    private int failoverCount;

    public long getAppId() {
        return appId;
    }

    public String getAppReceipt() {
        return appReceipt;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public int getFailoverCount() {
        return failoverCount;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public long getPayId() {
        return payId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPgCode() {
        return pgCode;
    }

    public String getPgTransactionId() {
        return pgTransactionId;
    }

    public long getProductId() {
        return productId;
    }

    public Date getUpdDt() {
        return updDt;
    }

    @Override
    public String toString() {
        return "Payment [appId=" + appId + ", memberId=" + memberId + ", productId=" + productId
                + ", payId=" + payId + ", crtDt=" + crtDt + ", updDt=" + updDt + ", payCurrency="
                + payCurrency + ", payAmount=" + payAmount + ", payStatus=" + payStatus
                + ", appReceipt=" + appReceipt + ", pgTransactionId=" + pgTransactionId
                + ", failoverCount=" + failoverCount + "]";
    }

}
