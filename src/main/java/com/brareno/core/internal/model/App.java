/*
 * Carries the data for one app: its title, platform and feature flags, developer and shop details,
 * descriptions, and a map of title images keyed by size. Getters expose the fields, and several
 * text getters swap null for an empty string so callers can use the value directly. getImageUrl
 * chooses one image from the size-keyed map for a requested size. The class is Serializable with a
 * fixed serialVersionUID, so its field layout has to stay compatible with instances already
 * serialized.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class App implements Serializable {
    private static final long serialVersionUID = -542554398700687959L;

    private long appId;
    private String appTitle;
    /**
     * Until they are set, the platform flags default to N and the adult-auth flag defaults to Y.
     */
    private YN androidYn = YN.N;
    private YN iosYn = YN.N;
    private YN adultAuthYn = YN.Y;
    private Date releaseDt;

    private YN leaderboardYn;
    private YN achievementYn;
    private long totalMembers;
    private String developerName;
    private Date lastLoginDt;
    private String shortShopUrl;
    private String shopUrl;
    private String longDesc;
    private String shortDesc;
    private String publisherName;
    /**
     * Keys are sizes written as decimal strings and values are image URLs; getImageUrl parses each
     * key with Integer.parseInt, so a non-numeric key throws NumberFormatException.
     */
    private Map<String, String> titleImgUrls = new HashMap<String, String>();

    public App() {
    }

    public YN getAchievementYn() {
        return achievementYn;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public YN getAndroidYn() {
        return androidYn;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getDeveloperName() {
        return developerName;
    }

    /**
     * Returns null when the map is null or empty. Otherwise it walks the keys in sorted order and
     * stops at the first key whose parsed value is at least hint; if none is, it uses the last key
     * visited. Example: with keys 100, 200 and 300, a hint of 150 returns the 200 URL and a hint
     * of 400 returns the 300 URL.
     */
    public String getImageUrl(int hint) {
        if (titleImgUrls == null || titleImgUrls.isEmpty()) {
            return null;
        }

        // A TreeSet of Strings sorts keys as text, so that order matches numeric order only when
        // every key has the same number of digits.
        TreeSet<String> keys = new TreeSet<String>();
        keys.addAll(titleImgUrls.keySet());

        // First size key at least as large as the hint, otherwise the largest one
        String key = null;
        for (Iterator<String> keyIter = keys.iterator(); keyIter.hasNext(); ) {
            key = keyIter.next();
            if (Integer.parseInt(key) >= hint) {
                break;
            }
        }

        if (key != null) {
            return titleImgUrls.get(key).toString();
        }

        return null;
    }

    public YN getIosYn() {
        return iosYn;
    }

    public Date getLastLoginDt() {
        return lastLoginDt;
    }

    public YN getLeaderboardYn() {
        return leaderboardYn;
    }

    /**
     * Returns an empty string instead of null, and so do getShopUrl, getShortDesc and
     * getShortShopUrl.
     */
    public String getLongDesc() {
        return longDesc == null ? "" : longDesc;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public Date getReleaseDt() {
        return releaseDt;
    }

    public String getShopUrl() {
        return shopUrl == null ? "" : shopUrl;
    }

    public String getShortDesc() {
        return shortDesc == null ? "" : shortDesc;
    }

    public String getShortShopUrl() {
        return shortShopUrl == null ? "" : shortShopUrl;
    }

    public long getTotalMembers() {
        return totalMembers;
    }

    @Override
    public String toString() {
        return "App [appId=" + appId + ", appTitle=" + appTitle + ", androidYn=" + androidYn + ", iosYn=" + iosYn
               + ", adultAuthYn=" + adultAuthYn + ", releaseDt=" + releaseDt + ", leaderboardYn=" + leaderboardYn
               + ", achievementYn=" + achievementYn + ", totalMembers=" + totalMembers + ", developerName="
               + developerName + ", lastLoginDt=" + lastLoginDt + ", shortShopUrl=" + shortShopUrl
               + ", shopUrl=" + shopUrl + ", longDesc=" + longDesc + ", shortDesc=" + shortDesc
               + ", publisherName=" + publisherName + ", titleImgUrls=" + titleImgUrls + "]";
    }
}
