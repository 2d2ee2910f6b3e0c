/*
 * Lets the user book an appointment slot for one account, which arrives as JSON under the
 * "itemJson" extra. Startup fills the header from that account, then fetches the bookable dates
 * and their periods. It turns them into a list of date entries plus a map from each date string to
 * its period entries, and builds the date picker. Choosing an open date clears the time and
 * rebuilds the time picker from that map, and choosing an open period stores its id and its start
 * and end times. Confirm checks the four inputs, posts the signed booking form and, on success,
 * closes the screen after a delay.
 */
package com.obrivio.marketing.ui.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.DateConfig;
import com.obrivio.marketing.domain.ReserveConfirmDate;
import com.obrivio.marketing.domain.ReserveLookupItem;
import com.obrivio.marketing.domain.TimeConfig;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class ReserveConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Start time, end time and id of the chosen period. Only the time picker callback writes them,
     * and confirm() sends them as they are.
     */
    private String apptStartTime;
    private String apptEndTime;
    private String periodId;
    /**
     * Account code taken from the passed item and sent as userCode with the booking.
     */
    private String userCode;
    private EditText etContactPerson;
    private EditText etContactMobile;
    /**
     * Built only once dates load with at least one entry. onClick checks dateList first, so show()
     * is never reached while this is still null.
     */
    private OptionsPickerView<DateConfig> pvOptionsDate;
    private TextView tvDate;
    /**
     * Picker entries in server order. Non-bookable dates carry a suffix in their name, but the
     * picker callback refuses them.
     */
    private List<DateConfig> dateList;
    private OptionsPickerView pvOptionsTime;
    /**
     * Periods of the currently chosen date, taken from timeMap. It stays null until a date is
     * picked, so tapping the time row first only shows a toast.
     */
    private List<TimeConfig> timeList;
    private TextView tvConfirm;
    /**
     * Holds the handler that closes the screen after a successful booking.
     */
    private MyHandler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reserve_confirm;
    }

    @Override
    public void initView() {
        ProgressUtil.show(this);
        initId();
    }


    private void initId() {
        ImageView iv_left_back = findViewById(R.id.iv_left_back);
        TextView tv_title_name = findViewById(R.id.tv_title_name);
        tvConfirm = findViewById(R.id.tv_confirm);
        RelativeLayout rlDate = findViewById(R.id.rl_date);
        RelativeLayout rlTime = findViewById(R.id.rl_time);
        tvUserCode = findViewById(R.id.tv_user_code);
        tvTag = findViewById(R.id.tv_tag);
        tvAddress = findViewById(R.id.tv_address);
        tvDate = findViewById(R.id.tv_date);
        tvTime = findViewById(R.id.tv_time);
        tvDefault = findViewById(R.id.tv_default);
        etContactPerson = findViewById(R.id.et_contact_person);
        etContactMobile = findViewById(R.id.et_contact_mobile);
        tv_title_name.setText("预约确认");

        iv_left_back.setOnClickListener(this);
        rlDate.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        initTopInfo();
    }

    private void initTopInfo() {
        Bundle extras = getIntent().getExtras();
        // The caller must supply this extra. The item's fields are read without null checks, and
        // tag must be non-null because its length is read directly.
        String itemJson = extras.getString("itemJson");
        ReserveLookupItem item = GsonUtil.fromJson(itemJson, ReserveLookupItem.class);
        String code = item.getCode();
        String address = item.getAddress();
        String mobile = item.getMobile();
        tvUserCode.setText(code);
        tvAddress.setText(address);

        // When the account already has a mobile number, the field is filled and disabled, so that
        // number cannot be edited before sending.
        if (!TextUtils.isEmpty(mobile)){
            etContactMobile.setText(mobile);
            etContactMobile.setEnabled(false);
        }

        String tag = item.getTag();
        // Tags longer than four characters are cut to their first four plus the ellipsis string.
        // For example, a six-character tag shows characters one to four followed by the ellipsis.
        if (tag.length() > 4) {
            String ellipsis = getString(R.string.text_ellipsis);
            String substring = tag.substring(0, 4);
            String label = String.format("%s%s", substring, ellipsis);
            tvTag.setText(label);
        } else {
            tvTag.setText(tag);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
        if (item.getIsDefault() == 0) {
            tvDefault.setVisibility(View.INVISIBLE);
        } else {
            tvDefault.setVisibility(View.VISIBLE);
        }

        userCode = item.getCode();

        initData();
    }

    private void initData() {
        ProgressUtil.show(this);
        HashMap<String, Object> map = new HashMap<>();
        HashSet<String> set = new HashSet<>();
        // The request has no parameters of its own. Only what paramsSign returns for the empty map
        // is sent.
        Map<String, Object> resultParams = EncryptUtils.paramsSign(this, map, set);
        RxHttp.get(UrlConst.GET_RESERVATION_DATE_TIME)
                .addAll(resultParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                            String data = ResultParse.parseData(s);
                            List<ReserveConfirmDate> list = GsonUtil.fromJson(data, new TypeToken<List<ReserveConfirmDate>>() {
                            }.getType());
                            // An empty result still leaves empty, non-null collections and builds
                            // no picker, so the date row reports that no dates were found.
                            if (list.isEmpty()){
                                dateList = new ArrayList<>();
                                timeMap = new HashMap<>();
                                return;
                            }
                            filerData(list);
                        },
                        ReserveConfirmInitErrorHandler.INSTANCE);
    }

    /**
     * Static, so calling it needs no activity instance. It only shows the error message.
     */
    static void onInitDataError(ErrorInfo info) {
        ToastUtil.showShort(info.getErrorMsg());
    }

    /**
     * Maps each bare date string, without any suffix, to its period entries. initTimePicker looks
     * it up by the date label text.
     */
    private Map<String ,List<TimeConfig>> timeMap;

    /**
     * Rebuilds both collections from scratch, so a repeated load replaces the old entries instead
     * of adding to them.
     */
    private void filerData(List<ReserveConfirmDate> list) {
        dateList = new ArrayList<>();
        timeMap = new HashMap<>();
        for (ReserveConfirmDate data : list) {
            String date = data.getDate();
            int reservation = data.getReservation();
            DateConfig dateConfig = new DateConfig();
            dateConfig.setReservation(reservation);
            // A reservation of 0 marks a non-bookable day. Its label gets a suffix, and the picker
            // callback ignores it.
            if (reservation == 0) {
                dateConfig.setName(date + "（非预约日）");
            } else {
                dateConfig.setName(date);
            }
            dateList.add(dateConfig);

            List<ReserveConfirmDate.PeriodsBean> periods = data.getPeriods();
            List<TimeConfig> timeList = new ArrayList<>();
            for (ReserveConfirmDate.PeriodsBean period : periods) {
                String id = period.getId();
                String startTime = period.getStartTime();
                String endTime = period.getEndTime();
                int reservation1 = period.getReservation();
                TimeConfig timeConfig = new TimeConfig();
                timeConfig.setId(id);
                timeConfig.setStartTime(startTime);
                timeConfig.setEndTime(endTime);
                timeConfig.setReservation(reservation1);
                // A period with reservation 0 is full. It stays listed with a suffix but cannot be
                // chosen.
                if (reservation1 == 0) {
                    timeConfig.setName(startTime + "~" + endTime + "（预约已满）");
                } else {
                    timeConfig.setName(startTime + "~" + endTime);
                }
                timeList.add(timeConfig);
            }
            // The key is the bare date, which equals the label of every bookable date, and those
            // are the only dates the picker accepts. For example, a date "X" with reservation 1 is
            // shown as "X" and later found by timeMap.get("X").
            timeMap.put(date,timeList);
        }

        initDatePicker();
    }

    private TextView tvUserCode;
    private TextView tvTag;
    private TextView tvAddress;
    private TextView tvTime;
    private TextView tvDefault;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.rl_date:
                // dateList is null before the load returns and empty when nothing came back. Both
                // cases stop here, before the picker is touched.
                if (dateList == null || dateList.isEmpty()){
                    ToastUtil.showShort("未查询到预约日期");
                    return;
                }
                pvOptionsDate.show();
                break;
            case R.id.rl_time:
                if (timeList == null || timeList.isEmpty()){
                    ToastUtil.showShort("未查询到预约时间");
                    return;
                }
                pvOptionsTime.show();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            default:
                break;
        }
    }


    private void initDatePicker() {

        // options1 is the index into dateList. The other two wheels are unused because setPicker
        // gets only one level.
        pvOptionsDate = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            DateConfig dateConfig = dateList.get(options1);
            int reservation = dateConfig.getReservation();
            // Choosing a non-bookable day leaves the previous date, time and period untouched.
            if (reservation == 0) {
                return;
            }
            tvDate.setText(dateConfig.getName());

            // The old time belonged to the previous date. Clearing it makes confirm() refuse until
            // a period of the new date is chosen, although the stored period fields keep their old
            // values until then.
            tvTime.setText("");

            initTimePicker();

        }).setCancelColor(getResources().getColor(R.color.text_color_111111)).setSubmitColor(getResources().getColor(R.color.text_color_111111)).build();
        pvOptionsDate.setPicker(dateList);

        // Lifts the dialog by the navigation bar height, so its buttons sit above that bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pvOptionsDate.getDialogContainerLayout().getLayoutParams();
        params.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptionsDate.getDialogContainerLayout().setLayoutParams(params);
    }

    private void initTimePicker() {
       // Only bookable dates reach this point, so the label is the bare date and matches a timeMap
       // key.
       String selectDate = tvDate.getText().toString();
       timeList = timeMap.get(selectDate);
        pvOptionsTime = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            // Reads the field, which holds the list this picker was built with, because this
            // method replaces both together.
            TimeConfig timeConfig = timeList.get(options1);
            int reservation = timeConfig.getReservation();
            if (reservation == 0) {
                return;
            }
            String text = timeConfig.getName();
            tvTime.setText(text);

            // These three values are what confirm() sends. The visible label only serves to check
            // that a time was chosen.
            periodId = timeConfig.getId();
            apptStartTime = timeConfig.getStartTime();
            apptEndTime = timeConfig.getEndTime();

        }).setCancelColor(getResources().getColor(R.color.text_color_111111)).setSubmitColor(getResources().getColor(R.color.text_color_111111)).build();
        pvOptionsTime.setPicker(timeList);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pvOptionsTime.getDialogContainerLayout().getLayoutParams();
        params.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptionsTime.getDialogContainerLayout().setLayoutParams(params);
    }

    private void confirm() {
        String date = tvDate.getText().toString();
        String time = tvTime.getText().toString();
        String contactPerson = etContactPerson.getText().toString();
        String contactMobile = etContactMobile.getText().toString();
        // The checks run in this order and stop at the first missing value, each with its own
        // toast.
        if (TextUtils.isEmpty(date)) {
            ToastUtil.showShort("请选择预约日期");
            return;
        }
        if (TextUtils.isEmpty(time)) {
            ToastUtil.showShort("请选择预约时间");
            return;
        }
        if (TextUtils.isEmpty(contactPerson)) {
            ToastUtil.showShort("请输入联系人");
            return;
        }
        if (TextUtils.isEmpty(contactMobile)) {
            ToastUtil.showShort("请输入联系电话");
            return;
        }

        ProgressUtil.show(this,"预约中");
        // Disables the button before sending, so a second tap cannot post the same booking again.
        changeBtnConfirm(true);
        HashMap<String, Object> params = new HashMap<>();
        // apptDate is the date label, which is the bare server date string.
        params.put("apptDate", date);
        params.put("apptStartTime", apptStartTime);
        params.put("apptEndTime", apptEndTime);
        params.put("periodId", periodId);
        params.put("userCode", userCode);
        params.put("contacter", contactPerson);
        params.put("contacterPhone", contactMobile);
        Set<String> keys = new HashSet<>();
        Map<String, Object> resultParams = EncryptUtils.paramsSign(this, params, keys);
        RxHttp.postForm(UrlConst.SAVE_RESERVATION)
                .addAll(resultParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // The toast lasts 1000 ms and the screen closes 2500 ms after success, so the
                    // message can be read before the screen goes.
                    ToastUtil.show("预约已提交",1000);
                    handler = new MyHandler(this);
                    handler.sendEmptyMessageDelayed(FlagConst.FINISH_DELAY,2500);
                }, new ReserveConfirmErrorHandler(this));
    }

    /**
     * Shows the error message and re-enables the button so the booking can be retried.
     * changeBtnConfirm never changes the label, so only the enabled state needs restoring.
     */
    void onConfirmError(ErrorInfo info) {
        ToastUtil.showShort(info.getErrorMsg());
        tvConfirm.setEnabled(true);
    }

    /**
     * Static, with a weak reference, so a pending delayed message does not keep a closed activity
     * alive. If the activity is already gone, nothing happens.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ReserveConfirmActivity> weakReference;
        MyHandler(ReserveConfirmActivity activity) {
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only FINISH_DELAY is handled, and other messages are ignored.
            switch (msg.what) {
                case FlagConst.FINISH_DELAY:
                    ReserveConfirmActivity activity = weakReference.get();
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
            }
        }
    }

    /**
     * 切换预约按钮状态
     *
     * @param isConfirm 是否正在预约中
     */
    private void changeBtnConfirm(boolean isConfirm) {
        if (isConfirm) {
            tvConfirm.setText("预约");
            tvConfirm.setEnabled(false);
        } else {
            tvConfirm.setText("预约");
        }
    }

}
