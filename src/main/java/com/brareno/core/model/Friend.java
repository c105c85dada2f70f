/*
 * Friend entry that adds to BasicMember's id, nickname and image the friend's recent app, login
 * and message times, adult-auth and anonymity flags, feeling text and status code. Only newMsgYn
 * can be changed here, through its setter; the rest has getters only.
 */
package com.brareno.core.model;

import java.util.Date;

public class Friend extends BasicMember {
    private static final long serialVersionUID = -1862467768278623835L;
    private long recentAppId;
    private YN adultAuthYn;
    private Date adultAuthDt;
    private Date recentLoginDt;
    private String email;
    private String feeling;
    private String recentAppTitle;
    private String statusCd;
    private Date crtDt;
    private Date updDt;
    private Date lastMsgDt;
    /**
     * Starts as YN.N, so a Friend whose message flag was never assigned reads N rather than null.
     */
    private YN newMsgYn = YN.N;
    private YN anonymousYn;

    public Date getAdultAuthDt() {
        return adultAuthDt;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public YN getAnonymousYn() {
        return anonymousYn;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public String getEmail() {
        return email;
    }

    public String getFeeling() {
        return feeling;
    }

    public Date getLastMsgDt() {
        return lastMsgDt;
    }

    public YN getNewMsgYn() {
        return newMsgYn;
    }

    public long getRecentAppId() {
        return recentAppId;
    }

    public String getRecentAppTitle() {
        return recentAppTitle;
    }

    public Date getRecentLoginDt() {
        return recentLoginDt;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public Date getUpdDt() {
        return updDt;
    }

    public void setNewMsgYn(YN newMsgYn) {
        this.newMsgYn = newMsgYn;
    }

    /**
     * Prints only the Friend fields; the inherited id, nickname and image are not included.
     */
    @Override
    public String toString() {
        return "Friend [recentAppId=" + recentAppId + ", adultAuthYn=" + adultAuthYn + ", adultAuthDt="
                        + adultAuthDt + ", recentLoginDt=" + recentLoginDt + ", feeling=" + feeling
                        + ", recentAppTitle=" + recentAppTitle + ", statusCd=" + statusCd
                        + ", newMsgYn=" + newMsgYn + ", lastMsgDt=" + lastMsgDt + "]";
    }
}
