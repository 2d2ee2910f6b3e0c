/*
 * Runs the phone-number plus SMS-code login screen. Text watchers format the number as 3-4-4
 * groups and enable the login button only when it has 11 digits and the code has 4 characters. The
 * send button checks the number, requests a code, and starts a 60-second countdown. A Handler that
 * holds the activity weakly drives the countdown by posting itself once a second. Login requires
 * the agreement checkbox, sends device details and a brand-specific push token as JSON, then
 * decrypts and stores the returned credentials and profile in shared preferences, registers push
 * aliases, opens the main screen and calls AppManager's finishAllActivity.
 */
package com.obrivio.marketing.ui.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.AppManager;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.LoginBean;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.util.AppUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.JPushSetUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.SystemUtil;
import com.obrivio.marketing.util.ToastUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * Clicks for back, send code, login, the agreement checkbox and the protocol link all come to this
 * class's onClick, which tells them apart by view id.
 */
public class MobileLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etMobile, etCheckCode;
    private TextView tvSendCheckCode, tvMobileLogin;
    private ImageView ivCheck;
    /**
     * Agreement checkbox state; iv_check toggles it, and it must be true before mobileLogin runs.
     */
    boolean isCheck = false;
    /**
     * Length of the mobile field at the previous text change. Comparing against it tells typing
     * (length grew) from deleting (length shrank), so spaces are inserted only while typing.
     */
    private int index = 0;

    /**
     * Holds the activity through a WeakReference so queued countdown messages do not keep a
     * finished activity reachable. If the activity has been collected, the message is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MobileLoginActivity> weakReference;

        MyHandler(MobileLoginActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each COUNT_DOWN_TIME message is one tick: it shows the remaining seconds, decrements
            // time and posts the next tick one second later. The label reads 60s, 59s ... 1s, and
            // then the tick at time 0 re-enables the button, restores the label, resets time to 60
            // and clears any pending messages.
            if (msg.what == FlagConst.COUNT_DOWN_TIME) {
                MobileLoginActivity activity = weakReference.get();
                if (activity != null) {
                    if (activity.time == 0) {
                        activity.tvSendCheckCode.setEnabled(true);
                        activity.tvSendCheckCode.setText("获取验证码");
                        activity.time = 60;
                        activity.handler.removeCallbacksAndMessages(null);
                    } else {
                        // Only the first tick disables the button; later ticks just update the
                        // label.
                        if (activity.time == 60)
                            activity.tvSendCheckCode.setEnabled(false);
                        activity.tvSendCheckCode.setText(activity.time + "s后重发");
                        activity.time--;
                        activity.handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME, 1000);
                    }
                }
            }
        }
    }

    /**
     * Seconds left in the resend countdown, shared across MyHandler ticks; reset to 60 when it
     * reaches 0.
     */
    public int time = 60;
    private MyHandler handler;

    @Override
    public void initView() {
        // Created before the listeners are attached so sendCheckCode can post countdown messages
        // as soon as a click arrives.
        handler = new MyHandler(this);
        initId();
        initEtListener();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        etMobile = findViewById(R.id.et_mobile);
        etCheckCode = findViewById(R.id.et_check_code);
        tvSendCheckCode = findViewById(R.id.tv_send_check_code);
        tvMobileLogin = findViewById(R.id.tv_mobile_login);
        TextView tvProtocol = findViewById(R.id.tv_protocol);
        ivCheck = findViewById(R.id.iv_check);

        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvProtocol.getPaint().setAntiAlias(true);//抗锯齿

        ivLeftBack.setOnClickListener(this);
        tvSendCheckCode.setOnClickListener(this);
        tvMobileLogin.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
    }

    private void initEtListener() {
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //实现手机号码3-4-4模式
                String content = s.toString();
                // When the text grows to 3 or 8 characters, a space is appended and the cursor
                // moved to the end, so typing 13812345678 yields "138 1234 5678". Deletions only
                // update index, so backspacing over a space removes it without it being added
                // back.
                if (s.length() > index) {
                    if (s.length() == 3 || s.length() == 8) {
                        content += " ";
                        etMobile.setText(content);
                        etMobile.setSelection(content.length());
                    }
                    index = s.length();
                } else if (s.length() < index) {
                    index = s.length();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The same enable rule sits in both watchers, so editing either field rechecks it.
            // Spaces are stripped from the number and the code is trimmed: "138 1234 5678" with
            // "1234" enables the button, while a 3-character code disables it and greys the text.
            @Override
            public void afterTextChanged(Editable s) {
                //控制登录按钮是否可用
                if (etMobile.getText().toString().replaceAll(" ", "").length() == 11
                        && etCheckCode.getText().toString().trim().length() == 4) {
                    tvMobileLogin.setEnabled(true);
                    tvMobileLogin.setTextColor(getResources().getColor(R.color.text_color_ffffff));
                } else {
                    tvMobileLogin.setEnabled(false);
                    tvMobileLogin.setTextColor(getResources().getColor(R.color.text_color_999999));
                }
            }
        });
        etCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Mirrors the mobile field's check so typing the code also toggles the login button.
            @Override
            public void afterTextChanged(Editable s) {
                //控制登录按钮是否可用
                if (etMobile.getText().toString().replaceAll(" ", "").length() == 11
                        && etCheckCode.getText().toString().trim().length() == 4) {
                    tvMobileLogin.setEnabled(true);
                    tvMobileLogin.setTextColor(getResources().getColor(R.color.text_color_ffffff));
                } else {
                    tvMobileLogin.setEnabled(false);
                    tvMobileLogin.setTextColor(getResources().getColor(R.color.text_color_999999));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_send_check_code://发送验证码
                sendCheckCode();
                break;
            case R.id.tv_mobile_login:
                // The button can be enabled without the agreement ticked, so the checkbox is
                // tested here, and login is refused with a toast until it is ticked.
                if (!isCheck) {
                    ToastUtil.showShort("请阅读协议，并勾选同意");
                    return;
                }
                mobileLogin();
                break;
            case R.id.iv_check:
                // Flips isCheck and swaps the checkbox image to match.
                if (isCheck) {
                    isCheck = false;
                    ivCheck.setImageResource(R.mipmap.icon_check_normal);
                } else {
                    isCheck = true;
                    ivCheck.setImageResource(R.mipmap.icon_check_pressed);
                }
                break;
            case R.id.tv_protocol://跳转协议
                Intent intent = new Intent(MobileLoginActivity.this, WebActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the space-free number, then sends a GET with the phone as a parameter while a
     * progress dialog shows. doFinally closes the dialog on success or failure, and RxLife
     * delivers the result on the main thread, bound to this activity's lifecycle.
     */
    private void sendCheckCode() {
        String phone = etMobile.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort("请输入手机号");
            return;
        }
        if (isNotMobile(phone)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        ProgressUtil.show(MobileLoginActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        RxHttp.get(UrlConst.GET_LOGIN_PHONE_CODE)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(MobileLoginActivity.this))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    // isNotMobile has already guaranteed 11 digits, so substring(7) is the last
                    // four; 13812345678 gives 5678.
                    ToastUtil.showShort("我们向您尾号为" + phone.substring(7) + "的手机发送了一条验证码短信，请注意查收");
                    tvSendCheckCode.setEnabled(false);
                    // The countdown starts only after the request succeeds; the first tick arrives
                    // one second later with time at 60.
                    handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME, 1000);
                }, MobileLoginSendCheckCodeError.INSTANCE);
    }

    /**
     * Shows the message from ErrorInfo as a short toast.
     */
    static void onSendCheckCodeError(ErrorInfo info) {
        ToastUtil.showShort(info.getErrorMsg());
    }

    /**
     * The checks run in order: empty number, empty code, number format, code length. The first one
     * that fails shows its toast, and nothing is sent.
     */
    private void mobileLogin() {
        String phone = etMobile.getText().toString().replaceAll(" ", "");
        String checkCode = etCheckCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            ToastUtil.showShort("请输入4位验证码");
            return;
        }
        if (isNotMobile(phone)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        if (checkCode.length() != 4) {
            ToastUtil.showShort("请输入4位验证码");
            return;
        }

        ProgressUtil.show(MobileLoginActivity.this);
        //设备品牌
        String deviceBrand = SystemUtil.getDeviceBrand();
        //设备的名字
        String deviceName = SystemUtil.getSystemModel();
        //设备版本号
        String deviceVersion = SystemUtil.getSystemVersion();
        //当前应用的版本号
        String appVersion = AppUtils.getVersionName(MobileLoginActivity.this);
        //获取推送的token
        String mobileToken;
        // HONOR devices are reported to the server as HUAWEI and send the stored Huawei push token
        // as is, even if it is empty. Xiaomi and all other brands generate a UUID the first time
        // and persist it, so later logins send the same value.
        if (TextUtils.equals(deviceBrand, "HUAWEI") || TextUtils.equals(deviceBrand, "HONOR")) {
            deviceBrand = "HUAWEI";
            mobileToken = SpUtil.getSharedStringData(MobileLoginActivity.this, "hua_wei_push_token");
        } else if (TextUtils.equals("XIAOMI", deviceBrand)) {
            mobileToken = SpUtil.getSharedStringData(mContext, "xiao_mi_push_token");
            if (TextUtils.isEmpty(mobileToken)) {
                mobileToken = SystemUtil.getUUID();
                SpUtil.setSharedStringData(mContext, "xiao_mi_push_token", mobileToken);
            }
        } else {
            mobileToken = SpUtil.getSharedStringData(mContext, "j_push_token");
            if (TextUtils.isEmpty(mobileToken)) {
                mobileToken = SystemUtil.getUUID();
                SpUtil.setSharedStringData(mContext, "j_push_token", mobileToken);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCode", checkCode);
        map.put("brand", deviceBrand);
        // On devices that isEmulator flags, the model sent is the literal "emulator" instead of
        // the real model name.
        if (isEmulator()) {
            map.put("model", "emulator");
        } else {
            map.put("model", deviceName);
        }
        map.put("osType", "android");
        map.put("osTypeVersion", deviceVersion);
        map.put("appVersion", appVersion);
        map.put("mobileToken", mobileToken);
        RxHttp.postJson(UrlConst.LOGIN_PHONE)
                .setAssemblyEnabled(false)//不使用平台统一设置的参数
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(MobileLoginActivity.this))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    // Push aliases are registered before the response is parsed, using tokens
                    // stored under the same keys read above.
                    setJPushMiPush();
                    LoginBean loginBean = GsonUtil.fromJson(response, LoginBean.class);
                    String token = loginBean.getToken();
                    String sk = loginBean.getSecretKey();
                    String salt = loginBean.getMd5Salt();
                    String key = "AES_KEY_16_CHARS";
                    String ivKey = "AES_IV";
                    // The secret key and salt arrive AES-128 encrypted and are stored only in
                    // decrypted form, under secret_key and md5_salt.
                    String decryptSk = EncryptUtils.decryptByAES128(sk, key, ivKey);
                    String decryptSalt = EncryptUtils.decryptByAES128(salt, key, ivKey);
                    LoginBean.UserInfoBean userInfo = loginBean.getUserInfo();
                    String headImage = userInfo.getHeadImage();
                    String mobile = userInfo.getMobile();
                    String nickname = userInfo.getNickname();
                    int mobileBind = userInfo.getMobileBind();
                    int realnameAuthc = userInfo.getRealnameAuthc();
                    int wechatBind = userInfo.getWechatBind();
                    int liveAuthc = userInfo.getLiveAuthc();
                    // Empty string fields leave any previously stored value untouched, while the
                    // four int flags below are always overwritten.
                    if (!TextUtils.isEmpty(token))
                        SpUtil.setSharedStringData(this, "user_token", token);
                    if (!TextUtils.isEmpty(sk))
                        SpUtil.setSharedStringData(this, "secret_key", decryptSk);
                    if (!TextUtils.isEmpty(salt))
                        SpUtil.setSharedStringData(this, "md5_salt", decryptSalt);
                    if (!TextUtils.isEmpty(headImage))
                        SpUtil.setSharedStringData(this, "headimg_url", headImage);
                    if (!TextUtils.isEmpty(nickname))
                        SpUtil.setSharedStringData(this, "nick_name", nickname);
                    if (!TextUtils.isEmpty(mobile))
                        SpUtil.setSharedStringData(this, "user_mobile", mobile);
                    SpUtil.setSharedIntData(this, "mobile_bind", mobileBind);
                    SpUtil.setSharedIntData(this, "real_name_authc", realnameAuthc);
                    SpUtil.setSharedIntData(this, "wechat_bind", wechatBind);
                    SpUtil.setSharedIntData(this, "live_authc", liveAuthc);
                    // Set to "1" on every successful phone login. Then MainActivity is started and
                    // AppManager's finishAllActivity is called.
                    SpUtil.setSharedStringData(this, "is_force_login_apk_1.2.7", "1");
                    startActivity(MainActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                }, MobileLoginMobileLoginError.INSTANCE);
    }

    static void onMobileLoginError(ErrorInfo info) {
        ToastUtil.showShort(info.getErrorMsg());
    }

    /**
     * Branches by brand the same way mobileLogin does. Brands other than HUAWEI, HONOR and XIAOMI
     * resume JPush and set its alias to the stored j_push_token. XIAOMI devices set the MiPush
     * alias to the stored xiao_mi_push_token and enable MiPush. HUAWEI and HONOR do nothing here.
     */
    private void setJPushMiPush() {
        String deviceBrand = SystemUtil.getDeviceBrand();
        if (!TextUtils.equals(deviceBrand, "HUAWEI") && !TextUtils.equals(deviceBrand, "HONOR") && !TextUtils.equals(deviceBrand, "XIAOMI")) {
            JPushInterface.resumePush(this);
            String jPushToken = SpUtil.getSharedStringData(this, "j_push_token");
            JPushSetUtils.setAlias(jPushToken, this);
        }
        //小米推送设置别名
        String brand = SystemUtil.getDeviceBrand();
        if (TextUtils.equals(brand, "XIAOMI")) {
            String firstDeviceToken = SpUtil.getSharedStringData(MobileLoginActivity.this, "xiao_mi_push_token");
            MiPushClient.setAlias(this, firstDeviceToken, null);
            Log.e("小米推送", "小米注册的别名alias:" + firstDeviceToken);
            MiPushClient.enablePush(this);
        }
    }

    /**
     * 判断手机格式是否正确
     *
     * @param mobile 用户手机号码
     * @return true 不正确 false 正确
     */
    public boolean isNotMobile(String mobile) {
        // Accepts exactly 11 digits starting with 1: 13812345678 passes, while 23812345678 or a
        // 10-digit number fails. Callers strip spaces first.
        Pattern pattern = Pattern.compile("^[1][0-9]{10}$");
        return !pattern.matcher(mobile).matches();
    }

    /**
     * 是否在虚拟器运行
     *
     * @return 是否在虚拟器运行
     */
    public boolean isEmulator() {
        // Reports an emulator only below Android 8, when Build.SERIAL is "unknown" or "android" in
        // any letter case. From Android 8 on it always returns false.
        boolean isEmulator = false;
        String serial = Build.SERIAL;
        //Android 8及以上所有设备的序列号都读作unknown
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && (serial.equalsIgnoreCase("unknown") || serial.equalsIgnoreCase("android"))) {
            isEmulator = true;
        }
        return isEmulator;
    }
}
