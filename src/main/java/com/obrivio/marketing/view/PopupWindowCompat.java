/*
 * A PopupWindow subclass that only forwards the context; content, size and showing are left to
 * PopupWindow's own methods.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 弹窗, 使用PopupWindow自身的设置和显示方法
 */
public class PopupWindowCompat extends PopupWindow {

    public PopupWindowCompat(Context context) {
        super(context);
    }
}
