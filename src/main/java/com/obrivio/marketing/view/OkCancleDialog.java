/*
 * Base dialog for two-button confirm screens: a subclass passes a layout that must contain
 * tv_cancel and tv_ok, and through the self-referencing type D the listener receives the concrete
 * subclass, so callers can use its own methods without casting.
 */
package com.obrivio.marketing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.obrivio.marketing.R;

/**
 * 确定/取消对话框的共同部分: 布局里的 tv_cancel 和 tv_ok 交给监听器, 对话框不自行关闭
 */
public class OkCancleDialog<D extends OkCancleDialog<D>> extends Dialog implements View.OnClickListener {

    private Listener<D> mDialogListener;

    OkCancleDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public void setmDialogListener(Listener<D> mDialogListener) {
        this.mDialogListener = mDialogListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // A listener must be set before either button is tapped, because onClick calls it without
        // a null check.
        if (v.getId() == R.id.tv_cancel) {
            mDialogListener.cancle((D) this);
        } else if (v.getId() == R.id.tv_ok) {
            mDialogListener.ok((D) this);
        }
    }

    public interface Listener<D> {
        void cancle(D dialog);

        void ok(D dialog);
    }
}
