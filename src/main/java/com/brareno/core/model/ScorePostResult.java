/*
 * Holds the outcome of a score post: the board, the recorded score, and earlier scores keyed on
 * two levels.
 */
package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

public class ScorePostResult {

    private long boardSrl;

    /**
     * Starts empty rather than null. The getter returns this same map, so any change a caller
     * makes alters the result itself.
     */
    private Map<String, Map<String, Long>> oldScores = new HashMap<String, Map<String, Long>>();

    private long score;

    public long getBoardSrl() {
        return boardSrl;
    }

    public Map<String, Map<String, Long>> getOldScores() {
        return oldScores;
    }

    public long getScore() {
        return score;
    }

    public void setBoardSrl(long boardSrl) {
        this.boardSrl = boardSrl;
    }

    @Override
    public String toString() {
        return "ScorePostResult [score=" + score + ", oldScores=" + oldScores + "]";
    }

}
