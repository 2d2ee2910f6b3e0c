/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient): no push service and no network; the
 * calls go to the Logger.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appID, String appKey) {
        Logger.log("registerPush " + appID + " (stand-in: no push service)");
    }

    /**
     * category: not used for aliases (the app passes null).
     */
    public static void setAlias(Context context, String alias, String category) {
        Logger.log("setAlias " + alias);
    }

    public static void enablePush(Context context) {
        Logger.log("enablePush");
    }

    public static void disablePush(Context context) {
        Logger.log("disablePush");
    }
}
