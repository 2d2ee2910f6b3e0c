/*
 * Bound account that adds an id, a tag id and a sort position to the inherited code, address, tag
 * and default flag.
 */
package com.obrivio.marketing.domain;

/**
 * 绑定的户号. sortNo在保存排序时回传给服务器
 */
public class MineAccountItem extends SelectUserCodeItem {
    private String id;
    private String tagId;
    private int sortNo;

    public String getId() {
        return id;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
