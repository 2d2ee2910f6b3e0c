/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service and no network. Whether push
 * is stopped is kept and read back by isPushStopped; the rest is logged in debug mode.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;
    private static boolean pushStopped;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        log("init (stand-in: no push service)");
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /**
     * sequence: the number the SDK hands back with the (here absent) result.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        log("setAlias " + sequence + ": " + alias);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
