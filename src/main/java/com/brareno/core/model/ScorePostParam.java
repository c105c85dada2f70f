/*
 * Immutable request for posting a score to a board; toMap turns it into a key-value map.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScorePostParam implements Serializable {

    private static final long serialVersionUID = -6260994050949221131L;

    public final long boardSrl;

    public final long score;

    public final long county;

    public ScorePostParam(long boardSrl, long score) {
        this.boardSrl = boardSrl;
        this.score = score;
        // -1 marks that no county was given, and toMap then leaves it out.
        this.county = -1;
    }

    public ScorePostParam(long boardSrl, long score, long county) {
        this.boardSrl = boardSrl;
        this.score = score;
        this.county = county;
    }

    public Map<String, Object> toMap() {

        Map<String, Object> maps = new HashMap<String, Object>();

        maps.put("board_srl", boardSrl);
        maps.put("score", score);

        // Zero counts as a real county. For example, new ScorePostParam(7, 1200) gives
        // {board_srl=7, score=1200} with no county key.
        if (county >= 0) {
            maps.put("county", county);
        }

        return maps;

    }
}
