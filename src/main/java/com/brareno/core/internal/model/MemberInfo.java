/*
 * Extends BasicMember with profile details: an achievement summary, the most recent app's id and
 * title, the latest message and login times, the adult-auth flag and its date, and a feeling text.
 * The fields are set one at a time through setters. The object is Serializable through
 * BasicMember, and it keeps its own serialVersionUID.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.YN;

import java.util.Date;

public class MemberInfo extends BasicMember {
    private static final long serialVersionUID = -8331472709205694160L;

    private MemberAchvSummary summary = null;
    private long recentAppId;
    private Date lastMsgDt = null;
    /**
     * Defaults to N, so an unset member reads as not adult-authenticated; every other reference
     * field defaults to null.
     */
    private YN adultAuthYn = YN.N;
    private Date recentLoginDt = null;
    private Date adultAuthDt = null;
    private String recentAppTitle = null;
    private String feeling = null;

    public MemberInfo() {
    }

    public Date getAdultAuthDt() {
        return adultAuthDt;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    /**
     * Never returns null or an empty string: both cases give a string of three spaces, so callers
     * can use the result without checking it.
     */
    public String getFeeling() {
        if (feeling == null || feeling.length() <= 0) {
            return "   ";
        }
        return feeling;
    }

    public Date getLastMsgDt() {
        return lastMsgDt;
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

    public MemberAchvSummary getSummary() {
        return summary;
    }

    public void setAdultAuthDt(Date adultAuthDt) {
        this.adultAuthDt = adultAuthDt;
    }

    public void setAdultAuthYn(YN adultAuthYn) {
        this.adultAuthYn = adultAuthYn;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public void setLastMsgDt(Date lastMsgDt) {
        this.lastMsgDt = lastMsgDt;
    }

    /**
     * Pairs with setRecentAppTitle; the two fields are set separately, and nothing here keeps them
     * consistent with each other.
     */
    public void setRecentAppId(long appId) {
        this.recentAppId = appId;
    }

    public void setRecentAppTitle(String appTitle) {
        this.recentAppTitle = appTitle;
    }

    public void setRecentLoginDt(Date recentLoginDt) {
        this.recentLoginDt = recentLoginDt;
    }

    public void setSummary(MemberAchvSummary summary) {
        this.summary = summary;
    }

    @Override
    public String toString() {
        // Lists only the fields declared in this class, not the ones inherited from BasicMember.
        return "MemberInfo [summary=" + summary + ", recentAppId=" + recentAppId + ", lastMsgDt=" + lastMsgDt
               + ", adultAuthYn=" + adultAuthYn + ", recentLoginDt=" + recentLoginDt + ", adultAuthDt=" + adultAuthDt
               + ", recentAppTitle=" + recentAppTitle + ", feeling=" + feeling + "]";
    }
}
