/*
 * Wraps a PopupWindow whose layout, size, focus and outside-tap behavior come from a Builder.
 * builder() hands the Builder to the private constructor, which at once inflates the content and
 * creates the window; showAtLocation then displays it, getItemView finds views in the content, and
 * dismiss closes it. setContentView must be called before builder(), because the constructor
 * inflates that id.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 自定义PopupWindow, 通过Builder设置布局、宽高、焦点和点击外部消失
 */
public class CustomPopupWindow {

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final View contentView;

    private CustomPopupWindow(Builder builder) {
        mContext = builder.context;
        // The content is inflated without a parent, so its root layout parameters are dropped, and
        // the size comes only from the Builder.
        contentView = LayoutInflater.from(mContext).inflate(builder.contentViewId, null);
        // The fourth argument is the focus flag. A width or height whose setter was never called
        // stays 0.
        mPopupWindow = new PopupWindow(contentView, builder.width, builder.height, builder.fouse);
        mPopupWindow.setOutsideTouchable(builder.outsideCancel);
        // A background is needed for outside taps and the back key to dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示popupWindow
     *
     * @param rootViewId 所在页面的布局id, 只用来取得窗口
     */
    public CustomPopupWindow showAtLocation(int rootViewId, int gravity, int x, int y) {
        // The inflated layout has no window token; the popup then takes the activity's window.
        View rootView = LayoutInflater.from(mContext).inflate(rootViewId, null);
        mPopupWindow.showAtLocation(rootView, gravity, x, y);
        return this;
    }

    /**
     * 根据id获取布局中的view
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getItemView(int viewId) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (T) contentView.findViewById(viewId);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private int contentViewId;
        private int width;
        private int height;
        private boolean fouse;
        private boolean outsideCancel;

        /**
         * @param context 需为Activity, popupWindow显示在它的窗口上
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public Builder setwidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setheight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFouse(boolean fouse) {
            this.fouse = fouse;
            return this;
        }

        public Builder setOutSideCancel(boolean outsideCancel) {
            this.outsideCancel = outsideCancel;
            return this;
        }

        public CustomPopupWindow builder() {
            return new CustomPopupWindow(this);
        }
    }
}
