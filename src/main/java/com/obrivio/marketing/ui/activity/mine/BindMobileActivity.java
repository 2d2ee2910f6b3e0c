/*
 * Binds a phone number to the signed-in account in two steps: sendCheckCode requests an SMS code
 * for the typed number and starts a countdown on the get-code button, then bindMobile posts the
 * number and the four-digit code. Both requests are signed by EncryptUtils.paramsSign and handled
 * on the main thread while a progress dialog is open. On success bindMobile saves the returned
 * token, the decrypted key and salt, and the profile fields through SpUtil, then finishes the
 * screen 2.5 seconds later. MyHandler drives both the countdown and the delayed finish, sharing
 * the time field with changeBtnEnable.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.LoginBean;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener{

    private EditText etMobile,etCode;
    private TextView tvCheckCode,tvBind;

    /**
     * Seconds left on the resend countdown; 60 is the idle value, which MyHandler restores when
     * the count reaches 0 and which changeBtnEnable checks before re-enabling the get-code button.
     */
    public int time = 60;
    /**
     * Posts the countdown ticks and the delayed finish; it is created in initView, so both request
     * paths rely on initView having run first.
     */
    private MyHandler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    public void initView() {
        handler = new MyHandler(BindMobileActivity.this);
        initId();
    }


    private void initId(){
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        tvCheckCode = findViewById(R.id.tv_check_code);
        tvBind = findViewById(R.id.tv_bind);

        tvTitle.setText("绑定手机");
        ivBack.setOnClickListener(this);
        tvCheckCode.setOnClickListener(this);
        tvBind.setOnClickListener(this);

        tvCheckCode.setText("获取验证码");
        // Measures the button with its initial text and no size limit, then fixes it at that
        // width, so later labels such as "60s后重发" replace the text without resizing the button.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tvCheckCode.measure(width, height);
        int checkWidth = tvCheckCode.getMeasuredWidth();
        tvCheckCode.setWidth(checkWidth);
        tvCheckCode.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_check_code:{
                sendCheckCode();
                break;
            }
            case R.id.tv_bind:{
                bindMobile();
                break;
            }
            case R.id.iv_left_back:{
                finish();
            }
        }
    }

    private void sendCheckCode() {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)){
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        // isNotMobile returns true for a bad format. Past this check the number is 11 digits, so
        // substring(7) below gives the last four, e.g. "13812345678" gives "5678".
        if (isNotMobile(mobile)){
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }

        // The progress dialog opened here is closed by doFinally on both success and error.
        ProgressUtil.show(this);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mobile);
        params.put("type",1);
        Map<String, Object> signParams = EncryptUtils.paramsSign(this, params, new HashSet<>());

        // RxLife.toMain delivers the result on the main thread and ties the request to this
        // activity's lifecycle, so the callbacks can touch views directly.
        RxHttp.get(UrlConst.GET_PHONE_CODE)
                .addAll(signParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    ToastUtil.showShort("我们向您尾号为" + mobile.substring(7) + "的手机发送了一条验证码短信，请注意查收");
                    // The button is disabled now; the first tick comes one second later.
                    tvCheckCode.setEnabled(false);
                    handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME,1000);
                },
                        (OnError) error -> ToastUtil.showShort(error.getErrorMsg()));
    }

    private void bindMobile() {
        String mobile = etMobile.getText().toString().trim();
        // The code is not trimmed, so any spaces the user typed count toward the four-character
        // length check below.
        String code = etCode.getText().toString();

        // Checks run in this order: empty number, empty code, number format, then exact code
        // length; the first check that fails shows a toast and stops the bind.
        if (TextUtils.isEmpty(mobile)){
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtil.showShort("请输入4位验证码");
            return;
        }
        if (isNotMobile(mobile)){
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        if (code.length() != 4){
            ToastUtil.showShort("请输入4位验证码");
            return;
        }

        ProgressUtil.show(this,"绑定中");
        // Both buttons stay disabled while the request runs and only the error path re-enables
        // them, so after success they stay disabled until the delayed finish.
        changeBtnEnable(false);
        Map<String, Object> params = new HashMap<>();
        params.put("newPhone", mobile);
        params.put("phoneCode", code);
        params.put("type",1);
        Map<String, Object> signParams = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.postJson(UrlConst.WE_CHAT_BIND_PHONE)
                .addAll(signParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // ResultParse extracts the data part of the response, and that part is parsed
                    // as a LoginBean.
                    String data = ResultParse.parseData(s);
                    LoginBean loginBean = GsonUtil.fromJson(data, LoginBean.class);
                    String token = loginBean.getToken();
                    String secretKey = loginBean.getSecretKey();
                    String md5Salt = loginBean.getMd5Salt();
                    // The secret key and the MD5 salt arrive AES-128 encrypted and are decrypted
                    // here, before they are stored.
                    String decryptedSecretKey = EncryptUtils.decryptByAES128(secretKey,
                            "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
                    String decryptedMd5Salt = EncryptUtils.decryptByAES128(md5Salt,
                            "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

                    LoginBean.UserInfoBean userInfoBean = loginBean.getUserInfo();
                    String headImage = userInfoBean.getHeadImage();
                    String phoneNum = userInfoBean.getMobile();
                    String nickName = userInfoBean.getNickname();
                    int mobileBind = userInfoBean.getMobileBind();
                    int realnameAuthc = userInfoBean.getRealnameAuthc();
                    int weChatBind = userInfoBean.getWechatBind();
                    int liveAuthc = userInfoBean.getLiveAuthc();


                    // String values are saved only when non-empty, so an empty field keeps any
                    // value stored earlier; for the key and the salt the emptiness test looks at
                    // the encrypted text. The four int flags below are always written.
                    if (!TextUtils.isEmpty(token)){
                        SpUtil.setSharedStringData(this, "user_token",token);
                    }
                    if (!TextUtils.isEmpty(secretKey)){
                        SpUtil.setSharedStringData(this, "secret_key",decryptedSecretKey);
                    }
                    if (!TextUtils.isEmpty(md5Salt)){
                        SpUtil.setSharedStringData(this, "md5_salt",decryptedMd5Salt);
                    }

                    if (!TextUtils.isEmpty(headImage)){
                        SpUtil.setSharedStringData(this, "headimg_url",headImage);
                    }
                    if (!TextUtils.isEmpty(nickName)){
                        SpUtil.setSharedStringData(this, "nick_name",nickName);
                    }
                    if (!TextUtils.isEmpty(phoneNum)){
                        SpUtil.setSharedStringData(this, "user_mobile",phoneNum);
                    }
                    SpUtil.setSharedIntData(this, "mobile_bind",mobileBind);
                    SpUtil.setSharedIntData(this, "real_name_authc",realnameAuthc);
                    SpUtil.setSharedIntData(this, "wechat_bind",weChatBind);
                    SpUtil.setSharedIntData(this, "live_authc",liveAuthc);

                    // The toast lasts 1000 ms, and the FINISH_DELAY message closes the screen 2500
                    // ms after the bind succeeds.
                    ToastUtil.show("绑定成功",1000);
                    handler.sendEmptyMessageDelayed(FlagConst.FINISH_DELAY,2500);
                },
                        (OnError) error -> {
                            ToastUtil.showShort(error.getErrorMsg());
                            changeBtnEnable(true);
                        });
    }

    /**
     * 校验手机号格式，格式不正确时返回true
     */
    public boolean isNotMobile(String mobile) {
        // Accepts exactly 11 digits starting with 1. "13812345678" matches and gives false, while
        // "23812345678" or a 10-digit number gives true.
        String regex = "^[1][0-9]{10}$";
        Pattern pattern = Pattern.compile(regex);
        return !pattern.matcher(mobile).matches();
    }

    private void changeBtnEnable(boolean b){
        // The get-code button comes back only when time is 60, so re-enabling after a failed bind
        // does not cut short a running countdown.
        tvCheckCode.setEnabled(b && time == 60);
        tvBind.setEnabled(b);
    }

    @SuppressLint("HandlerLeak")
    private static class MyHandler extends Handler{
        private WeakReference<BindMobileActivity> weakReference;
        MyHandler(BindMobileActivity activity) {
            weakReference = new WeakReference<>(activity);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FlagConst.COUNT_DOWN_TIME){
                BindMobileActivity activity = weakReference.get();
                if (activity != null){
                    // Each tick shows time and then decrements it, so the label goes 60s, 59s … 1s
                    // one second apart. The tick after 1s finds 0, re-enables the button, resets
                    // time to 60 and stops by clearing all queued messages.
                    if (activity.time == 0){
                        activity.tvCheckCode.setEnabled(true);
                        activity.tvCheckCode.setText("获取验证码");
                        activity.time = 60;
                        activity.handler.removeCallbacksAndMessages(null);
                    } else {
                        if (activity.time == 60){
                            activity.tvCheckCode.setEnabled(false);
                        }
                        activity.tvCheckCode.setText(activity.time + "s后重发");
                        activity.time--;
                        activity.handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME,1000);
                    }
                }
            } else if (msg.what == FlagConst.FINISH_DELAY){
                BindMobileActivity activity = weakReference.get();
                if (activity != null){
                    activity.finish();
                }
            }
        }
    }
}
