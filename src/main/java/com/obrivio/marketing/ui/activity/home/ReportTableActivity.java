/*
 * Shows one or two water-meter readings passed in as a JSON extra, collects a contact name and
 * mobile number, and posts the readings to the server. initView binds the views, then
 * initIntentData parses the extras and stores each meter's code, current value and image key in
 * fields. Tapping report runs checkParams, which validates the contact fields and the usage per
 * meter. Usage outside 1 to 30 goes through a confirmation dialog; otherwise it goes straight to
 * reportTableNum. On success a delayed message to MyHandler returns to SelfReportActivity, and on
 * failure onReportError re-enables the button.
 */
package com.obrivio.marketing.ui.activity.home;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.AppManager;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MeterBean;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class ReportTableActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvReport, tvBeforeDateOne, tvBeforeDateTwo, tvThisNumOne, tvThisNumTwo,tvBeforeNumOne,tvBeforeNumTwo,
            tvTableOne, tvTableTwo;
    private EditText etContactPerson, etContactMobile;
    private LinearLayout llWaterMeterTwo;
    /**
     * Fields ending in 1 belong to the first meter and those ending in 2 to the second. thisValue2
     * stays null when only one meter is passed, and checkParams uses its emptiness to choose
     * between the one-meter and two-meter checks.
     */
    private String thisValue2,imgKey1,imgKey2,thisValue1,meterCode1,userCode,meterCode2;
    /**
     * Created only after a successful submit, to schedule the delayed return.
     */
    private MyHandler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_table;
    }


    @Override
    public void initView() {
        initId();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        tvTableOne = findViewById(R.id.tv_table_one);
        tvTableTwo = findViewById(R.id.tv_table_two);
        tvThisNumOne = findViewById(R.id.tv_this_num_one);
        tvBeforeDateOne = findViewById(R.id.tv_before_date_one);
        tvBeforeNumOne = findViewById(R.id.tv_before_num_one);
        llWaterMeterTwo = findViewById(R.id.ll_water_meter_two);
        tvThisNumTwo = findViewById(R.id.tv_this_num_two);
        tvBeforeDateTwo = findViewById(R.id.tv_before_date_two);
        tvBeforeNumTwo = findViewById(R.id.tv_before_num_two);
        etContactPerson = findViewById(R.id.et_contact_person);
        etContactMobile = findViewById(R.id.et_contact_mobile);
        tvReport = findViewById(R.id.tv_report);

        tvTitleName.setText(R.string.text_title_report_table);
        ivLeftBack.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        // Must run after the lookups above, since it writes into those views.
        initIntentData();
    }

    private void initIntentData() {
        // requireNonNull throws if the activity was started without extras; each key may still be
        // missing and come back null.
        userCode = Objects.requireNonNull(getIntent().getExtras()).getString("userCode");
        String mobile = Objects.requireNonNull(getIntent().getExtras()).getString("mobile");
        String meterData = Objects.requireNonNull(getIntent().getExtras()).getString("meterData");

        Type type = new TypeToken<List<MeterBean>>() {
        }.getType();
        // The list order decides which row each meter fills: element 0 goes to the first row and
        // element 1 to the second.
        List<MeterBean> list = GsonUtil.fromJson(meterData, type);
        if (!TextUtils.isEmpty(mobile)) {
            etContactMobile.setText(mobile);
            // A mobile number supplied by the caller is shown and locked, so only the name has to
            // be typed.
            etContactMobile.setEnabled(false);
        }

        // List sizes other than 1 or 2 match neither branch, so no row or field is filled.
        if (list.size() == 1) {
            llWaterMeterTwo.setVisibility(View.GONE);
            String lastCheckDate = list.get(0).getLastCheckDate();
            String lastValue = list.get(0).getLastValue();
            String meterName = list.get(0).getMeterName();
            // An empty name keeps the label the layout already shows.
            if (!TextUtils.isEmpty(meterName)) {
                tvTableOne.setText(meterName);
            }
            thisValue1 = list.get(0).getThisValue();
            imgKey1 = list.get(0).getImgKey();
            meterCode1 = list.get(0).getMeterCode();

            tvBeforeDateOne.setText(lastCheckDate);
            tvBeforeNumOne.setText(lastValue);
            tvThisNumOne.setText(thisValue1);

        } else if (list.size() == 2) {
            llWaterMeterTwo.setVisibility(View.VISIBLE);
            String lastCheckDate1 = list.get(0).getLastCheckDate();
            String lastValue1 = list.get(0).getLastValue();
            String meterName1 = list.get(0).getMeterName();
            if (!TextUtils.isEmpty(meterName1)) {
                tvTableOne.setText(meterName1);
            }
            thisValue1 = list.get(0).getThisValue();
            imgKey1 = list.get(0).getImgKey();
            meterCode1 = list.get(0).getMeterCode();

            tvBeforeDateOne.setText(lastCheckDate1);
            tvBeforeNumOne.setText(lastValue1);
            tvThisNumOne.setText(thisValue1);

            String lastCheckDate2 = list.get(1).getLastCheckDate();
            String lastValue2 = list.get(1).getLastValue();
            String meterName2 = list.get(1).getMeterName();
            if (!TextUtils.isEmpty(meterName2)) {
                tvTableTwo.setText(meterName2);
            }
            thisValue2 = list.get(1).getThisValue();
            imgKey2 = list.get(1).getImgKey();
            meterCode2 = list.get(1).getMeterCode();

            tvBeforeDateTwo.setText(lastCheckDate2);
            tvBeforeNumTwo.setText(lastValue2);
            tvThisNumTwo.setText(thisValue2);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_report:
                checkParams();
                break;
            default:
                break;
        }
    }

    private void checkParams() {
        String contactPerson = etContactPerson.getText().toString();
        String contactMobile = etContactMobile.getText().toString();
        if (TextUtils.isEmpty(contactPerson)) {
            ToastUtil.showShort("请输入您的姓名");
            return;
        }
        if (TextUtils.isEmpty(contactMobile)) {
            ToastUtil.showShort("请输入您的联系电话");
            return;
        }
        // isNotMobile is true when the text does not match. For example, "13812345678" passes and
        // "1381234567" (ten digits) is rejected.
        if (isNotMobile(contactMobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }

        // A null or empty thisValue2 sends even a two-meter list down this branch, so only the
        // first meter's usage is checked.
        if (TextUtils.isEmpty(thisValue2)) {
            String beforeNum = tvBeforeNumOne.getText().toString();
            // Both readings must be integer strings, or parseInt throws NumberFormatException; a
            // meter without a previous reading (empty view) counts from 0.
            // Usage from 1 to 30 submits directly. For example, last 120 and this 135 gives 15,
            // while 120 and 160 gives 40, and zero or a drop also asks for confirmation.
            int thisNum = Integer.parseInt(thisValue1) - (TextUtils.isEmpty(beforeNum) ? 0 : Integer.parseInt(beforeNum));
            if (thisNum > 30 || thisNum <= 0) {
                showTip(contactPerson, contactMobile);
            } else {
                reportTableNum(contactPerson, contactMobile);
            }
        } else {
            // Each meter must fall in 1 to 30 for a direct submit. For example, usages 15 and 31
            // open the dialog because the second is above 30.
            String beforeNum = tvBeforeNumOne.getText().toString();
            int thisNum = Integer.parseInt(thisValue1) - (TextUtils.isEmpty(beforeNum) ? 0 : Integer.parseInt(beforeNum));
            String beforeNumTwo = tvBeforeNumTwo.getText().toString();
            int thisNumTwo = Integer.parseInt(thisValue2) - (TextUtils.isEmpty(beforeNumTwo) ? 0 : Integer.parseInt(beforeNumTwo));
            if (thisNum > 30 || thisNum <= 0 || thisNumTwo > 30 || thisNumTwo <= 0) {
                showTip(contactPerson, contactMobile);
            } else {
                reportTableNum(contactPerson, contactMobile);
            }
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside touch, so the user must press either the
     * first button (fill in again) or the second (submit anyway).
     */
    private void showTip(String contactPerson, String contactMobile) {
        String[] texts = new String[]{"重新填写", "确认提交"};
        NormalDialog dialog = new NormalDialog(ReportTableActivity.this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.btnText(texts);
        dialog.content("您输入的示数异常，是否继续提交").title("温馨提示").show();

        // The first button closes this screen. With two meters it also finishes the activity
        // returned by AppManager.preActivity(). The second button submits the same name and mobile
        // without rechecking the usage.
        dialog.setOnBtnClickL(
                () -> {
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(thisValue2)) {
                        AppManager.preActivity().finish();
                    }
                    finish();
                }
                , () -> {
                    dialog.dismiss();
                    reportTableNum(contactPerson, contactMobile);
                });

        // The window parameters are set after show() so the dialog spans the full screen width and
        // stays centred.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DisplayUtils.getScreenWidth(ReportTableActivity.this);
        attributes.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attributes);
    }



    /**
     * Each of the three fields is a comma-joined list in meter order. For example, codes "A" and
     * "B" give "A,B" and a single meter gives "A". If only the second value is set, the result
     * starts with a comma, such as ",B".
     */
    private void reportTableNum(String contactPerson, String contactMobile) {
        ProgressUtil.show(ReportTableActivity.this,"上报中");
        // The button stays disabled through the request. Only the error path turns it back on,
        // since success leaves this screen.
        tvReport.setEnabled(false);
        String meterCode = "";
        String thisValue = "";
        String imgKey = "";
        if (!TextUtils.isEmpty(meterCode1)) {
            meterCode = meterCode1;
        }
        if (!TextUtils.isEmpty(meterCode2)) {
            meterCode = meterCode +","+ meterCode2;
        }
        if (!TextUtils.isEmpty(thisValue1)) {
            thisValue = thisValue1;
        }
        if (!TextUtils.isEmpty(thisValue2)) {
            thisValue = thisValue +","+thisValue2;
        }
        if (!TextUtils.isEmpty(imgKey1)) {
            imgKey = imgKey1;
        }
        if (!TextUtils.isEmpty(imgKey2)) {
            imgKey = imgKey +","+ imgKey2;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userCode" , userCode);
        map.put("contacter" , contactPerson);
        map.put("contacterPhone" , contactMobile);
        map.put("meterCodes" , meterCode);
        map.put("meterNumbers" , thisValue);
        map.put("meterImgKeys" , imgKey);
        // The map goes through EncryptUtils.paramsSign, and its result, not map itself, is what
        // gets posted.
        Map<String, Object> param =  EncryptUtils.paramsSign(this,map,new HashSet<>());

        // Posts the signed form and reads the response body as a String. doFinally closes the
        // progress dialog whether the request succeeds or fails. RxLife.toMain delivers the result
        // on the main thread, bound to this activity's lifecycle.
        RxHttp.postForm(UrlConst.SAVE_DIAL_DATA)
                .addAll(param)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // The toast lasts 1000 ms, and the return is scheduled 2500 ms later so the
                    // message can be read first.
                    ToastUtil.show("上报成功" ,1000);
                    handler = new MyHandler(ReportTableActivity.this);
                    handler.sendEmptyMessageDelayed(FlagConst.FINISH_DELAY,2500);
        },new ReportTableErrorHandler(this));
    }

    /**
     * Package-private entry point that only forwards to onReportError.
     */
    void onReportTableNumError(ErrorInfo errorInfo) throws Exception {
        onReportError(errorInfo);
    }

    public void onReportError(ErrorInfo errorInfo) throws Exception {
        ToastUtil.showShort(errorInfo.getErrorMsg());
        // Turning the button back on lets the user retry after reading the error.
        tvReport.setEnabled(true);
    }


    /**
     * 正则判断手机号码格式
     *
     * @param mobiles 待检测的字符串
     * @return 不是合法手机号码时返回true
     */
    public boolean isNotMobile(String mobiles) {
        // matches() must consume the whole string, so the text has to be exactly eleven digits
        // with a leading 1, with no spaces or country prefix.
        Pattern p = Pattern.compile("^[1][0-9]{10}$"); // 验证手机号
        Matcher m = p.matcher(mobiles);
        return !m.matches();
    }

    /**
     * A static nested class holding only a weak reference, so the delayed message queued for it
     * does not keep the activity reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ReportTableActivity> weakReference;

        MyHandler(ReportTableActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FlagConst.FINISH_DELAY) {
                // When the activity has already been collected, the message does nothing.
                if (weakReference.get() != null) {
                    // Message FINISH_DELAY returns the stack to SelfReportActivity.
                    AppManager.getAppManager().returnToActivity(SelfReportActivity.class);
                }
            }
        }
    }
}
