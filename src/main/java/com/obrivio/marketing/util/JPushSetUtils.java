/*
 * Sets the JPush alias and numbers each request.
 */
package com.obrivio.marketing.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送设置别名
 */
public class JPushSetUtils {

    /**
     * 每次设置别名的请求序号
     */
    private static int sequence = 1;

    public static void setAlias(String alias, Context context) {
        // The post-increment sends 1 on the first call and 2 on the next, so each request has its
        // own number.
        JPushInterface.setAlias(context, sequence++, alias);
    }
}
