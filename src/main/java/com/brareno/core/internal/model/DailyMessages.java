/*
 * Groups the Message objects of one date; a Messages object holds these groups in its list, one
 * per date.
 */
package com.brareno.core.internal.model;

import java.util.Date;
import java.util.List;

public class DailyMessages {
    private Date date;
    /**
     * Can be null when no list has been set.
     */
    private List<Message> list;

    public DailyMessages() {
    }

    public Date getDate() {
        return date;
    }

    public List<Message> getList() {
        return list;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setList(List<Message> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "DailyMessages [date=" + date + ", list=" + list + "]";
    }
}
