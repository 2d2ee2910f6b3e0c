/*
 * A prompt with three clickable texts: view agreement, disagree and agree. onClick maps each view
 * id to one DialogListener callback and passes the dialog along, but never dismisses it itself.
 */
package com.obrivio.marketing.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrivio.marketing.R;

/**
 * 用户协议提示对话框: 查看协议、不同意、同意
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private DialogListener mDialogListener;

    public AgreementDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        TextView tvAgreement = findViewById(R.id.tv_agreement);
        // setFlags replaces all paint flags, which is why anti-aliasing is turned back on in the
        // next line.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvAgreement.getPaint().setAntiAlias(true);
        tvAgreement.setOnClickListener(this);
        findViewById(R.id.tv_disagree).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    public void setDialogListener(DialogListener mDialogListener) {
        this.mDialogListener = mDialogListener;
    }

    @Override
    public void onClick(View v) {
        // setDialogListener must be called before the dialog can be clicked; a click with no
        // listener throws a NullPointerException.
        int id = v.getId();
        if (id == R.id.tv_agreement) {
            mDialogListener.agreement(this);
        } else if (id == R.id.tv_disagree) {
            mDialogListener.cancel(this);
        } else if (id == R.id.tv_agree) {
            mDialogListener.agree(this);
        }
    }

    public interface DialogListener {
        // 查看协议
        void agreement(AgreementDialog dialog);

        // 不同意
        void cancel(AgreementDialog dialog);

        // 同意
        void agree(AgreementDialog dialog);
    }
}
