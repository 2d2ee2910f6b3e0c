/*
 * Account row for the water fee lookup; it does not extend SelectUserCodeItem, names its code
 * userCode, and keeps qty as a String.
 */
package com.obrivio.marketing.domain;

/**
 * 水费查询的户号, qty为待缴笔数
 */
public class WaterFreeItem {
    private String userCode;
    private String address;
    private String tag;
    private String qty;
    private int isDefault;

    public String getUserCode() {
        return userCode;
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public String getQty() {
        return qty;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
