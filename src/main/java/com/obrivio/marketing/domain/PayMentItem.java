/*
 * Payment record parsed from the response; every field, amount included, stays a String, so it is
 * shown as sent and must be parsed before any arithmetic.
 */
package com.obrivio.marketing.domain;

/**
 * 缴费记录, date格式为yyyy.MM.dd
 */
public class PayMentItem {
    private String billDate;
    private String settleAccountsType;
    private String amount;
    private String institution;
    private String type;
    private String date;

    public String getBillDate() {
        return billDate;
    }

    public String getSettleAccountsType() {
        return settleAccountsType;
    }

    public String getAmount() {
        return amount;
    }

    public String getInstitution() {
        return institution;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
