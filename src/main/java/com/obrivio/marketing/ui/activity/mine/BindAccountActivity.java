/*
 * Binds a 9-character user code to the account: tags are reloaded on every resume, the code's
 * address is looked up on the server and confirmed by the user, the SMS code is sent only after a
 * passed captcha, and the bind is posted after a bindability check. Clicks in onClick start RxHttp
 * chains. Their callbacks are tied to the activity through RxLife.toMain and pass results on
 * through the fields bindAddress, tagId and time. MyHandler turns delayed messages into the resend
 * countdown and the request sent after the captcha. The bind button stays disabled while a bind is
 * in flight and is re-enabled on failure or when the form is reset.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.reflect.TypeToken;
import com.luozm.captcha.Captcha;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.AccountTag;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.EventBusUtils;
import com.obrivio.marketing.util.LogUtil;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.CustomOkCancleDialog;
import com.obrivio.marketing.view.PopupWindowCompat;
import com.obrivio.marketing.view.SoftKeyBoardListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * The activity is its own click listener, so every view registered in initId goes through the
 * single onClick switch.
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener {
    private ToggleButton toggleButton;
    private TextView tvAddress, tvTag, tvBind;
    private EditText etUserCode, etMobile, etCode;
    private TextView tvCheckCode;
    /**
     * Counts failed captcha attempts. onFailed takes it modulo the image list size to pick the
     * next background.
     */
    private int imgIndex;
    /**
     * Built on the first captcha request and reused afterwards.
     */
    private List<Integer> captchaImgList = null;
    /**
     * A new popup replaces this on each captcha request, and POPUP_DISMISS dismisses whichever one
     * is current.
     */
    private PopupWindowCompat popupWindow;
    /**
     * The user code as it stood the last time the keyboard closed. A change against it invalidates
     * the confirmed address.
     */
    private String beforeUserCode;
    private MyHandler handler;
    private OptionsPickerView<AccountTag> pvOptions;
    private List<AccountTag> accountTagList;

    @Override
    public void initView() {
        // The spinner opened here is closed by the doFinally of the tag request that initData
        // starts.
        ProgressUtil.show(this);
        handler = new MyHandler(this);
        initId();
    }

    private void initId() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        RelativeLayout rlTag = findViewById(R.id.rl_tag);
        tvCheckCode = findViewById(R.id.tv_check_code);
        etUserCode = findViewById(R.id.et_user_code);
        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        tvAddress = findViewById(R.id.tv_address);
        tvTag = findViewById(R.id.tv_tag);
        tvBind = findViewById(R.id.tv_bind);
        toggleButton = findViewById(R.id.toggle_button);
        TextView tvTagManage = findViewById(R.id.tv_tag_manage);

        tvTitle.setText(R.string.text_title_bind_account);
        ivBack.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvCheckCode.setOnClickListener(this);
        rlTag.setOnClickListener(this);
        tvBind.setOnClickListener(this);
        tvTagManage.setOnClickListener(this);
        // Prefills the stored login mobile. showCaptchaDialog later requires the typed number to
        // match it.
        String mobile = SpUtil.getSharedStringData(this, "user_mobile");
        if (!TextUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
        }
        tvCheckCode.setText(R.string.text_get_check_code);
        // Measuring with UNSPECIFIED specs gives the natural width of the get-code text. Fixing
        // that width keeps the view from resizing when the countdown text replaces it.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tvCheckCode.measure(w, h);
        int width = tvCheckCode.getMeasuredWidth();
        tvCheckCode.setWidth(width);
        tvCheckCode.setVisibility(View.VISIBLE);
        initEtUserCodeFocus();
        initSoftKeyBoardListener();
    }

    /**
     * Set by the focus listener below; the focus state of the user-code field.
     */
    private boolean etUserCodeHasFocus;

    private void initEtUserCodeFocus() {
        etUserCode.setOnFocusChangeListener((v, hasFocus) -> {
            etUserCodeHasFocus = hasFocus;
        });
    }

    private void initSoftKeyBoardListener() {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                String currentUserCode = etUserCode.getText().toString();
                // The first hide with a non-empty code only records a baseline. A later hide with
                // a different code clears the address and re-enables tvAddress, so the new code's
                // address must be looked up and confirmed again.
                if (TextUtils.isEmpty(beforeUserCode)) {
                    beforeUserCode = currentUserCode;
                } else {
                    if (!beforeUserCode.equals(currentUserCode)) {
                        beforeUserCode = etUserCode.getText().toString();
                        tvAddress.setEnabled(true);
                        tvAddress.setText("");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so tags edited in TagManageActivity are reloaded. initTag then
        // rebuilds the picker and resets the selection to the first tag.
        initData();
    }

    private void initData() {
        Map<String, Object> map = new HashMap<>();
        Set<String> urlList = new HashSet<>();
        // As in every request here except the SMS one, the parameters pass through
        // EncryptUtils.paramsSign before being attached.
        map = EncryptUtils.paramsSign(this, map, urlList);
        RxHttp.get(UrlConst.GET_ACCOUNT_TAG)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String data = ResultParse.parseData(s);
                    accountTagList = GsonUtil.fromJson(data, new TypeToken<List<AccountTag>>() {
                    }.getType());
                    initTag();
                }, (OnError) errorInfo -> {
                    ToastUtil.showShort(errorInfo.getErrorMsg());
                });
    }

    private void initTag() {
        // On a missing or empty list the picker is not built, so the tag-row click checks the same
        // condition before calling show.
        if (accountTagList == null || accountTagList.isEmpty()) {
            ToastUtil.showShort(getString(R.string.text_no_data_for_user_code_list));
            return;
        }
        pvOptions = new OptionsPickerBuilder(BindAccountActivity.this,
                (options1, options2, options3, view) -> {
                    //返回的分别是三个级别的选中位置
                    String tag = accountTagList.get(options1).getName();
                    // options1 is the index into accountTagList; only the first level of the
                    // picker is used.
                    tagId = accountTagList.get(options1).getId();
                    tvTag.setText(tag);
                })
                .setCancelColor(getResources().getColor(R.color.text_color_111111))
                .setSubmitColor(getResources().getColor(R.color.text_color_111111))
                .build();
        pvOptions.setPicker(accountTagList);
        // Preselects the first tag so that tagId and tvTag are filled as soon as tags load.
        pvOptions.setSelectOptions(0);
        tagId = accountTagList.get(0).getId();
        tvTag.setText(accountTagList.get(0).getName());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pvOptions.getDialogContainerLayout().getLayoutParams();
        // A bottom margin equal to the navigation bar height keeps the picker above that bar.
        params.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptions.getDialogContainerLayout().setLayoutParams(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_address:
                checkAddress();
                break;
            case R.id.tv_check_code:
                showCaptchaDialog();
                break;
            case R.id.rl_tag:
                // Guards pvOptions.show, because initTag leaves the picker unbuilt when no tags
                // arrived.
                if (accountTagList == null || accountTagList.isEmpty()) {
                    ToastUtil.showShort("未查询到标签数据，请稍后重试");
                    return;
                }
                pvOptions.show();
                break;
            case R.id.tv_tag_manage:
                startActivity(new Intent(this, TagManageActivity.class));
                break;
            case R.id.tv_bind:
                queryUserCodeCanBind();
                break;
        }
    }

    /**
     * Asks the user to confirm the address returned for the user code. Only the confirming
     * listener commits it.
     */
    private void showDialog(String address) {
        NormalDialog dialog = new NormalDialog(this);
        dialog.content("请确认您的地址：" + address)
                .title("温馨提示")
                .show();
        // The first listener only dismisses. The second stores the address both in tvAddress and
        // in bindAddress, which is what bindInfos sends.
        dialog.setOnBtnClickL(dialog::dismiss, () -> {
            dialog.dismiss();
            tvAddress.setText(address);
            bindAddress = address;
            // Disabling tvAddress blocks another lookup until the user code changes or a
            // successful bind resets the form.
            tvAddress.setEnabled(false);
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Widens the dialog window to the full screen width.
        lp.width = DisplayUtils.getScreenWidth(this);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reached from the POPUP_DISMISS message after a passed captcha. It validates the mobile again
     * because the field may have changed meanwhile.
     */
    private void sendCheckCode() {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        if (isNotMobile(mobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        ProgressUtil.show(this);
        // The only request here that sends raw parameters without paramsSign.
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", mobile);
        RxHttp.get(UrlConst.GET_BIND_CODE_CAPTCHA)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // substring(7) of a validated 11-digit number gives its last four digits, e.g.
                    // 13800001234 gives 1234.
                    ToastUtil.showShort("我们向您尾号为" + mobile.substring(7) + "的手机发送了一条验证码短信，请注意查收");
                    tvCheckCode.setEnabled(false);
                    // Starts the countdown. The first tick arrives after one second and shows 60s.
                    handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME, 1000);
                }, (OnError) errorInfo -> {
                    LogUtil.e(UrlConst.GET_BIND_CODE_CAPTCHA, errorInfo.getErrorCode() + "：" + errorInfo.getErrorMsg());
                    ToastUtil.showShort(errorInfo.getErrorMsg());
                });
    }

    private void showCaptchaDialog() {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        if (isNotMobile(mobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }

        // If no login mobile is stored, any well-formed number is accepted.
        String loginMobile = SpUtil.getSharedStringData(this, "user_mobile");
        if (!TextUtils.isEmpty(loginMobile)) {
            if (!loginMobile.equals(mobile)) {
                ToastUtil.showShort("输入手机号码与登录手机号码不一致");
                return;
            }
        }
        if (captchaImgList == null) {
            captchaImgList = new ArrayList<>();
            captchaImgList.add(R.mipmap.captcha_1);
            captchaImgList.add(R.mipmap.captcha_2);
            captchaImgList.add(R.mipmap.captcha_3);
        }
        View decorView = getWindow().getDecorView();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popup_captcha, null);
        popupWindow = new PopupWindowCompat(this);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        // Full screen with a transparent background and clipping disabled. Tapping ll_popup_layout
        // dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

        LinearLayout layout = view.findViewById(R.id.ll_popup_layout);
        Captcha captcha = view.findViewById(R.id.captcha);
        layout.setOnClickListener(v -> popupWindow.dismiss());
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                // The one-second delay lets the captcha show its success state before MyHandler
                // dismisses the popup and sends the code.
                handler.sendEmptyMessageDelayed(FlagConst.POPUP_DISMISS, 1000);
                return "验证通过";
            }

            @Override
            public String onFailed(int count) {
                // Cycles the backgrounds: with three images, imgIndex 4 gives 4 % 3 = 1, which is
                // captcha_2, and the index then becomes 5.
                captcha.setBitmap(captchaImgList.get(imgIndex % captchaImgList.size()));
                imgIndex++;
                return "验证失败";
            }

            @Override
            public String onMaxFailed() {
                // Returns a message and does nothing further.
                return "可以走了";
            }
        });
    }

    /**
     * The address the user confirmed in showDialog. The bind sends this value rather than the text
     * of tvAddress.
     */
    private String bindAddress;

    private void checkAddress() {
        String code = etUserCode.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtil.showShort("请输入9位用户编号");
            return;
        }
        // Requires exactly nine characters after trimming, so 12345678 and 1234567890 are both
        // rejected.
        if (code.length() != 9) {
            ToastUtil.showShort("请输入9位用户编号");
            return;
        }
        ProgressUtil.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", code);
        Set<String> urlList = new HashSet<>();
        map = EncryptUtils.paramsSign(this, map, urlList);

        RxHttp.postForm(UrlConst.VERIFY_ADDRESS)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(address -> {
                    String data = ResultParse.parseData(address);
                    // The parsed response data is the address text shown for confirmation.
                    showDialog(data);
                }, (OnError) errorInfo -> {
                    LogUtil.e(UrlConst.VERIFY_ADDRESS, errorInfo.getErrorCode() + "：" + errorInfo.getErrorMsg());
                    ToastUtil.showShort(errorInfo.getErrorMsg());
                });
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast.
     */
    private void queryUserCodeCanBind() {
        String code = etUserCode.getText().toString().trim();
        String address = tvAddress.getText().toString();
        String tag = tvTag.getText().toString();
        String mobile = etMobile.getText().toString();
        String checkCode = etCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort("请输入用户编号");
            return;
        }
        if (code.length() != 9) {
            ToastUtil.showShort("请输入9位用户编号");
            return;
        }
        // tvAddress gets its text from showDialog's confirmation, so this check requires a
        // confirmed address.
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showShort("请输入用户地址");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        if (isNotMobile(mobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        // The code must be exactly four characters; the content is not checked.
        if (TextUtils.isEmpty(checkCode) || checkCode.length() != 4) {
            ToastUtil.showShort("请输入4位验证码");
            return;
        }

        // Compares against the placeholder literal. Once tags load, initTag replaces it with the
        // first tag's name.
        if (tag.equals("请选择户号标签")) {
            ToastUtil.showShort("请选择户号标签");
            return;
        }
        ProgressUtil.show(this, "绑定中");
        // Disabling the button blocks a double submit. On success it stays disabled until the
        // success dialog's reset.
        tvBind.setEnabled(false);
        Map<String, Object> map = new HashMap<>();
        Set<String> ignoreUrl = new HashSet<>();
        map = EncryptUtils.paramsSign(this, map, ignoreUrl);
        RxHttp.get(UrlConst.USERCODE_CAN_BIND)
                .addAll(map)
                .asResponse(String.class)
                .to(RxLife.toMain(this))
                .subscribe(canBindData -> {
                    // The spinner stays open into bindInfos, whose doFinally closes it. The error
                    // branch closes it here instead.
                    bindInfos();
                }, (OnError) errorInfo -> {
                    ProgressUtil.close();
                    ToastUtil.showShort(errorInfo.getErrorMsg());
                    tvBind.setEnabled(true);
                });

    }

    private void bindInfos() {
        String code = etUserCode.getText().toString().trim();
        // Uses the confirmed bindAddress, not the current text of tvAddress.
        String address = bindAddress;
        String tag = tvTag.getText().toString();
        String mobile = etMobile.getText().toString();
        String verifyCode = etCode.getText().toString();
        boolean checked = toggleButton.isChecked();
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("address", address);
        map.put("tag", tag);
        map.put("tagId", tagId);
        map.put("phone", mobile);
        map.put("phoneCode", verifyCode);
        map.put("bindSource", 2);
        // The toggle maps to isDefault: 1 when checked, 0 otherwise.
        if (checked) {
            map.put("isDefault", 1);
        } else {
            map.put("isDefault", 0);
        }
        Set<String> ignoreUrls = new HashSet<>();
        map = EncryptUtils.paramsSign(this, map, ignoreUrls);
        RxHttp.postJson(UrlConst.USER_CODE_BIND_INFOS_BIND)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(bindSuc -> {
                    // Posts BIND_ACCOUNT_COMPLETE through EventBusUtils before the dialog appears,
                    // so other subscribers learn of the bind even if the user stays here.
                    EventBusUtils.sendMsg(MsgConst.BIND_ACCOUNT_COMPLETE);
                    showSuccessDialog();
                }, (OnError) errorInfo -> {
                    LogUtil.e(UrlConst.USER_CODE_BIND_INFOS_BIND, errorInfo.getErrorCode() + "：" + errorInfo.getErrorMsg());
                    ToastUtil.showShort(errorInfo.getErrorMsg());
                    // Only a failed bind re-enables the button. A failed bindability check
                    // re-enables it in its own error branch.
                    tvBind.setEnabled(true);
                });
    }

    private void showSuccessDialog() {
        CustomOkCancleDialog dialog = new CustomOkCancleDialog(this);
        // Not cancelable, so the user has to pick one of the two actions.
        dialog.setCancelable(false);
        dialog.setmDialogListener(new CustomOkCancleDialog.DialogListener() {
            @Override
            public void cancle(CustomOkCancleDialog dialog) {
                // Cancel leaves the screen.
                dialog.dismiss();
                finish();
            }

            @Override
            public void ok(CustomOkCancleDialog dialog) {
                dialog.dismiss();
                // Ok clears the form for another binding but keeps the mobile number.
                etUserCode.setText("");
                tvAddress.setText("");
                etCode.setText("");
                tvCheckCode.setEnabled(true);
                tvCheckCode.setText("获取验证码");
                time = 60;
                // Removes every pending message, including a countdown tick and a pending
                // POPUP_DISMISS, after time is reset to 60.
                handler.removeCallbacksAndMessages(null);
                // Resets the tag to the first entry, as initTag does.
                pvOptions.setSelectOptions(0);
                tagId = accountTagList.get(0).getId();
                tvTag.setText(accountTagList.get(0).getName());
                toggleButton.setChecked(false);
                tvBind.setEnabled(true);
                tvAddress.setEnabled(true);
            }
        });
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is checked. The event is always passed on to super, so the tap still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                hideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch on the edge counts as outside: a field with
            // left 40 and width 200 has right 240, and x = 240 hides the keyboard.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // Returns false for any view that is not an EditText, including null when nothing has
        // focus.
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // The window token can be null when the view is detached, and then nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true unless the text is 11 digits starting with 1. 13800001234 gives false, while
     * 23800001234 and the ten-digit 1380000123 give true.
     */
    public boolean isNotMobile(String mobile) {
        String check = "^[1][0-9]{10}$";
        Pattern pattern = Pattern.compile(check);
        Matcher matcher = pattern.matcher(mobile);
        return !matcher.matches();
    }

    /**
     * Holds the activity through a WeakReference so delayed countdown and captcha messages do not
     * keep a finished activity alive. COUNT_DOWN_TIME drives the resend countdown, FINISH_DELAY
     * finishes the activity, and POPUP_DISMISS runs after a passed captcha.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BindAccountActivity> weakReference;

        MyHandler(BindAccountActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            BindAccountActivity activity = weakReference.get();
            // Each tick shows time, subtracts one and reschedules, so the text runs from 60s to
            // 1s. The tick that finds time at 0 restores the button and resets time to 60.
            if (msg.what == FlagConst.COUNT_DOWN_TIME) {
                if (null != activity) {
                    if (activity.time == 0) {
                        activity.tvCheckCode.setEnabled(true);
                        activity.tvCheckCode.setText("获取验证码");
                        activity.time = 60;
                        activity.handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    // Re-disables the button on the first tick, in case it was enabled after
                    // sendCheckCode.
                    if (activity.time == 60) {
                        activity.tvCheckCode.setEnabled(false);
                    }
                    activity.tvCheckCode.setText(activity.time + "s后重发");
                    activity.time = activity.time - 1;
                    activity.handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME, 1000);
                }
            } else if (msg.what == FlagConst.FINISH_DELAY) {
                if (null != activity) {
                    activity.finish();
                }
            } else if (msg.what == FlagConst.POPUP_DISMISS) {
                if (null != activity) {
                    // sendCheckCode validates again after the dismiss. If validation fails, no
                    // code is sent and no countdown starts.
                    activity.popupWindow.dismiss();
                    activity.sendCheckCode();
                }
            }
        }
    }

    /**
     * Seconds left in the resend countdown, shared by MyHandler and the success-dialog reset. A
     * value of 60 means the countdown is idle.
     */
    public int time = 60;
    /**
     * The id of the selected tag, set by initTag and the picker callback and sent with the bind.
     */
    private String tagId;

    @Override
    public int getLayoutId() {
        // Supplies the layout whose ids initId looks up.
        return R.layout.activity_bind_account;
    }
}
