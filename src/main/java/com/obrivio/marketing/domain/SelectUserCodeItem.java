package com.obrivio.marketing.domain;

/**
 * 选择户号列表的一项
 */
public class SelectUserCodeItem {
    private String code;
    private String address;
    private String tag;
    private int isDefault;

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
