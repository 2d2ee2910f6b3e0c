/*
 * Reads the device brand, model and OS version from Build, and makes random identifiers.
 */
package com.obrivio.marketing.util;

import android.os.Build;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息
 */
public class SystemUtil {

    /**
     * 手机品牌, 大写 (如 HUAWEI、HONOR、XIAOMI)
     */
    public static String getDeviceBrand() {
        // Locale.ROOT keeps the upper-casing independent of the device language, so comparisons
        // with HUAWEI or XIAOMI hold under any locale.
        return Build.BRAND.toUpperCase(Locale.ROOT);
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 随机的设备标识(推送别名), 32位不带横线
     */
    public static String getUUID() {
        // A UUID string has 36 characters; removing its four hyphens leaves 32 hex characters, and
        // each call gives a new value.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
