/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service and no network; the calls are
 * logged in debug mode.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        log("init (stand-in: no push service)");
    }

    public static void resumePush(Context context) {
        log("resumePush");
    }

    public static void stopPush(Context context) {
        log("stopPush");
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
