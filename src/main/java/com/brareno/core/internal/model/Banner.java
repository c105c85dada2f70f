/*
 * Holds a banner's target URL, image URL, type string and integer id. Only getters are public, so
 * the fields are filled without setters, and toString prints all four fields.
 */
package com.brareno.core.internal.model;

public class Banner {
    private String url;
    private String imgUrl;
    private String bannerType;
    private int bannerId;

    public int getBannerId() {
        return bannerId;
    }

    public String getBannerType() {
        return bannerType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Banner [url=" + url + ", imgUrl=" + imgUrl + ", bannerType=" + bannerType + ", bannerId=" + bannerId + "]";
    }
}
