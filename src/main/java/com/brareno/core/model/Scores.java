/*
 * One page of a leaderboard query result. It holds the ranked entries and the board, the period,
 * event and county filters, and the separate myRanking and myScore values. Every field is
 * read-only through getters.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

public class Scores {

    /**
     * The JSON key "list" holds the ranked entries and is bound to rankers here.
     */
    @SerializedName("list")
    private PagingList<Ranker> rankers;

    private Leaderboard board;

    private String unit;

    private long periodSrl;

    private long boardSrl;

    private long county;

    private long eventSrl;

    private String countyName;

    private long myRanking;

    private long myScore;

    public Leaderboard getBoard() {
        return board;
    }

    public long getBoardSrl() {
        return boardSrl;
    }

    public long getCounty() {
        return county;
    }

    public String getCountyName() {
        return countyName;
    }

    public long getEventSrl() {
        return eventSrl;
    }

    public long getMyRanking() {
        return myRanking;
    }

    public long getMyScore() {
        return myScore;
    }

    public long getPeriodSrl() {
        return periodSrl;
    }

    public PagingList<Ranker> getRankers() {
        return rankers;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, so a large page of rankers yields a
        // long string.
        return "Scores [rankers=" + rankers + ", board=" + board + ", county=" + county
                + ", countyName=" + countyName + ", periodSrl=" + periodSrl + ", eventSrl="
                + eventSrl + ", boardSrl=" + boardSrl + ", myRanking=" + myRanking + ", myScore="
                + myScore + ", unit=" + unit + "]";
    }

}
