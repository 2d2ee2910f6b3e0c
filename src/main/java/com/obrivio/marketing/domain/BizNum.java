/*
 * Plain data holder with two integer counts and a year string, each read and written through a
 * getter and setter with no checks or derived values.
 */
package com.obrivio.marketing.domain;

public class BizNum {
    private int qtyNum;
    private int userCodeNum;
    private String lastYear;

    public int getUserCodeNum() {
        return userCodeNum;
    }

    public void setUserCodeNum(int userCodeNum) {
        this.userCodeNum = userCodeNum;
    }

    public int getQtyNum() {
        return qtyNum;
    }

    public void setQtyNum(int qtyNum) {
        this.qtyNum = qtyNum;
    }

    public String getLastYear() {
        return lastYear;
    }

    public void setLastYear(String lastYear) {
        this.lastYear = lastYear;
    }
}
