package com.obrivio.marketing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.obrivio.marketing.R;

/**
 * 户号绑定成功对话框: 继续绑定(ok) 或 返回(cancle)
 */
public class CustomOkCancleDialog extends Dialog implements View.OnClickListener {

    private DialogListener mDialogListener;

    public CustomOkCancleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok_cancle);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public void setmDialogListener(DialogListener mDialogListener) {
        this.mDialogListener = mDialogListener;
    }

    @Override
    public void onClick(View v) {
        // The dialog does not close itself; the listener decides.
        if (v.getId() == R.id.tv_cancel) {
            mDialogListener.cancle(this);
        } else if (v.getId() == R.id.tv_ok) {
            mDialogListener.ok(this);
        }
    }

    public interface DialogListener {
        void cancle(CustomOkCancleDialog dialog);

        void ok(CustomOkCancleDialog dialog);
    }
}
