/*
 * Stand-in for FlycoDialog (com.flyco.dialog.widget.ActionSheetDialog): a dialog built in code with an optional
 * title ("提示"), a list of items and a "取消" button that dismisses it. A click on an item goes to the
 * OnOperItemClickL given.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {

    private final String[] items;
    private boolean isTitleShow = true;
    private OnOperItemClickL onOperItemClickL;

    /**
     * animateView: the view the library animates along with the dialog; none here.
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
        // The window keeps the default Dialog placement in the centre of the screen. The library's
        // ActionSheetDialog is a bottom dialog that slides up from the foot of the screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        this.isTitleShow = isTitleShow;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = dp(14);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        if (isTitleShow) {
            TextView tvTitle = new TextView(getContext());
            tvTitle.setText("提示");
            tvTitle.setTextColor(Color.GRAY);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(padding, padding, padding, padding);
            root.addView(tvTitle);
        }

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) {
                onOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
        root.addView(listView);

        TextView tvCancel = new TextView(getContext());
        tvCancel.setText("取消");
        tvCancel.setTextColor(Color.rgb(0x05, 0x7d, 0xff));
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setPadding(padding, padding, padding, padding);
        tvCancel.setOnClickListener(v -> dismiss());
        root.addView(tvCancel);
        setContentView(root);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
