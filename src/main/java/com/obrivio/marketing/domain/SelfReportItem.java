package com.obrivio.marketing.domain;

/**
 * 自助抄表的户号
 */
public class SelfReportItem {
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
