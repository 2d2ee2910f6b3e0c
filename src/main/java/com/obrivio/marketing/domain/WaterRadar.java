/*
 * Data holder for a water-use summary of one user code and address. It holds a tag, a beforeYear
 * string, a comment, an isDefault flag, and three int averages: for the last term, this term and a
 * last-year month. Accessors store and return values without checks.
 */
package com.obrivio.marketing.domain;

public class WaterRadar{
    private String address;
    private String tag;
    private String beforeYear;
    /**
     * Unlike WaterAnalysis, where the averages are Strings, these averages are whole numbers, and
     * an unset one reads as 0.
     */
    private int lastTermAvg;
    private int thisTermAvg;
    private String comment;
    private int bjLastYearMonthAvg;
    /**
     * isDefault is an int flag, and nothing here limits it to 0 or 1.
     */
    private int isDefault;
    private String userCode;

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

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

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBeforeYear() {
        return beforeYear;
    }

    public void setBeforeYear(String beforeYear) {
        this.beforeYear = beforeYear;
    }

    public int getLastTermAvg() {
        return lastTermAvg;
    }

    public void setLastTermAvg(int lastTermAvg) {
        this.lastTermAvg = lastTermAvg;
    }

    public int getThisTermAvg() {
        return thisTermAvg;
    }

    public void setThisTermAvg(int thisTermAvg) {
        this.thisTermAvg = thisTermAvg;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getBjLastYearMonthAvg() {
        return bjLastYearMonthAvg;
    }

    public void setBjLastYearMonthAvg(int bjLastYearMonthAvg) {
        this.bjLastYearMonthAvg = bjLastYearMonthAvg;
    }
}
