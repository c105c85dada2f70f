/*
 * Read-only description of a score-board event with its start and end dates, an expiry flag and
 * the periods it offers. It has no setters, so values arrive only through field-level
 * deserialization.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ScoreBoardEvent {

    private String eventName;

    /**
     * May be null when the source has no periods; getPeriod returns this same list reference.
     */
    private List<ScoreBoardEventPeriod> period;

    /**
     * "default" is a Java keyword and cannot be a field name, so Gson maps that JSON key onto
     * isDefault.
     */
    @SerializedName("default")
    private boolean isDefault;

    private long evenrSrl;

    private Date startDate;

    private Date endDate;

    private boolean expired;

    public Date getEndDate() {
        return endDate;
    }

    public long getEvenrSrl() {
        return evenrSrl;
    }

    public String getEventName() {
        return eventName;
    }

    public List<ScoreBoardEventPeriod> getPeriod() {
        return period;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isExpired() {
        return expired;
    }

    @Override
    public String toString() {
        return "ScoreBoardEvent [eventName=" + eventName + ", expired=" + expired + ", period="
                + period + ", isDefault=" + isDefault + ", evenrSrl=" + evenrSrl + ", startDate="
                + startDate + ", endDate=" + endDate + "]";
    }

}
