package com.obrivio.marketing.domain;

/**
 * 绑定的户号. sortNo在保存排序时回传给服务器
 */
public class MineAccountItem {
    private String id;
    private String code;
    private String address;
    private String tag;
    private String tagId;
    private int isDefault;
    private int sortNo;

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

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
