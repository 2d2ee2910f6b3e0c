/*
 * Data holder for one meter entry: its code, name, an image key, the last check date, and both the
 * last and the current reading. Every value is kept as a String, so comparing lastValue and
 * thisValue as numbers needs parsing by the caller. The accessors store and return values
 * unchanged.
 */
package com.obrivio.marketing.domain;

public class MeterBean {
    private String lastCheckDate;
    private String imgKey;
    private String meterCode;
    private String lastValue;
    private String thisValue;
    private String meterName;

    public String getThisValue() {
        return thisValue;
    }

    public void setThisValue(String thisValue) {
        this.thisValue = thisValue;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public String getMeterName() {
        return meterName;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }

    public String getLastCheckDate() {
        return lastCheckDate;
    }

    public void setLastCheckDate(String lastCheckDate) {
        this.lastCheckDate = lastCheckDate;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }
}
