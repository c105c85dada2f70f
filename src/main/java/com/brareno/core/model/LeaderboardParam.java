/*
 * Collects query values for a leaderboard request and turns them into a key-value map with toMap.
 * Board, event and period ids start at -1, which toMap sends as the text @default instead of a
 * number. County and addr are left out of the map unless set, and app_id is always included.
 */
package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardParam {
    /**
     * Marker for an id that was never chosen.
     */
    private final long defaultVal = -1;
    private long boardSrl = defaultVal;
    private long eventSrl = defaultVal;
    private long periodSrl = defaultVal;
    private long county = defaultVal;
    private String addr = null;
    private long appId;

    /**
     * Map keys used by toMap; they are instance fields, but their values never change.
     */
    final String keyBoardSrl = "board_srl";
    final String keyEventSrl = "event_srl";
    final String keyPeriodSrl = "period_srl";
    final String keyCountySrl = "county";
    final String keyAddrSrl = "addr";
    final String keyAppId = "app_id";
    final String defaultValStr = "@default";

    private String getVal(long srl) {
        if (srl == -1) {
            return defaultValStr;
        } else {
            return Long.toString(srl);
        }
    }

    public long getBoardSrl() {
        return boardSrl;
    }

    public long getEventSrl() {
        return eventSrl;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setBoardSrl(long boardSrl) {
        this.boardSrl = boardSrl;
    }

    public void setCounty(long county) {
        this.county = county;
    }

    public void setEventSrl(long eventSrl) {
        this.eventSrl = eventSrl;
    }

    public void setPeriodSrl(long periodSrl) {
        this.periodSrl = periodSrl;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(keyBoardSrl, getVal(boardSrl));
        map.put(keyEventSrl, getVal(eventSrl));
        map.put(keyPeriodSrl, getVal(periodSrl));
        if (county > 0) {
            map.put(keyCountySrl, county);
        }

        if (addr != null) {
            map.put(keyAddrSrl, addr);
        }

        map.put(keyAppId, appId);

        return map;
    }

    @Override
    public String toString() {
        return "LeaderboardParam [defaultVal=" + defaultVal + ", boardSrl=" + boardSrl
                        + ", eventSrl=" + eventSrl + ", periodSrl=" + periodSrl + ", county="
                        + county + ", addr=" + addr + ", appId=" + appId + ", keyBoardSrl="
                        + keyBoardSrl + ", keyEventSrl=" + keyEventSrl + ", keyPeriodSrl="
                        + keyPeriodSrl + ", keyCountySrl=" + keyCountySrl + ", keyAddrSrl="
                        + keyAddrSrl + ", keyAppId=" + keyAppId + ", defaultValStr=" + defaultValStr
                        + "]";
    }

}
