/*
 * Holds one app notice: its id, app id, title, content, status code, and creation and update
 * times. The Gson SerializedName annotations map the id, content and title fields from the JSON
 * keys app_notice_id, notice_content and notice_title. The other fields use their own names as
 * keys.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Notice {
    @SerializedName("app_notice_id")
    private long noticeId;

    private long appId;

    @SerializedName("notice_content")
    private String content;

    @SerializedName("notice_title")
    private String title;

    /**
     * Starts as "OK". Gson can build the object through the no-arg constructor, so this value
     * stays when the JSON has no statusCd key, and setStatusCd replaces it.
     */
    private String statusCd = "OK";

    private Date updDt;
    private Date crDt;

    public Notice() {
    }

    public long getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    public Date getCrDt() {
        return crDt;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdDt() {
        return updDt;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCrDt(Date crDt) {
        this.crDt = crDt;
    }

    public void setNoticeId(long id) {
        this.noticeId = id;
    }

    public void setStatusCd(String status) {
        this.statusCd = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdDt(Date updDt) {
        this.updDt = updDt;
    }

    @Override
    public String toString() {
        // Prints the title field under the label "label".
        return "Notice [appId=" + appId + ", noticeId=" + noticeId + ", content=" + content + ", label=" + title
               + ", statusCd=" + statusCd + ", updDt=" + updDt + ", crDt=" + crDt + "]";
    }
}
