/*
 * Shows a single shared loading dialog and closes it, keeping the dialog and its message text in
 * static fields. show builds a new dialog only when none is showing, using the given text or else
 * the last text kept; dismissing the dialog resets that text to the default. close dismisses it
 * and drops the reference, while setCancelable and getShowing act on whatever dialog is currently
 * held.
 */
package com.obrivio.marketing.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivio.marketing.R;

public class ProgressUtil {

    /**
     * The most recent dialog; null before the first show and after close.
     */
    private static Dialog dialog;
    private static String showMsg = "加载中...";
    public static void show(Context context) {
        show(context,null);
    }

    public static void show(Context context, String loadText) {

        // 显示正在加载为框架的加载框
        if (dialog == null || !dialog.isShowing()) {// 只显示一个Dialog,多个Dialog会挡住的
            dialog = createFrameDialog(context, loadText);
            // Overrides the true set in createFrameDialog, so a touch outside never closes this
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showMsg = "加载中...";
                }
            });
            dialog.show();
        }

    }

    /**
     * 创建框架风格的加载框
     *
     * @param context  当前上下文对象
     * @param loaddingText  显示的加载文本
     * @return 返回框架风格的加载框
     */
    private static Dialog createFrameDialog(Context context, String loaddingText) {
        View view = LayoutInflater.from(context).inflate(R.layout.frame_style_dialog, null);
        LinearLayout linearLayout = view.findViewById(R.id.ll_frame_dialog);
        TextView textProgress = view.findViewById(R.id.tv_frame);

        // 加载文本信息
        if (loaddingText != null) {
            // A given text stays in showMsg, so a later show with null reuses it until the dialog
            // is dismissed.
            showMsg = loaddingText;
        }
        textProgress.setText(showMsg);

        Dialog loadDialog = new Dialog(context, R.style.CustomProgressDialog);
        loadDialog.setCancelable(false);// 点击返回键按钮是否可以关闭
        loadDialog.setCanceledOnTouchOutside(true);// 点击区域外部是否可以关闭
        loadDialog.setContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

        return loadDialog;
    }

    /**
     * Dismisses the dialog if shown and lets go of it, so it keeps no screen after closing.
     */
    public static void close(){
        if(null!=dialog&&dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Does nothing while no dialog is held, so it only takes effect after show.
     */
    public static void setCancelable(boolean flag){
        if(null!=dialog){
            dialog.setCancelable(flag);
        }
    }

    public static boolean getShowing() {
        if(null!=dialog){
          return   dialog.isShowing();
        }else{
            return false;
        }
    }
}
