/*
 * Describes a friend request as a BasicMember, with the other member's id, a direction code, a
 * status code, and creation and update times.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;

import java.util.Date;

public class FriendRequest extends BasicMember {
    private static final long serialVersionUID = 6159362115012224812L;
    private long otherMemberId;
    private String directionCd;
    private String statusCd;
    private Date crtDt;
    private Date updDt;

    public FriendRequest() {
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public String getDirectionCd() {
        return directionCd;
    }

    /**
     * Overridden to return otherMemberId. Any code that treats this object as a BasicMember
     * therefore gets the other party's id from getMemberId, not the id stored in the superclass.
     */
    @Override
    public long getMemberId() {
        return otherMemberId;
    }

    public long getOtherMemberId() {
        return otherMemberId;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public Date getUpdDt() {
        return updDt;
    }

    public void setCrtDt(Date crtDt) {
        this.crtDt = crtDt;
    }

    public void setDirectionCd(String directionCd) {
        this.directionCd = directionCd;
    }

    public void setOtherMemberId(long otherMemberId) {
        this.otherMemberId = otherMemberId;
    }

    public void setStatusCd(String statusCd) {
        this.statusCd = statusCd;
    }

    public void setUpdDt(Date updDt) {
        this.updDt = updDt;
    }

    @Override
    public String toString() {
        // Appends the superclass's toString so the inherited member fields appear too.
        return "FriendRequest [otherMemberId=" + otherMemberId + ", directionCd=" + directionCd + ", statusCd="
               + statusCd + ", crtDt=" + crtDt + ", updDt=" + updDt + ", toString()=" + super.toString() + "]";
    }
}
