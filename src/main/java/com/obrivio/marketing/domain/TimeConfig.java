/*
 * Picker row for a time slot, filled through its setters. The picker shows name, which is set
 * separately from startTime and endTime, so the shown text is whatever the caller builds rather
 * than the two times themselves.
 */
package com.obrivio.marketing.domain;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 预约时段选择器的一项, reservation为0表示预约已满
 */
public class TimeConfig implements IPickerViewData {
    /**
     * Carries the period id, so the chosen row still identifies its slot.
     */
    private String id;
    private String startTime;
    private String endTime;
    private int reservation;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getReservation() {
        return reservation;
    }

    public void setReservation(int reservation) {
        this.reservation = reservation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
