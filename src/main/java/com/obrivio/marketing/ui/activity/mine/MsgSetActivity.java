/*
 * Loads the user's four message-reminder flags into toggle switches and sends all of them back
 * whenever one switch is tapped. initData fills the int fields and userId from the server and
 * checks each switch whose value is non-zero. Each switch listener records which switch moved in
 * clickType, stores 1 or 0 in its field and calls sendMsgSet. sendMsgSet posts every flag plus
 * userId, so the fields must stay in step with the switches; on failure, the field that clickType
 * names is flipped back together with its switch.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MsgSet;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.LogUtil;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 消息提醒设置
 */
public class MsgSetActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton tbPayment;
    private ToggleButton tbMonthBill;
    private ToggleButton tbYearBill;
    private ToggleButton tbPaySuccess;
    private ToggleButton tbOther;
    /**
     * After a tap each flag is 1 for on and 0 for off; before any tap it holds whatever integer
     * the server returned.
     */
    private int payRemind;
    private int paySuccessRemind;
    private int yearsBillNotice;
    private int otherNotice;
    /**
     * Set only by a successful initData; while it is empty, sendMsgSet sends nothing.
     */
    private String userId;

    // 最近一次点击的开关，请求失败时据此回滚
    private int clickType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_set;
    }

    @Override
    public void initView() {
        ProgressUtil.show(this);
        initId();
    }

    private void initId() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        tbPayment = findViewById(R.id.tb_payment);
        tbMonthBill = findViewById(R.id.tb_month_bill);
        tbYearBill = findViewById(R.id.tb_year_bill);
        tbPaySuccess = findViewById(R.id.tb_pay_success);
        tbOther = findViewById(R.id.tb_other);

        tvTitle.setText("消息提醒设置");

        ivBack.setOnClickListener(this);

        initTbListener();
        initData();
    }

    private void initTbListener() {
        // A ToggleButton flips its own state before its click listener runs, so isChecked already
        // reports the value the user asked for.
        tbPayment.setOnClickListener(v -> {
            clickType = 1;
            if (tbPayment.isChecked()) {//交费
                payRemind = 1;
            } else {
                payRemind = 0;
            }
            // All four flags are sent each time, not just the one that changed.
            sendMsgSet();
        });
        tbPaySuccess.setOnClickListener(v -> {
            clickType = 2;
            if (tbPaySuccess.isChecked()) {//交费成功
                paySuccessRemind = 1;
            } else {
                paySuccessRemind = 0;
            }
            sendMsgSet();
        });
        tbYearBill.setOnClickListener(v -> {
            clickType = 3;
            if (tbYearBill.isChecked()) {//年账单
                yearsBillNotice = 1;
            } else {
                yearsBillNotice = 0;
            }
            sendMsgSet();
        });
        tbOther.setOnClickListener(v -> {
            clickType = 4;
            if (tbOther.isChecked()) {//其他
                otherNotice = 1;
            } else {
                otherNotice = 0;
            }
            sendMsgSet();
        });
    }

    private void initData() {
        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.get(UrlConst.GET_MESSAGE_REMIND_CONFIG)
                .addAll(paramsSign)
                .asResponse(String.class).doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String responseStr = ResultParse.parseData(s);

                    MsgSet msgSet = GsonUtil.fromJson(responseStr, MsgSet.class);
                    // Server values are copied unchanged; the checks below treat 0 as off and any
                    // other value as on, so a 2 shows checked but is sent back as 2 until that
                    // switch is tapped.
                    payRemind = msgSet.getPayRemind();
                    paySuccessRemind = msgSet.getPaySuccessRemind();
                    yearsBillNotice = msgSet.getYearsBillNotice();
                    otherNotice = msgSet.getOtherNotice();
                    userId = msgSet.getUserId();


                    // setChecked does not fire the click listeners, so filling in the switches
                    // does not send an update.
                    if (payRemind == 0) {
                        tbPayment.setChecked(false);
                    } else {
                        tbPayment.setChecked(true);
                    }
                    if (paySuccessRemind == 0) {
                        tbPaySuccess.setChecked(false);
                    } else {
                        tbPaySuccess.setChecked(true);
                    }
                    if (yearsBillNotice == 0) {
                        tbYearBill.setChecked(false);
                    } else {
                        tbYearBill.setChecked(true);
                    }
                    if (otherNotice == 0) {
                        tbOther.setChecked(false);
                    } else {
                        tbOther.setChecked(true);
                    }
                }, errorInfo -> {
                    ToastUtil.showShort("网络开小差了");

                });
    }

    private void sendMsgSet() {
        // Until initData has supplied a userId, taps produce only this toast and no request.
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.showShort("未查询到消息提醒设置，请稍后再试");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("payRemind", payRemind);
        params.put("paySuccessRemind", paySuccessRemind);
        params.put("yearsBillNotice", yearsBillNotice);
        params.put("otherNotice", otherNotice);
        params.put("userId", userId);
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(this, params, new HashSet<>());

        // The flags go out as a JSON body without a progress dialog, and a successful response is
        // only logged.
        RxHttp.postJson(UrlConst.UPDATE_MESSAGE_REMIND_CONFIG)
                .addAll(paramsSign)
                .asResponse(String.class)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    LogUtil.i(s);
                }, errorInfo -> {
                    ToastUtil.showShort("网络开小差了，请稍后再试");
                    // At this point the field already holds the value just requested, so the
                    // switch is set to the opposite of it and the field follows the switch back.
                    // For example, turning payment on sets payRemind to 1, and a failed request
                    // turns the switch back off and payRemind back to 0.
                    if (clickType == 1) {
                        if (payRemind == 0) {
                            tbPayment.setChecked(true);
                        } else {
                            tbPayment.setChecked(false);
                        }
                        payRemind = tbPayment.isChecked() ? 1 : 0;
                    } else if (clickType == 2) {
                        if (paySuccessRemind == 0) {
                            tbPaySuccess.setChecked(true);
                        } else {
                            tbPaySuccess.setChecked(false);
                        }
                        paySuccessRemind = tbPaySuccess.isChecked() ? 1 : 0;
                    } else if (clickType == 3) {
                        if (yearsBillNotice == 0) {
                            tbYearBill.setChecked(true);
                        } else {
                            tbYearBill.setChecked(false);
                        }
                        yearsBillNotice = tbYearBill.isChecked() ? 1 : 0;
                    } else if (clickType == 4) {
                        if (otherNotice == 0) {
                            tbOther.setChecked(true);
                        } else {
                            tbOther.setChecked(false);
                        }
                        otherNotice = tbOther.isChecked() ? 1 : 0;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow uses this listener; the switches have their own lambdas.
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
        }
    }
}
