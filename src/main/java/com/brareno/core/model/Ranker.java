/*
 * Member entry in a ranking list that adds a rank position and a score to the inherited member
 * data; toString appends the parent's own text.
 */
package com.brareno.core.model;

public class Ranker extends BasicMember {

    private static final long serialVersionUID = -1662856139855176311L;
    private long ranking;
    private long score;

    public long getRanking() {
        return ranking;
    }

    public long getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "Ranker [ranking=" + ranking + ", score=" + score + ", toString()="
                + super.toString() + "]";
    }

}
