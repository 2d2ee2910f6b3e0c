/*
 * Lets a signed-in user move the account to a new phone number in two steps: request an SMS code
 * for the typed number, then submit that number with the code to the bind endpoint. Both requests
 * sign their parameters with EncryptUtils.paramsSign, run through RxHttp tied to this screen's
 * lifecycle, and close the progress dialog when they end. A MyHandler bound to the screen drives a
 * 60-step resend countdown on the code button and, after a successful bind, closes the screen 2.5
 * s later. On success the returned session keys are decrypted and the profile is written to SpUtil
 * under the same keys the WeChat login screen uses.
 */
package com.obrivio.marketing.ui.activity.login;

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
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 更换手机号
 */
public class ReplaceMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText etMobile, etCode;
    private TextView tvCheckCode, tvBind;
    /**
     * Seconds left on the resend countdown; MyHandler reads, decrements and resets this field
     * rather than carrying the count in its messages.
     */
    public int time = 60;//倒计时60s
    /**
     * Created in initView before any click can post to it, so sendCheckCode and replaceBindMobile
     * can use it without a null check.
     */
    private MyHandler handler;

    @Override
    public void initView() {
        handler = new MyHandler(this);
        initId();
    }

    private void initId() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        TextView tvOldMobile = findViewById(R.id.tv_old_mobile);
        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        tvCheckCode = findViewById(R.id.tv_check_code);
        tvBind = findViewById(R.id.tv_bind);

        tvTitle.setText("更换手机号");
        ivBack.setOnClickListener(this);
        tvCheckCode.setOnClickListener(this);
        tvBind.setOnClickListener(this);
        // Shows the number stored under user_mobile, which a successful bind overwrites with the
        // server's value.
        tvOldMobile.setText(SpUtil.getSharedStringData(this, "user_mobile"));

        tvCheckCode.setText("获取验证码");
        // Measures the button with its initial text and no size limit, then pins that width, so
        // the countdown text MyHandler sets later does not change the button's width.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tvCheckCode.measure(width, height);
        int checkWidth = tvCheckCode.getMeasuredWidth();
        tvCheckCode.setWidth(checkWidth);
        tvCheckCode.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_check_code:
                sendCheckCode();
                break;
            case R.id.tv_bind:
                replaceBindMobile();
                break;
            default:
                break;
        }
    }

    //发送验证码
    private void sendCheckCode() {
        String mobile = etMobile.getText().toString().trim();
        //手机号不能为空
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        //手机号不正确
        if (isNotMobile(mobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        // The progress dialog opened here is closed by doFinally whether the request succeeds or
        // fails.
        ProgressUtil.show(this);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("phone", mobile);
        // The same type value 2 is also sent by replaceBindMobile.
        paramMap.put("type", 2);
        // The map actually sent is the one returned here, not paramMap itself.
        Map verifyParams = EncryptUtils.paramsSign(this, paramMap, new HashSet<>());
        RxHttp.get(UrlConst.GET_PHONE_CODE)
                .addAll(verifyParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // substring(7) shows the last four digits. This is in range only because
                    // isNotMobile let only 11 digits through; for example, 13812345678 gives "5678".
                    ToastUtil.showShort("我们向您尾号为" + mobile.substring(7) + "的手机发送了一条验证码短信，请注意查收");
                    // Starts the countdown with the button disabled. The first tick, one second later,
                    // shows "60s后重发".
                    tvCheckCode.setEnabled(false);
                    handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME, 1000);
                }, ReplaceMobileSendCheckCodeError.INSTANCE);

    }

    /**
     * Only shows the error text; the code button needs no reset because it is disabled only after
     * a send succeeds.
     */
    static void onSendCheckCodeError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }

    //更换绑定手机号
    private void replaceBindMobile() {
        String mobile = etMobile.getText().toString().trim();
        // The code is not trimmed, so a space counts toward the four characters checked below.
        String code = etCode.getText().toString();
        //手机号不能为空
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        //手机号不正确
        if (isNotMobile(mobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort("请输入4位验证码");
            return;
        }

        // Only the length is checked, so any four characters pass, for example "ab12".
        if (code.length() != 4) {
            ToastUtil.showShort("请输入4位验证码");
            return;
        }

        ProgressUtil.show(this, "绑定中");
        // Stays disabled while the request runs so a second tap cannot submit again; only
        // onReplaceBindMobileError enables it, since success ends with the screen closing.
        tvBind.setEnabled(false);
        //请求参数
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("newPhone", mobile);
        paramMap.put("phoneCode", code);//验证码
        paramMap.put("type", 2);//更换绑定

        //获取sign和头文件
        Map verifyParams = EncryptUtils.paramsSign(this, paramMap, new HashSet<>());

        //绑定请求
        RxHttp.postJson(UrlConst.WE_CHAT_BIND_PHONE)
                .addAll(verifyParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this)).subscribe(response -> {
            // The response body is first passed through ResultParse.parseData, and the string it
            // returns is what Gson maps onto LoginBean.
            String parseData = ResultParse.parseData(response);
            LoginBean loginBean = GsonUtil.fromJson(parseData, LoginBean.class);
            String token = loginBean.getToken();
            String secretKey = loginBean.getSecretKey();
            String md5Salt = loginBean.getMd5Salt();
            //解密
            String decryptSecretKey = EncryptUtils.decryptByAES128(secretKey, "YOUR_AES_IV_HERE", "YOUR_AES_KEY");
            String decryptMd5Salt = EncryptUtils.decryptByAES128(md5Salt, "YOUR_AES_IV_HERE", "YOUR_AES_KEY");

            LoginBean.UserInfoBean userInfoBean = loginBean.getUserInfo();
            String headImage = userInfoBean.getHeadImage();
            String userMobile = userInfoBean.getMobile();
            String nickname = userInfoBean.getNickname();
            int mobileBind = userInfoBean.getMobileBind();
            int realNameAuthc = userInfoBean.getRealnameAuthc();
            int wechatBind = userInfoBean.getWechatBind();
            int liveAuthc = userInfoBean.getLiveAuthc();

            // String fields are written only when non-empty, so a missing value keeps whatever was
            // stored before; the four int flags below are always overwritten.
            if (!TextUtils.isEmpty(token)) {
                SpUtil.setSharedStringData(this, "user_token", token);
            }
            if (!TextUtils.isEmpty(secretKey)) {
                SpUtil.setSharedStringData(this, "secret_key", decryptSecretKey);
            }
            if (!TextUtils.isEmpty(md5Salt)) {
                SpUtil.setSharedStringData(this, "md5_salt", decryptMd5Salt);
            }
            if (!TextUtils.isEmpty(headImage)) {
                SpUtil.setSharedStringData(this, "headimg_url", headImage);
            }
            if (!TextUtils.isEmpty(nickname)) {
                SpUtil.setSharedStringData(this, "nick_name", nickname);
            }
            if (!TextUtils.isEmpty(userMobile)) {
                SpUtil.setSharedStringData(this, "user_mobile", userMobile);
            }
            SpUtil.setSharedIntData(this, "mobile_bind", mobileBind);
            SpUtil.setSharedIntData(this, "real_name_authc", realNameAuthc);
            SpUtil.setSharedIntData(this, "wechat_bind", wechatBind);
            SpUtil.setSharedIntData(this, "live_authc", liveAuthc);

            ToastUtil.show("绑定成功", 1000);

            // MyHandler finishes the screen when this fires, 2.5 s after the success toast.
            handler.sendEmptyMessageDelayed(FlagConst.FINISH_DELAY, 2500);
        }, new ReplaceMobileReplaceBindMobileError(this));

    }

    /**
     * Shows the error and re-enables the bind button that replaceBindMobile disabled, so the user
     * can try again.
     */
    void onReplaceBindMobileError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
        tvBind.setEnabled(true);
    }

    /**
     * 验证手机格式，格式不正确时返回true
     */
    public boolean isNotMobile(String number) {
        // A 1 followed by exactly ten digits, 11 in all: 13812345678 matches, so this returns
        // false; 2381234567 or any 12-digit number returns true.
        String num = "^[1][0-9]{10}$";
        //matches()判断是否与正则表达式匹配的方法
        return !number.matches(num);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_replace_mobile;
    }

    /**
     * Static with a weak reference so delayed messages do not keep a finished screen alive; each
     * message re-checks that the screen still exists.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ReplaceMobileActivity> weakReference;

        MyHandler(ReplaceMobileActivity replaceMobileActivity) {
            weakReference = new WeakReference<>(replaceMobileActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // COUNT_DOWN_TIME is a countdown tick and FINISH_DELAY closes the screen.
            if (msg.what == FlagConst.COUNT_DOWN_TIME) {
                ReplaceMobileActivity mobileActivity = weakReference.get();
                if (mobileActivity != null) {
                    // At zero the button is restored, time goes back to 60 for the next request,
                    // and all pending messages on this handler are removed so no further tick
                    // runs.
                    if (mobileActivity.time == 0) {
                        mobileActivity.tvCheckCode.setEnabled(true);
                        mobileActivity.tvCheckCode.setText("获取验证码");
                        mobileActivity.time = 60;
                        mobileActivity.handler.removeCallbacksAndMessages(null);
                    } else {
                        //设置不可点击
                        if (mobileActivity.time == 60) {
                            mobileActivity.tvCheckCode.setEnabled(false);
                        }
                        // Trace: ticks show 60s, 59s and so on down to 1s, leaving time at 0; the
                        // next tick, about 61 s after the send, restores the button.
                        mobileActivity.tvCheckCode.setText(mobileActivity.time + "s" + "后重发");
                        mobileActivity.time--;
                        //设置延时消息
                        mobileActivity.handler.sendEmptyMessageDelayed(FlagConst.COUNT_DOWN_TIME, 1000);
                    }
                }
            } else if (msg.what == FlagConst.FINISH_DELAY) {
                ReplaceMobileActivity mobileActivity = weakReference.get();
                if (mobileActivity != null) {
                    mobileActivity.finish();
                }
            }
        }
    }
}
