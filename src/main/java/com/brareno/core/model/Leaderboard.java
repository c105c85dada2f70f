/*
 * Leaderboard description read from JSON with Gson: name, image, board id, geo flag, its
 * scoreboard events and related family boards. getActiveEvent picks the event to show from the
 * events list.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Leaderboard {
    private String name;
    /**
     * "default" is a Java keyword, so the JSON key of that name is mapped to isDefault through
     * this annotation.
     */
    @SerializedName(
            value = "default")
    private boolean isDefault;
    private String imgUrl;
    private long boardSrl;
    private List<ScoreBoardEvent> events;
    /**
     * Stays YN.N whenever nothing assigns this field.
     */
    private YN useGeoYn = YN.N;
    private List<FamilyBoard> families;

    /**
     * Returns the first event, in list order, whose name is non-empty, so names [null, "",
     * "Spring"] give the third event. Returns null when events is null, is empty or holds no named
     * event.
     */
    public ScoreBoardEvent getActiveEvent() {
        if (events != null) {
            for (ScoreBoardEvent event : events) {
                if (event.getEventName() != null && event.getEventName().length() > 0) {
                    return event;
                }
            }
        }
        return null;
    }

    public long getBoardSrl() {
        return boardSrl;
    }

    public List<ScoreBoardEvent> getEvents() {
        return events;
    }

    public List<FamilyBoard> getFamilies() {
        return families;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public YN getUseGeoYn() {
        return useGeoYn;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "Leaderboard [name=" + name + ", isDefault=" + isDefault + ", imgUrl=" + imgUrl
                        + ", boardSrl=" + boardSrl + ", events=" + events + ", useGeoYn=" + useGeoYn
                        + ", families=" + families + "]";
    }

    /**
     * Id and name of a related board, as listed in families.
     */
    public static class FamilyBoard {
        private long boardSrl;
        private String boardName;

        public String getBoardName() {
            return boardName;
        }

        public long getBoardSrl() {
            return boardSrl;
        }
    }
}
