/*
 * Holds one page of message history with a friend. It has the friend's nickname and profile image,
 * a list of DailyMessages grouped by date, and a before date. Each DailyMessages object in turn
 * holds the Message objects for its date.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Messages {
    /**
     * Gson reads this field from the JSON key "list", not "messages".
     */
    @SerializedName("list")
    private List<DailyMessages> messages;
    private String friendProfileImgUrl;
    private String friendNickname;
    /**
     * Stored and returned as is; this class does nothing with it.
     */
    private Date before;

    public Date getBefore() {
        return before;
    }

    public String getFriendNickname() {
        return friendNickname;
    }

    public String getFriendProfileImgUrl() {
        return friendProfileImgUrl;
    }

    public List<DailyMessages> getMessages() {
        return messages;
    }

    public void setBefore(Date before) {
        this.before = before;
    }

    public void setFriendNickname(String friendNickname) {
        this.friendNickname = friendNickname;
    }

    public void setFriendProfileImgUrl(String friendProfileImgUrl) {
        this.friendProfileImgUrl = friendProfileImgUrl;
    }

    public void setMessages(List<DailyMessages> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "Messages [messages=" + messages + ", friendProfileImgUrl=" + friendProfileImgUrl + ", friendNickname="
               + friendNickname + ", before=" + before + "]";
    }
}
