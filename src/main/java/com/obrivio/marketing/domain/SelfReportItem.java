/*
 * Adds a mobile number to the inherited account fields.
 */
package com.obrivio.marketing.domain;

/**
 * 自助抄表的户号
 */
public class SelfReportItem extends SelectUserCodeItem {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
