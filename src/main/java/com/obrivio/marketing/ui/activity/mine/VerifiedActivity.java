/*
 * Real-name verification form that collects a mobile number, real name and ID card number.
 * verified checks each field in turn, stopping at the first failure with one toast. It also
 * requires the mobile to match the stored login mobile when one exists, then posts a signed form.
 * Only a parsed result of "true" counts as success; it stores the real_name_authc flag as 1 and
 * finishes the screen 2500 ms later through a static handler. The submit button is disabled while
 * the request runs and enabled again after a mismatch or an error.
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

import androidx.annotation.NonNull;

import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.http.ErrorInfo;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rxhttp.RxHttp;

public class VerifiedActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMobile, etRealName, etIdCard;
    private TextView tvNext;

    @Override
    public void initView() {
        initId();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        etMobile = findViewById(R.id.et_mobile);
        etRealName = findViewById(R.id.et_real_name);
        etIdCard = findViewById(R.id.et_id_card);
        tvNext = findViewById(R.id.tv_next);
        tvTitleName.setText("实名认证");
        ivLeftBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // Prefills the field with the mobile stored at login, when one exists.
        String mobile = SpUtil.getSharedStringData(this, "user_mobile");
        if (!TextUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_verified;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_next:
                verified();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void verified() {
        String mobile = etMobile.getText().toString().trim();
        String realName = etRealName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        // Checks run in a fixed order and each one returns early, so the user sees only the first
        // problem found.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort("请输入手机号码");
            return;
        }
        if (!isMobile(mobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showShort("请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.showShort("请输入身份证号");
            return;
        }
        if (!isIdCard(idCard)) {
            ToastUtil.showShort("请输入正确的身份证号");
            return;
        }
        String originMobile = SpUtil.getSharedStringData(this, "user_mobile");
        // This match is enforced only when a login mobile is stored; without one, any well-formed
        // number passes.
        if (!TextUtils.isEmpty(originMobile) && !originMobile.equals(mobile)) {
            ToastUtil.showShort("输入手机号码与登录手机号码不一致");
            return;
        }

        ProgressUtil.show(this, "认证中");
        // Disabling the button prevents a second submission. It is enabled again only on mismatch
        // or error, so after success it stays disabled until the screen closes.
        tvNext.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("certCode", idCard);
        params.put("phone", mobile);
        params.put("realName", realName);
        params = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.postForm(UrlConst.REAL_NAME_AUTH)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String str = ResultParse.parseData(s);
                    // Anything other than the exact string "true", including null, falls through
                    // to the mismatch branch.
                    if ("true".equals(str)) {
                        ToastUtil.show("认证成功", 1000);
                        SpUtil.setSharedIntData(this, "real_name_authc", 1);

                        handler = new MyHandler(this);
                        // The finish is delayed 2500 ms, longer than the 1000 ms success toast.
                        handler.sendEmptyMessageDelayed(FlagConst.FINISH_DELAY, 2500);
                    } else {
                        ToastUtil.showShort("信息不匹配");
                        tvNext.setEnabled(true);
                    }
                }, (OnError) (ErrorInfo errorInfo) -> {
                    ToastUtil.showShort(errorInfo.getErrorMsg());
                    tvNext.setEnabled(true);
                });
    }

    public boolean isMobile(String str) {
        // Accepts exactly 11 digits with a leading 1: a 1 followed by ten digits matches, while a
        // leading '+' or a twelfth digit fails.
        Pattern p = Pattern.compile("^[1][0-9]{10}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public boolean isIdCard(String str) {
        // The 18-character form is two region digits, four digits, a year starting 18, 19 or 20,
        // month 01–12, day 01–31 by pattern, three digits and a final digit or X/x. Only the shape
        // is checked, so a date such as month 02 with day 31 still matches.
        Pattern p18 = Pattern.compile("^([1-6][1-9]|50)\\d{4}(18|19|20)\\d{2}((0[1-9])|10|11|12)(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$");
        // The 15-character form has a two-digit year with no century and no final check character.
        Pattern p15 = Pattern.compile("^([1-6][1-9]|50)\\d{4}\\d{2}((0[1-9])|10|11|12)(([0-2][1-9])|10|20|30|31)\\d{3}$");
        Matcher m18 = p18.matcher(str);
        // The 18-character pattern is tried first, and a match on either pattern returns true.
        if (m18.matches()) {
            return true;
        }
        Matcher m15 = p15.matcher(str);
        return m15.matches();
    }

    /**
     * Assigned only on successful verification, when the delayed finish is scheduled.
     */
    private MyHandler handler;

    private static class MyHandler extends Handler {

        /**
         * The weak reference means the pending delayed message does not keep the activity
         * reachable.
         */
        private WeakReference<VerifiedActivity> weakReference;

        MyHandler(VerifiedActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == FlagConst.FINISH_DELAY) {    // 实名认证成功
                // The activity may already be collected when the message arrives, and in that case
                // nothing happens.
                VerifiedActivity activity = weakReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

}
