/*
 * Achievement totals for one member: points and count earned, set against the total points and
 * count available. MemberAppInfo holds one of these, and its values are exposed only through
 * getters.
 */
package com.brareno.core.model;

public class MemberAchvSummary {
    private long memberId;
    private long earnedPoint;
    private long achievedCount;
    private long totalPoint;
    private long totalCount;

    public long getAchievedCount() {
        return achievedCount;
    }

    public long getEarnedPoint() {
        return earnedPoint;
    }

    public long getMemberId() {
        return memberId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalPoint() {
        return totalPoint;
    }

    @Override
    public String toString() {
        return "MemberAchvSummary [memberId=" + memberId + ", earnedPoint=" + earnedPoint
                        + ", achievedCount=" + achievedCount + ", totalPoint=" + totalPoint
                        + ", totalCount=" + totalCount + "]";
    }
}
