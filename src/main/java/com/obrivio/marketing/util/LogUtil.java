/*
 * Thin wrappers over android.util.Log at the error and info levels.
 */
package com.obrivio.marketing.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Info messages go under the fixed tag LogUtil.
     */
    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
