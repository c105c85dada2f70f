/*
 * Holds one message between the member and a friend in an app: the ids, app title, direction code,
 * open flag, content, and creation and update times. It has a plain getter and setter for each
 * field, and isReceive reads the direction code.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.util.Date;

public class Message {
    private long appId;
    private long memberId;
    private long friendMemberId;
    private String appTitle;
    private String directionCd;
    /**
     * A YN flag; it stays null until it is set, because it has no default.
     */
    private YN openYn;
    private String messageContent;
    private long messageId;
    private Date updDt;
    private Date crtDt;

    public long getAppId() {
        return appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public String getDirectionCd() {
        return directionCd;
    }

    public long getFriendMemberId() {
        return friendMemberId;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public long getMessageId() {
        return messageId;
    }

    public YN getOpenYn() {
        return openYn;
    }

    public Date getUpdDt() {
        return updDt;
    }

    /**
     * True only when directionCd is exactly "R". The literal is the receiver of equals, so a null
     * code returns false instead of throwing.
     */
    public boolean isReceive() {
        return "R".equals(directionCd);
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setCrtDt(Date crtDt) {
        this.crtDt = crtDt;
    }

    public void setDirectionCd(String directionCd) {
        this.directionCd = directionCd;
    }

    public void setFriendMemberId(long friendMemberId) {
        this.friendMemberId = friendMemberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setOpenYn(YN openYn) {
        this.openYn = openYn;
    }

    public void setUpdDt(Date updDt) {
        this.updDt = updDt;
    }

    @Override
    public String toString() {
        return "Message [appId=" + appId + ", memberId=" + memberId + ", friendMemberId=" + friendMemberId
               + ", appTitle=" + appTitle + ", directionCd=" + directionCd + ", openYn=" + openYn
               + ", messageContent=" + messageContent + ", messageId=" + messageId + ", updDt=" + updDt + ", crtDt="
               + crtDt + "]";
    }
}
