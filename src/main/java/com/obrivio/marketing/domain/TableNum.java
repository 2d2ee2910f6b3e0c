/*
 * Pairs a meter code with an image key through plain accessors. It carries the same two fields as
 * MeterBean, without the readings or dates.
 */
package com.obrivio.marketing.domain;

public class TableNum {
    private String imgKey;
    private String meterCode;

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }
}
