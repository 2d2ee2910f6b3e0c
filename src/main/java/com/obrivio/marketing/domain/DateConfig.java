/*
 * Mutable picker item for one date; unlike the response beans it has setters, so it can be filled
 * in code, and the picker shows name as the row text.
 */
package com.obrivio.marketing.domain;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 预约日期选择器的一项, reservation为0表示非预约日
 */
public class DateConfig implements IPickerViewData {
    private String name;
    private int reservation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReservation() {
        return reservation;
    }

    public void setReservation(int reservation) {
        this.reservation = reservation;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
