/*
 * Screen measurements in pixels, taken from the display metrics and the system's navigation bar
 * dimension.
 */
package com.obrivio.marketing.util;

import android.content.Context;
import android.content.res.Resources;

import com.obrivio.marketing.appconfig.MyApplication;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtils {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 底部导航栏高度(px), 系统没有该尺寸时为0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // The dimension is looked up by name in the android package, and getIdentifier returns 0
        // when the system does not define it.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * dp转px
     */
    public static int dip2px(float dpValue) {
        float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10dp at density 2.75
        // becomes 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
