package com.obrivio.marketing.domain;

/**
 * 预约查询的户号
 */
public class ReserveLookupItem {
    private String code;
    private String address;
    private String mobile;
    private String tag;
    private int isDefault;

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTag() {
        return tag;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
