/*
 * Repair dictionary parsed from one response: a list of content names and a list of area names,
 * each item carrying the same single name field as the RepairContent and RepairArea picker items.
 */
package com.obrivio.marketing.domain;

import java.util.List;

/**
 * 报修的内容和区域字典
 */
public class RepairDict {
    private List<ContentsBean> contents;
    private List<AreasBean> areas;

    public List<ContentsBean> getContents() {
        return contents;
    }

    public List<AreasBean> getAreas() {
        return areas;
    }

    public static class ContentsBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class AreasBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
