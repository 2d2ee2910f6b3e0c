/*
 * A pull-to-refresh header that shows the refresh state as centered gray text. addStateText builds
 * that TextView and is also used by ClassicsFooter, and onStateChanged maps each refresh state to
 * its label.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 下拉刷新头部, 文字显示刷新状态
 */
public class ClassicsHeader extends SimpleComponent implements RefreshHeader {

    private final TextView tvState;

    public ClassicsHeader(Context context) {
        super(context, null, 0);
        tvState = addStateText(this, "下拉刷新");
    }

    /**
     * 居中显示状态文字的TextView, 头部和底部共用
     */
    static TextView addStateText(SimpleComponent component, String text) {
        TextView tvState = new TextView(component.getContext());
        tvState.setText(text);
        tvState.setTextColor(Color.parseColor("#999999"));
        tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvState.setGravity(Gravity.CENTER);
        // 20dp is converted to pixels for the top and bottom padding, for example 60px at density
        // 3; this padding plus the text sets the component's height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                component.getResources().getDisplayMetrics());
        tvState.setPadding(0, padding, 0, padding);
        // RelativeLayout parameters are used because SimpleComponent is a RelativeLayout: full
        // width, text height.
        component.addView(tvState, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return tvState;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // RefreshFinish shows the done text until the layout returns to None, which resets it to
        // the idle label.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                tvState.setText("下拉刷新");
                break;
            case ReleaseToRefresh:
                tvState.setText("释放刷新");
                break;
            case RefreshReleased:
            case Refreshing:
                tvState.setText("正在刷新");
                break;
            case RefreshFinish:
                tvState.setText("刷新完成");
                break;
            // States outside the refresh cycle, such as the load-more states, keep the current
            // text.
            default:
                break;
        }
    }
}
