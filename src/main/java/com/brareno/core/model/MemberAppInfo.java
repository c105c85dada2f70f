/*
 * Per-app state of one member: login dates, friend count and a push flag, plus nested achievement
 * and rank summaries. toString also prints both summaries through their own toString.
 */
package com.brareno.core.model;

import java.util.Date;

public class MemberAppInfo {
    private long memberId;
    private long appId;
    private Date loginDt;
    private Date lastLoginDt;
    private int friendCnt;
    /**
     * Either summary may be null when none was supplied, and toString then prints null for it.
     */
    private MemberAchvSummary achvSummary;
    private MemberRankSummary rankSummary;
    private YN pushNotificationYn;


    public MemberAchvSummary getAchvSummary() {
        return achvSummary;
    }

    public long getAppId() {
        return appId;
    }

    public int getFriendCnt() {
        return friendCnt;
    }

    public Date getLastLoginDt() {
        return lastLoginDt;
    }

    public Date getLoginDt() {
        return loginDt;
    }

    public long getMemberId() {
        return memberId;
    }

    public MemberRankSummary getRankSummary() {
        return rankSummary;
    }

    @Override
    public String toString() {
        return "MemberAppInfo [appId=" + appId + ", memberId=" + memberId + ", loginDt=" + loginDt
                + ", lastLoginDt=" + lastLoginDt + ", friendCnt=" + friendCnt + ", achvSummary="
                + achvSummary + ", pushNotificationYn=" + pushNotificationYn + ", rankSummary="
                + rankSummary + "]";
    }


}
