/*
 * Compares the member with one friend. It holds both sides' ids, nicknames, profile images, ranks
 * and scores, plus a list of achievements that records each side's completion. getCompareResult
 * orders the two by rank, where a rank of 0 counts as unranked. When the ranks are equal it falls
 * back to achievement points, which getMyAchvPoint and getFrndAchvPoint total from the shared
 * achvs list.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;

import java.util.List;

public class FriendCompare {
    private long memberId = 0L;
    private String memberProfileImgUrl;
    private long friendId = 0L;
    private String friendProfileImgUrl;
    private String friendNickname;
    private String memberNickname;
    private int rankTotal;
    private int friendRank = 0;
    private long myScore = 0L;
    private int myRank = 0;
    private long friendScore = 0L;
    /**
     * Each entry carries the member's own done flag, inherited from Achievement, and the friend's
     * done flag, so one list feeds both point totals.
     */
    private List<AchievementCompare> achvs;

    public FriendCompare() {
        this.rankTotal = 0;
    }

    public List<AchievementCompare> getAchvs() {
        return achvs;
    }

    /**
     * A positive result means the member is ahead, a negative result means the friend is ahead,
     * and 0 means a tie. Example: myRank 2 and friendRank 5 gives 5 - 2 = 3, so the member leads.
     * Rank 0 is unranked and always loses to a ranked side. Equal ranks, including both 0, compare
     * achievement points, or return 0 when achvs is null.
     */
    public int getCompareResult() {
        if (myRank == friendRank) {
            if (achvs == null) {
                return 0;
            }
            // Example: if the member has done achievements worth 30 and the friend has done ones
            // worth 50, the result is -20.
            return getMyAchvPoint() - getFrndAchvPoint();
        }

        if (myRank == 0) {
            return -1;
        }

        if (friendRank == 0) {
            return 1;
        }

        return friendRank - myRank;
    }

    public long getFriendId() {
        return friendId;
    }

    public String getFriendNickname() {
        return friendNickname;
    }

    public String getFriendProfileImgUrl() {
        return friendProfileImgUrl;
    }

    public int getFriendRank() {
        return friendRank;
    }

    public long getFriendScore() {
        return friendScore;
    }

    /**
     * Adds getPoint of each achievement whose friendDoneYn is Y. It reads the nested class's
     * private field directly, which the enclosing class is allowed to do, and returns 0 when achvs
     * is null.
     */
    public int getFrndAchvPoint() {
        int point = 0;
        if (achvs != null) {
            for (AchievementCompare achv : achvs) {
                if (achv.friendDoneYn == YN.Y) {
                    point += achv.getPoint();
                }
            }
        }
        return point;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMemberNickname() {
        return memberNickname;
    }

    public String getMemberProfileImgUrl() {
        return memberProfileImgUrl;
    }

    /**
     * Same sum as getFrndAchvPoint, but it counts the achievements whose inherited getDoneYn is Y.
     */
    public int getMyAchvPoint() {
        int point = 0;
        if (achvs != null) {
            for (AchievementCompare achv : achvs) {
                if (achv.getDoneYn() == YN.Y) {
                    point += achv.getPoint();
                }
            }
        }
        return point;
    }

    public int getMyRank() {
        return myRank;
    }

    public long getMyScore() {
        return myScore;
    }

    public int getRankTotal() {
        return rankTotal;
    }

    @Override
    public String toString() {
        return "FriendCompare [memberId=" + memberId + ", memberProfileImgUrl=" + memberProfileImgUrl + ", friendRank="
               + friendRank + ", myScore=" + myScore + ", myRank=" + myRank + ", friendProfileImgUrl="
               + friendProfileImgUrl + ", friendNickname=" + friendNickname + ", friendId=" + friendId
               + ", memberNickname=" + memberNickname + ", achvs=" + achvs + ", rankTotal=" + rankTotal
               + ", friendScore=" + friendScore + "]";
    }

    /**
     * An Achievement extended with the friend's done and unlock flags, so one entry describes the
     * same achievement from both sides.
     */
    public static class AchievementCompare extends Achievement {
        private static final long serialVersionUID = 2747682475761816267L;
        private YN friendDoneYn;
        private YN friendUnlockYn;

        public YN getFriendDoneYn() {
            return friendDoneYn;
        }

        public YN getFriendUnlockYn() {
            return friendUnlockYn;
        }

        public void setFriendDoneYn(YN friendDoneYn) {
            this.friendDoneYn = friendDoneYn;
        }

        public void setFriendUnlockYn(YN friendUnlockYn) {
            this.friendUnlockYn = friendUnlockYn;
        }
    }
}
