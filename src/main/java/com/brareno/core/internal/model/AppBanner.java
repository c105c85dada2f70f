/*
 * Holds one banner entry: an id, a code, a title, an image URL, a link URL, an HTML URL, a display
 * window between startDt and endDt, and creation and update times.
 */
package com.brareno.core.internal.model;

import java.util.Date;

public class AppBanner {
    private long appBannerId;
    private Date crtDt;
    private Date updDt;
    private String title;
    private String imgUrl;
    private String linkUrl;
    private String htmlUrl;
    private Date startDt;
    private Date endDt;
    private String appBannerCd;

    public AppBanner() {
    }

    public String getAppBannerCd() {
        return appBannerCd;
    }

    public long getAppBannerId() {
        return appBannerId;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public Date getEndDt() {
        return endDt;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public Date getStartDt() {
        return startDt;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdDt() {
        return updDt;
    }

    /**
     * Title is the only field this class lets callers change; every other field is read-only
     * through the public API.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
