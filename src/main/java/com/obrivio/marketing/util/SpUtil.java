/*
 * Wraps the app's default shared preferences with typed static getters, setters and removers keyed
 * by string. The preferences object is fetched on first use and then shared by every call, and
 * each write commits synchronously. Missing keys read as 0, 0L, 0f, false or the empty string.
 */
package com.obrivio.marketing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrivio.marketing.appconfig.MyApplication;

public class SpUtil {

    // 获得SharedPreferences对象
    private static SharedPreferences sp;

    //初始化sp
    private static void init(Context context) {
        if (null==sp){
            // The context argument is ignored in favour of the application context, so every
            // caller reaches the same preferences.
            sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        }
    }

    // 方法：保存int类型的数值
    public static void setSharedIntData(Context context, String key, int data) {
        if (null==sp){init(context);}
        // commit blocks the calling thread until the write is stored, unlike apply.
        sp.edit().putInt(key, data).commit();
    }

    // 方法：读取int类型的数值
    public static int getSharedIntData(Context context, String key) {
        if (null==sp){init(context);}
        // A key never set returns 0, so a stored 0 and an unset key look alike; NewUserUtil
        // depends on that.
        return sp.getInt(key, 0);
    }

    // 方法：保存long类型的数值
    public static void setSharedlongData(Context context, String key, long data) {
        if (null==sp){init(context);}
        sp.edit().putLong(key, data).commit();
    }
    // 方法：读取long类型的数值
    public static long getSharedlongData(Context context, String key) {
        if (null==sp){init(context);}
        return sp.getLong(key, 0);
    }
    // 方法：保存float类型的数值
    public static void setSharedFloatData(Context context, String key, float data) {
        if (null==sp){init(context);}
        sp.edit().putFloat(key, data).commit();
    }
    // 方法：读取float类型的数值
    public static Float getSharedFloatData(Context context, String key) {
        if (null==sp){init(context);}
        // The primitive float is boxed into the Float return type.
        return sp.getFloat(key, 0);
    }
    // 方法：保存Boolean类型的数值
    public static void setSharedBooleanData(Context context, String key,
                                            boolean data) {
        if (null==sp){init(context);}
        sp.edit().putBoolean(key, data).commit();
    }
    // 方法：读取Boolean类型的数值
    public static Boolean getSharedBooleanData(Context context, String key) {
        if (null==sp){init(context);}
        return sp.getBoolean(key, false);
    }
    // 方法：保存Sting类型的数值
    public static void setSharedStringData(Context context, String key,
                                           String data) {
        if (null==sp){init(context);}
        sp.edit().putString(key, data).commit();
    }
    // 方法：读取Sting类型的数值
    public static String getSharedStringData(Context context, String key) {
        if (null==sp){init(context);}
        return sp.getString(key, "");
    }
    // 方法：移除一个Sting类型的数值
    public static void removeSharedStringData(Context context, String key) {
        if (null==sp){init(context);}
        // remove drops the key whatever type it holds, so all three remove methods behave
        // identically.
        sp.edit().remove(key).commit();
    }
    // 方法：移除一个int类型的数值
    public static void removeSharedIntData(Context context, String key) {
        if (null==sp){init(context);}
        sp.edit().remove(key).commit();
    }
    // 方法：移除一个Boolean类型的数值
    public static void removeShareBooleanData(Context context, String key) {
        if (null==sp){init(context);}
        sp.edit().remove(key).commit();
    }

    // 方法：移除全部数值
    public static void removeAllDatas(Context context) {
        if (null==sp){init(context);}
        // Clears every key, including secret_key and imgNum read elsewhere.
        sp.edit().clear().commit();
    }

}
