/*
 * One reservation date with its booking flag and the time periods offered that day; each period
 * carries its own flag, so a single slot can be full on an open date.
 */
package com.obrivio.marketing.domain;

import java.util.List;

/**
 * 可预约的日期及其时段, reservation为0表示不可预约
 */
public class ReserveConfirmDate {
    private String date;
    private int reservation;
    private List<PeriodsBean> periods;

    public String getDate() {
        return date;
    }

    public int getReservation() {
        return reservation;
    }

    public List<PeriodsBean> getPeriods() {
        return periods;
    }

    /**
     * Holds the same id, start, end and reservation fields that TimeConfig exposes through setters
     * for the picker.
     */
    public static class PeriodsBean {
        private String id;
        private String startTime;
        private String endTime;
        private int reservation;

        public String getId() {
            return id;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getReservation() {
            return reservation;
        }
    }
}
