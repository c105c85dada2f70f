/*
 * Pairs a Friend with that member's achievement summary. The Gson SerializedName annotations read
 * them from the JSON keys "member" and "achv_summary".
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;

public class FriendInfo {
    /**
     * Package-private, unlike achv, so code in this package can read or set it without the
     * accessors.
     */
    @SerializedName("member")
    Friend friend;

    @SerializedName("achv_summary")
    private MemberAchvSummary achv;

    public FriendInfo() {
    }

    public MemberAchvSummary getAchv() {
        return achv;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setAchv(MemberAchvSummary achv) {
        this.achv = achv;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    public String toString() {
        return "FriendInfo [friend=" + friend + ", achv=" + achv + "]";
    }
}
