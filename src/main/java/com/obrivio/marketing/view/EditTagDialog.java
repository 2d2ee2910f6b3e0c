package com.obrivio.marketing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.obrivio.marketing.R;

/**
 * 编辑标签对话框
 */
public class EditTagDialog extends Dialog implements View.OnClickListener {

    private final EditText etTagName;
    private DialogListener mDialogListener;

    public EditTagDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_tag);
        etTagName = findViewById(R.id.et_tag_name);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public void setmDialogListener(DialogListener mDialogListener) {
        this.mDialogListener = mDialogListener;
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
        etTagName.setText(name);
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
        void cancle(EditTagDialog dialog);

        void ok(EditTagDialog dialog);
    }
}
