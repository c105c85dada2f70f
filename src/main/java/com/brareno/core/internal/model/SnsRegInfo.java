/*
 * A plain holder for one social-network registration record of a member: identifiers, profile
 * details, a YN flag and three timestamps, each exposed through a getter and setter with no checks
 * or conversions.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.util.Date;

public class SnsRegInfo {

    private String snsCd;
    /**
     * A primitive long, so it reads 0 rather than null until setMemberId is called.
     */
    private long memberId;
    private String statusCd;
    private String snsUserSrl;
    private String snsName;
    private String snsEmail;
    private YN mappedYn;
    private String snsProfileImgUrl;

    /**
     * Date objects are mutable and are stored and returned as the same reference, so a caller that
     * changes a Date it passed in or got back changes this record too.
     */
    private Date refreshDt;
    private Date updDt;
    private Date crtDt;

    // ///////////
    // getters
    // ///////////

    public Date getCrtDt() {
        return crtDt;
    }

    public YN getMappedYn() {
        return mappedYn;
    }

    public long getMemberId() {
        return memberId;
    }

    public Date getRefreshDt() {
        return refreshDt;
    }

    public String getSnsCd() {
        return snsCd;
    }

    public String getSnsEmail() {
        return snsEmail;
    }

    public String getSnsName() {
        return snsName;
    }

    public String getSnsProfileImgUrl() {
        return snsProfileImgUrl;
    }

    public String getSnsUserSrl() {
        return snsUserSrl;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public Date getUpdDt() {
        return updDt;
    }

    // ///////////
    // setters
    // ///////////

    public void setCrtDt(Date crtDt) {
        this.crtDt = crtDt;
    }

    public void setMappedYn(YN mappedYn) {
        this.mappedYn = mappedYn;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setRefreshDt(Date refreshDt) {
        this.refreshDt = refreshDt;
    }

    public void setSnsCd(String snsCd) {
        this.snsCd = snsCd;
    }

    public void setSnsEmail(String snsEmail) {
        this.snsEmail = snsEmail;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public void setSnsProfileImgUrl(String snsProfileImgUrl) {
        this.snsProfileImgUrl = snsProfileImgUrl;
    }

    public void setSnsUserSrl(String snsUserSrl) {
        this.snsUserSrl = snsUserSrl;
    }

    public void setStatusCd(String statusCd) {
        this.statusCd = statusCd;
    }

    public void setUpdDt(Date updDt) {
        this.updDt = updDt;
    }

    // ///////////
    // overrides
    // ///////////

    @Override
    public String toString() {
        // Prints all fields in declaration order, including e-mail and name; Date fields print
        // through Date.toString and unset fields print as null.
        return "SnsRegInfo [snsCd=" + snsCd + ", memberId=" + memberId + ", statusCd=" + statusCd
                + ", snsUserSrl=" + snsUserSrl + ", snsName=" + snsName + ", snsEmail=" + snsEmail
                + ", mappedYn=" + mappedYn + ", snsProfileImgUrl=" + snsProfileImgUrl
                + ", refreshDt=" + refreshDt + ", updDt=" + updDt + ", crtDt=" + crtDt + "]";
    }
}
