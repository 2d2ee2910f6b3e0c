/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): a one-level picker in a dialog
 * at the bottom of the screen: "取消" and "确定" above a NumberPicker that shows each item's
 * IPickerViewData.getPickerViewText(), or String.valueOf(item) for other items. "确定" calls the listener with
 * the chosen index and closes the picker.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {

    private final Dialog dialog;
    private final LinearLayout contentContainer;
    private final NumberPicker picker;
    private int selectOption;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int cancelColor, int submitColor) {
        // The picker is always shown in a Dialog here, while the library adds its view to the
        // activity's decor view unless it is set to dialog mode.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView btnCancel = button(context, "取消", cancelColor);
        TextView btnSubmit = button(context, "确定", submitColor);
        topBar.addView(btnCancel);
        // The library puts a title text between the two buttons; this stub puts an empty
        // FrameLayout there, which only fills the gap.
        topBar.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, 1, 1));
        topBar.addView(btnSubmit);
        contentContainer.addView(topBar);

        // A platform NumberPicker takes the place of the library's WheelView, so the picker looks
        // and scrolls differently from the library's.
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        contentContainer.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout root = new FrameLayout(context);
        root.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnCancel.setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> {
            listener.onOptionsSelect(picker.getValue(), 0, 0, v);
            dismiss();
        });
    }

    private static TextView button(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    public void setPicker(List<T> optionsItems) {
        int size = optionsItems == null ? 0 : optionsItems.size();
        String[] texts = new String[Math.max(size, 1)];
        texts[0] = "";
        for (int i = 0; i < size; i++) {
            T item = optionsItems.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(Math.min(selectOption, texts.length - 1));
    }

    public void setSelectOptions(int option1) {
        selectOption = option1;
        picker.setValue(option1);
    }

    /**
     * The layout that holds the picker; it sits in a FrameLayout (FrameLayout.LayoutParams).
     */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
