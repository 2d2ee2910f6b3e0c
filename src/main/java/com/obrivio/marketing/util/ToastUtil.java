/*
 * Shows short or timed toasts from any thread, posting to the main looper when called from another
 * thread.
 */
package com.obrivio.marketing.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obrivio.marketing.appconfig.MyApplication;

/**
 * Toast工具, 使用Application的Context, 可在子线程调用
 */
public class ToastUtil {

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg, int duration) {
        // On the main thread the toast shows at once. Otherwise a main-looper Handler shows it
        // later, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context is used so that no Activity is kept alive by the toast.
            Toast.makeText(MyApplication.getAppContext(), msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(MyApplication.getAppContext(), msg, duration).show());
        }
    }
}
