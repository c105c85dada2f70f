/*
 * Menu entry for an app's leaderboards, holding its own id, parent id, list order, board id,
 * status code and geo, leaf and default flags. The class is Serializable and exposes values only
 * through getters. The JSON key default is mapped onto isDefault.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class LeaderboardMenu implements Serializable {
    private static final long serialVersionUID = 3326618709896794144L;
    private String menuName;
    private long menuId;
    private long appId;
    private int listOrder;
    private long boardSrl;
    private boolean useGeo;
    private boolean leaf;
    /**
     * "default" is a Java keyword and cannot be a field name, so the annotation binds that JSON
     * key to isDefault.
     */
    @SerializedName(
            value = "default")
    private boolean isDefault;
    private long parentId;
    private String statusCd;
    private Date updDt;
    private Date crtDt;

    public long getAppId() {
        return appId;
    }

    public long getBoardSrl() {
        return boardSrl;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public int getListOrder() {
        return listOrder;
    }

    public long getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public long getParentId() {
        return parentId;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public Date getUpdDt() {
        return updDt;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isUseGeo() {
        return useGeo;
    }

    /**
     * Prints isDefault under the label default, matching the JSON key rather than the field name.
     */
    @Override
    public String toString() {
        return "LeaderboardMenu [menuName=" + menuName + ", menuId=" + menuId + ", appId=" + appId
                        + ", listOrder=" + listOrder + ", boardSrl=" + boardSrl + ", useGeo="
                        + useGeo + ", leaf=" + leaf + ", default=" + isDefault + ", parentId="
                        + parentId + ", statusCd=" + statusCd + "]";
    }
}
