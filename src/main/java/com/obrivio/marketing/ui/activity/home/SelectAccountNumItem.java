package com.obrivio.marketing.ui.activity.home;

/**
 * 用水页的户号. select: 1 选中, 2 未选中
 */
public class SelectAccountNumItem {
    public int select;

    private String id;
    private String code;
    private String address;
    private String tag;
    private String tagId;
    private int isDefault;

    public String getId() {
        return id;
    }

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

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
