/*
 * Read-only entry for one change to a member's account in an app. It records cash, point and
 * mileage amounts, the payment, achievement or product payment linked to it, a reason text, and
 * whether it was cancelled. Only getters exist, so every value is set from outside the class.
 */
package com.brareno.core.model;

import java.util.Date;

public class VaChargeHistory {
    private long accountId;
    private long achievementId;
    private long appId;
    /**
     * Amounts stay strings with no parsing here, the same as in VaAccount.
     */
    private String cash;
    private long cashAccountHistoryId;
    private Date crtDt;
    /**
     * Stored as a YN rather than a boolean. YN.getBoolean gives true only for Y, so a null flag
     * reads as not cancelled.
     */
    private YN isCanceled;
    private long memberId;
    private String mileage;
    private long payId;
    private String point;
    private long productPayId;
    private String reason;
    private Date updDt;

    public long getAccountId() {
        return accountId;
    }

    public long getAchievementId() {
        return achievementId;
    }

    public long getAppId() {
        return appId;
    }

    public String getCash() {
        return cash;
    }

    public long getCashAccountHistoryId() {
        return cashAccountHistoryId;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public YN getIsCanceled() {
        return isCanceled;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMileage() {
        return mileage;
    }

    public long getPayId() {
        return payId;
    }

    public String getPoint() {
        return point;
    }

    public long getProductPayId() {
        return productPayId;
    }

    public String getReason() {
        return reason;
    }

    public Date getUpdDt() {
        return updDt;
    }

    @Override
    public String toString() {
        // Prints all fourteen fields, including both timestamps.
        return "VaChargeHistory [memberId=" + memberId + ", appId=" + appId + ", accountId="
                + accountId + ", cashAccountHistoryId=" + cashAccountHistoryId + ", cash=" + cash
                + ", point=" + point + ", mileage=" + mileage + ", payId=" + payId
                + ", achievementId=" + achievementId + ", reason=" + reason + ", isCanceled="
                + isCanceled + ", crtDt=" + crtDt + ", updDt=" + updDt + ", productPayId="
                + productPayId + "]";
    }
}
