/*
 * Data holder for a water-use analysis of one user code and address. It holds this year's term
 * maximum and minimum, two averages as strings, a tag, a beforeYear string, an isDefault flag, and
 * two integer lists for this year and last year. Every accessor stores or returns the value as is.
 * The lists are held by reference, so changes made through a returned list show up in this object.
 */
package com.obrivio.marketing.domain;

import java.util.List;

public class WaterAnalysis {
    private String address;
    private String tag;
    /**
     * Term extremes and averages are Strings, while the yearly series are Integer lists, so
     * comparing one with the other takes parsing.
     */
    private String thisYearTermMax;
    private String thisYearTermMin;
    private String bjLastYearTermAvg;
    private String nearlyAYearTermAvg;
    /**
     * Both lists stay null until set, and nothing here keeps them the same length, so
     * index-by-index pairing needs a length check.
     */
    private List<Integer> thisYear;
    private List<Integer> lastYear;
    private String beforeYear;
    /**
     * isDefault is a plain int, so any number can be stored; nothing here limits it to 0 or 1.
     */
    private int isDefault;

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    private String userCode;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTag() {
        return tag;
    }

    public String getBeforeYear() {
        return beforeYear;
    }

    public void setBeforeYear(String beforeYear) {
        this.beforeYear = beforeYear;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getThisYearTermMax() {
        return thisYearTermMax;
    }

    public void setThisYearTermMax(String thisYearTermMax) {
        this.thisYearTermMax = thisYearTermMax;
    }

    public String getThisYearTermMin() {
        return thisYearTermMin;
    }

    public void setThisYearTermMin(String thisYearTermMin) {
        this.thisYearTermMin = thisYearTermMin;
    }

    public String getBjLastYearTermAvg() {
        return bjLastYearTermAvg;
    }

    public void setBjLastYearTermAvg(String bjLastYearTermAvg) {
        this.bjLastYearTermAvg = bjLastYearTermAvg;
    }

    public String getNearlyAYearTermAvg() {
        return nearlyAYearTermAvg;
    }

    public void setNearlyAYearTermAvg(String nearlyAYearTermAvg) {
        this.nearlyAYearTermAvg = nearlyAYearTermAvg;
    }

    public List<Integer> getThisYear() {
        return thisYear;
    }

    public void setThisYear(List<Integer> thisYear) {
        this.thisYear = thisYear;
    }

    public List<Integer> getLastYear() {
        return lastYear;
    }

    public void setLastYear(List<Integer> lastYear) {
        this.lastYear = lastYear;
    }
}
