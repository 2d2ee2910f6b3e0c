/*
 * Base account item with code, address, tag and default flag; only tag has a setter, so an account
 * can be relabelled after its tag changes.
 */
package com.obrivio.marketing.domain;

/**
 * 选择户号列表的一项; 其它户号列表的项在此之上加各自的字段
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

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
