/*
 * An ok/cancel dialog with the edit-tag layout that can be prefilled with a name and returns the
 * edited text.
 */
package com.obrivio.marketing.view;

import android.content.Context;
import android.widget.EditText;

import com.obrivio.marketing.R;

/**
 * 编辑标签对话框
 */
public class EditTagDialog extends OkCancleDialog<EditTagDialog> {

    private final EditText etTagName;

    public EditTagDialog(Context context) {
        super(context, R.layout.dialog_edit_tag);
        etTagName = findViewById(R.id.et_tag_name);
    }

    /**
     * 输入的标签名称
     */
    public String getTagName() {
        return etTagName.getText().toString();
    }

    /**
     * 填入原标签名称
     */
    public void setName(String name) {
        // Fills in the current name; after editing, getTagName reads it back untrimmed.
        etTagName.setText(name);
    }

    public interface DialogListener extends Listener<EditTagDialog> {
    }
}
