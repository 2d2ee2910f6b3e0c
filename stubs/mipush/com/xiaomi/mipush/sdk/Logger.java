/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.Logger): takes the app's LoggerInterface; the
 * stand-in SDK's few log lines go there.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
        logger.setTag("MiPush");
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
