/*
 * Builds four equal-width text tabs in code and keeps at most one highlighted. Tab clicks and
 * outside callers both go through setSelectedState, which recolors every tab and then notifies the
 * listener.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页底部导航栏: 0 首页, 1 水费, 2 地图, 3 我的
 */
public class BottomBar extends LinearLayout {

    private static final String[] TAB_NAMES = {"首页", "水费", "地图", "我的"};
    /**
     * Holds one TextView per name, filled by the constructor in TAB_NAMES order.
     */
    private final TextView[] tabs = new TextView[TAB_NAMES.length];
    private OnItemChangedListener onItemChangedListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(Color.parseColor("#999999"));
            // A final copy of the loop index for the lambda, so a click on tab i selects i.
            int index = i;
            tab.setOnClickListener(v -> setSelectedState(index));
            // Width 0 with weight 1 splits the bar's width evenly among the four tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tab;
        }
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    /**
     * 选中第index个tab, 并通知监听
     */
    public void setSelectedState(int index) {
        // An index outside 0 to 3 deselects every tab but still reaches the listener.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(Color.parseColor(i == index ? "#2C8EFF" : "#999999"));
        }
        // The listener fires even when the tab was already selected, and clicks made before a
        // listener is set go unreported.
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged(index);
        }
    }

    public interface OnItemChangedListener {
        void onItemChanged(int index);
    }
}
