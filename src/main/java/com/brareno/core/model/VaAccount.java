/*
 * Read-only snapshot of a member's amounts in one app cash account, split into cash, point and
 * mileage parts plus a total. It has getters only and no constructor beyond the default one.
 */
package com.brareno.core.model;

import java.util.Date;

public class VaAccount {
    private long accountId;
    /**
     * Amounts are kept as strings and never parsed here, so callers must convert them and handle
     * null or non-numeric text.
     */
    private String amtCash;
    private String amtMileage;
    private String amtPoint;
    private String amtTotal;
    private String appCashDetail;
    private long appCashId;
    private String appCashName;
    private long appId;
    private Date crtDt;
    private long memberId;
    private String type;
    private Date updDt;

    public long getAccountId() {
        return accountId;
    }

    public String getAmtCash() {
        return amtCash;
    }

    public String getAmtMileage() {
        return amtMileage;
    }

    public String getAmtPoint() {
        return amtPoint;
    }

    public String getAmtTotal() {
        return amtTotal;
    }

    public String getAppCashDetail() {
        return appCashDetail;
    }

    public long getAppCashId() {
        return appCashId;
    }

    public String getAppCashName() {
        return appCashName;
    }

    public long getAppId() {
        return appId;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getType() {
        return type;
    }

    public Date getUpdDt() {
        return updDt;
    }

    @Override
    public String toString() {
        // Leaves out appCashName, appCashDetail and both timestamps, so none of those appear in
        // this text.
        return "VaAccount [appId=" + appId + ", memberId=" + memberId + ", accountId=" + accountId
                + ", appCashId=" + appCashId + ", type=" + type + ", amtTotal=" + amtTotal
                + ", amtCash=" + amtCash + ", amtPoint=" + amtPoint + ", amtMileage=" + amtMileage
                + "]";
    }
}
