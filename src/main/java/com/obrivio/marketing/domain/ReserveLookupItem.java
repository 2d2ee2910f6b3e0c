/*
 * Account item that adds a mobile number to the inherited code fields.
 */
package com.obrivio.marketing.domain;

/**
 * 预约查询的户号
 */
public class ReserveLookupItem extends SelectUserCodeItem {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
