/*
 * Reports whether the device has an active network marked available, asking the system
 * connectivity service through the application context.
 */
package com.obrivio.marketing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {

            return false;

        } else { // 获取网络状态：NetworkInfo 对象

             NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // No active network gives null, which counts as unavailable.
            return networkInfo != null && networkInfo.isAvailable();

        }

    }
}
