/*
 * Per-user message settings: a userId plus four integer switches for other notices, yearly bill
 * notices, payment reminders and payment success reminders. The accessors store values as given,
 * so no range is enforced on the switches, and a switch that is never set reads as 0.
 */
package com.obrivio.marketing.domain;

public class MsgSet {
    private int otherNotice;
    private int yearsBillNotice;
    private int payRemind;
    private String userId;
    private int paySuccessRemind;

    public int getOtherNotice() {
        return otherNotice;
    }

    public void setOtherNotice(int otherNotice) {
        this.otherNotice = otherNotice;
    }

    public int getYearsBillNotice() {
        return yearsBillNotice;
    }

    public void setYearsBillNotice(int yearsBillNotice) {
        this.yearsBillNotice = yearsBillNotice;
    }

    public int getPayRemind() {
        return payRemind;
    }

    public void setPayRemind(int payRemind) {
        this.payRemind = payRemind;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPaySuccessRemind() {
        return paySuccessRemind;
    }

    public void setPaySuccessRemind(int paySuccessRemind) {
        this.paySuccessRemind = paySuccessRemind;
    }
}
