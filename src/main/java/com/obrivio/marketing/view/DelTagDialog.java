/*
 * A confirm dialog for deleting a tag that only passes the dialog_del_tag layout to
 * OkCancleDialog.
 */
package com.obrivio.marketing.view;

import android.content.Context;

import com.obrivio.marketing.R;

/**
 * 删除标签确认对话框
 */
public class DelTagDialog extends OkCancleDialog<DelTagDialog> {

    public DelTagDialog(Context context) {
        super(context, R.layout.dialog_del_tag);
    }

    public interface DialogListener extends Listener<DelTagDialog> {
    }
}
