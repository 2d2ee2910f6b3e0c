/*
 * Detects the soft keyboard opening and closing by reading the window's visible height on every
 * global layout of the decor view. Changes beyond a threshold are reported to a listener that can
 * be set at any time after construction.
 */
package com.obrivio.marketing.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘弹出/收起监听: 根据页面可见高度的变化判断
 */
public class SoftKeyBoardListener {

    private final View rootView;
    /**
     * 页面可见高度, 0 表示还未记录
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // The first layout only records the baseline height; no callback fires for it.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }
            // A change of more than 200 px counts as the keyboard opening or closing.
            if (rootViewVisibleHeight - visibleHeight > 200) {
                // Layouts before setListener is called still move the baseline but are not
                // reported.
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                // The baseline moves only when one of the two cases is taken. For example, 2000 to
                // 1200 calls keyBoardShow(800) and stores 1200, while a change of 200 or less
                // keeps the old baseline, so small shifts add up against it.
                rootViewVisibleHeight = visibleHeight;
            } else if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    public void setListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
