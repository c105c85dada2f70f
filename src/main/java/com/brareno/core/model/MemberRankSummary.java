/*
 * Rank of one member by score, both among friends and among all players, each paired with the size
 * of its group, for example friendRank 3 of friendTotal 12.
 */
package com.brareno.core.model;

public class MemberRankSummary {
    private long memberId;
    private long score;
    private int friendTotal;
    private int friendRank;
    private int globalTotal;
    private int globalRank;

    public int getFriendRank() {
        return friendRank;
    }

    public int getFriendTotal() {
        return friendTotal;
    }

    public int getGlobalRank() {
        return globalRank;
    }

    public int getGlobalTotal() {
        return globalTotal;
    }

    public long getMemberId() {
        return memberId;
    }

    public long getScore() {
        return score;
    }

    /**
     * Labels its output RankSummary rather than using the class name.
     */
    @Override
    public String toString() {
        return "RankSummary [memberId=" + memberId + ", score=" + score + ", friendTotal="
                + friendTotal + ", friendRank=" + friendRank + ", globalTotal=" + globalTotal
                + ", globalRank=" + globalRank + "]";
    }
}
