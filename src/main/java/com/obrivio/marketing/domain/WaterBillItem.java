/*
 * Pending bill with its date, period start and end, and amount, all Strings as sent; parse the
 * dates with the documented pattern before comparing them.
 */
package com.obrivio.marketing.domain;

/**
 * 待缴账单, 日期格式为yyyy.MM.dd
 */
public class WaterBillItem {
    private String billDate;
    private String startDate;
    private String endDate;
    private String amount;

    public String getBillDate() {
        return billDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAmount() {
        return amount;
    }
}
