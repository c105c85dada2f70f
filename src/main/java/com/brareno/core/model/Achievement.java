/*
 * Holds one achievement as shown for an app: points, title, text, image, list order and dates,
 * plus flags for locked and done. The three-valued Status is never stored. The constructor turns
 * it into doneYn and lockYn through setStatus, and getStatus rebuilds it from the same two flags,
 * with done taking priority over lock.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;

public class Achievement implements Serializable {
    private static final long serialVersionUID = -8193917908637853043L;

    /**
     * Each state is derived from doneYn and lockYn; none of them is kept as a field of its own.
     */
    public static enum Status {
        LOCK, UNLOCK, DONE,
    };

    private long achievementId;
    private int point;
    private String desc;
    private String title;
    private YN lockYn; // Y,N
    private long appId;
    private YN doneYn; // Y,N
    private int listOrder;
    /**
     * Neither setStatus nor getStatus reads or writes this flag; the status comes only from doneYn
     * and lockYn.
     */
    private YN unlockYn; // Y, N
    private Date unlockDt;
    private Date doneDt;
    private String imgUrl;
    private Date crtDt;
    private Date updDt;
    private YN disableYn;

    public Achievement() {
    }

    /**
     * Sets only the ids and the two status flags; text, points, order and dates stay null or zero.
     */
    public Achievement(long achievementId, long appId, Status status) {
        this.achievementId = achievementId;
        this.appId = appId;
        setStatus(status);
    }

    /**
     * Maps each state to a flag pair: LOCK gives doneYn N and lockYn Y, UNLOCK gives both N, and
     * DONE gives doneYn Y and lockYn N. A null status throws NullPointerException at the switch.
     */
    @SuppressWarnings("incomplete-switch")
    private void setStatus(Status status) {
        switch (status) {
            case LOCK:
                doneYn = YN.N;
                lockYn = YN.Y;
                break;

            case UNLOCK:
                doneYn = YN.N;
                lockYn = YN.N;
                break;

            case DONE:
                doneYn = YN.Y;
                lockYn = YN.N;
                break;
        }
    }

    public long getAchievementId() {
        return achievementId;
    }

    public long getAppId() {
        return appId;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public String getDesc() {
        return desc;
    }

    public YN getDisableYn() {
        return disableYn;
    }

    public Date getDoneDt() {
        return doneDt;
    }

    public YN getDoneYn() {
        return doneYn;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getListOrder() {
        return listOrder;
    }

    public YN getLockYn() {
        return lockYn;
    }

    public int getPoint() {
        return point;
    }

    /**
     * Reads the flags back in priority order: doneYn Y wins, then lockYn Y, else UNLOCK. So doneYn
     * Y with lockYn Y still reports DONE, and an object from the no-arg constructor, with both
     * flags null, reports UNLOCK.
     */
    public Status getStatus() {
        Status status = Status.UNLOCK;
        if (doneYn == YN.Y) {
            status = Status.DONE;
        } else if (lockYn == YN.Y) {
            status = Status.LOCK;
        }
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Date getUnlockDt() {
        return unlockDt;
    }

    public YN getUnlockYn() {
        return unlockYn;
    }

    public Date getUpdDt() {
        return updDt;
    }

    @Override
    public String toString() {
        return "Achievement [achievementId=" + achievementId + ", point=" + point + ", desc=" + desc
                + ", title=" + title + ", lockYn=" + lockYn + ", appId=" + appId + ", doneYn="
                + doneYn + ", listOrder=" + listOrder + ", unlockYn=" + unlockYn + ", unlockDt="
                + unlockDt + ", doneDt=" + doneDt + ", imgUrl=" + imgUrl + "]";
    }
}
