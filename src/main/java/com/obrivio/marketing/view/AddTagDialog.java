/*
 * An ok/cancel dialog with the add-tag layout that exposes the tag name the user typed.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.widget.EditText;

import com.obrivio.marketing.R;

/**
 * 添加标签对话框
 */
public class AddTagDialog extends OkCancleDialog<AddTagDialog> {

    private final EditText etTagName;

    public AddTagDialog(Context context) {
        super(context, R.layout.dialog_add_tag);
        etTagName = findViewById(R.id.et_tag_name);
    }

    /**
     * 输入的标签名称
     */
    public String getTagName() {
        // The text is returned as typed, untrimmed, and is empty if nothing was entered.
        return etTagName.getText().toString();
    }

    public interface DialogListener extends Listener<AddTagDialog> {
    }
}
