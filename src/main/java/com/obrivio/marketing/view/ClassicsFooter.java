/*
 * A load-more footer for SmartRefreshLayout that shows its state as text in a TextView built by
 * ClassicsHeader.addStateText. setNoMoreData records the flag that onStateChanged checks before it
 * changes the text.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 上拉加载底部, 文字显示加载状态
 */
public class ClassicsFooter extends SimpleComponent implements RefreshFooter {

    private final TextView tvState;
    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        super(context, null, 0);
        // The super call passes null attributes and style 0, as for a view created in code.
        tvState = ClassicsHeader.addStateText(this, "上拉加载更多");
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        tvState.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        // Returning true tells the refresh layout that this footer shows the no-more-data state
        // itself.
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Once there is no more data the text stays until setNoMoreData(false).
        if (noMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
            case ReleaseToLoad:
                tvState.setText("上拉加载更多");
                break;
            case LoadReleased:
            case Loading:
                tvState.setText("正在加载");
                break;
            // Other states, such as a finished load, leave the text as it was.
            default:
                break;
        }
    }
}
