/*
 * An ok/cancel dialog that only passes the dialog_ok_cancle layout to OkCancleDialog and declares
 * a listener type for itself.
 */
package com.obrivio.marketing.view;

import android.content.Context;

import com.obrivio.marketing.R;

/**
 * 户号绑定成功对话框: 继续绑定(ok) 或 返回(cancle)
 */
public class CustomOkCancleDialog extends OkCancleDialog<CustomOkCancleDialog> {

    public CustomOkCancleDialog(Context context) {
        super(context, R.layout.dialog_ok_cancle);
    }

    public interface DialogListener extends Listener<CustomOkCancleDialog> {
    }
}
