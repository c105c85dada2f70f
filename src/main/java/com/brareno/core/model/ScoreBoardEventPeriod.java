/*
 * Read-only period choice inside a score-board event, identified by periodSrl and flagged when it
 * is the default.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

public class ScoreBoardEventPeriod {

    private String periodName;

    /**
     * Maps the JSON key "default", which cannot be used as a Java field name.
     */
    @SerializedName("default")
    private boolean isDefault;

    private long periodSrl;

    public String getPeriodName() {
        return periodName;
    }

    public long getPeriodSrl() {
        return periodSrl;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "ScoreBoardEventPeriod [periodName=" + periodName + ", isDefault=" + isDefault
                + ", periodSrl=" + periodSrl + "]";
    }

}
