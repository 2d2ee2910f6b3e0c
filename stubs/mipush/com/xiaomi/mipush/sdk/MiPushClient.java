/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient): no push service and no network. The
 * aliases set are kept and read back by getAllAlias; the rest goes to the Logger.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {

    private static final List<String> aliases = new ArrayList<>();

    public static void registerPush(Context context, String appID, String appKey) {
        Logger.log("registerPush " + appID + " (stand-in: no push service)");
    }

    /**
     * category: not used for aliases (the app passes null).
     */
    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static void enablePush(Context context) {
        Logger.log("enablePush");
    }

    public static void disablePush(Context context) {
        Logger.log("disablePush");
    }
}
