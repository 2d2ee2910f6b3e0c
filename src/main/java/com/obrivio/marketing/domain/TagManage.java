/*
 * Tag with an id and a name; only the name can be set, so a renamed tag keeps its id.
 */
package com.obrivio.marketing.domain;

/**
 * 标签管理的一项
 */
public class TagManage {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
