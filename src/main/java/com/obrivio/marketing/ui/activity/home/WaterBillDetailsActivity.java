/*
 * Shows the details of one water bill. initView opens a progress dialog and binds the views.
 * initData reads the bill date and user code from the launching Intent, signs them with
 * EncryptUtils and requests the bill. On success, showView fills the screen from the parsed
 * WaterBillDeatils, or the no-data view replaces it when the payload is empty. The two Intent
 * values stay in fields because onClick reuses them to open WebActivity for payment, and the
 * dialog is closed in doFinally after success or error alike.
 */
package com.obrivio.marketing.ui.activity.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.WaterBillDeatils;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.TimeUtils;
import com.obrivio.marketing.util.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 账单详情页面
 */
public class WaterBillDetailsActivity extends BaseActivity implements View.OnClickListener {

    //参数
    private String billDate;
    /**
     * Together with billDate, filled in initData from the Intent extras and read again in onClick;
     * getString leaves either one null when its key is absent.
     */
    private String userCode;

    //控件
    private ScrollView svContent;
    /**
     * Shown instead of svContent when the response data is empty; after a successful response
     * exactly one of the two is visible.
     */
    private LinearLayout llNoData;
    private TextView tvBillDate;
    private TextView tvAmount;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvStartValue;
    private TextView tvEndValue;
    private TextView tvWaterMeter;
    private TextView tvTotal;
    private TextView tvGrandTotal;
    /**
     * Labels for the two reading rows; they are relabelled with the meter numbers only when the
     * bill covers two meters.
     */
    private TextView tvStartTip;
    private TextView tvEndTip;
    private LinearLayout llFirstStep;
    private TextView tvFirstStepTitle;
    private TextView tvFirstPrice;
    private TextView tvFirstTotal;
    private TextView tvFirstAmount;
    private View vFirstStep;
    private LinearLayout llSecondStep;
    private TextView tvSecondPrice;
    private TextView tvSecondTotal;
    private TextView tvSecondAmount;
    private LinearLayout llThirdStep;
    private TextView tvThirdPrice;
    private TextView tvThirdTotal;
    private TextView tvThirdAmount;
    private TextView tvTaxPrice;
    private TextView tvTaxTotal;
    private TextView tvTaxAmount;
    private TextView tvWaterPrice;
    private TextView tvWaterTotal;
    private TextView tvWaterAmount;
    /**
     * Remaining volume in the first and second tiers; tvSecondLast is only made visible when the
     * bill has a second tier.
     */
    private TextView tvFirstLast;
    private TextView tvSecondLast;
    /**
     * Hidden for type 2 bills and shown for every other type.
     */
    private LinearLayout llJtsl;
    /**
     * Together with viewBiaoWei, hidden when the readings cover two meters and shown for a single
     * meter.
     */
    private LinearLayout llBiaoWei;
    private View viewBiaoWei;

    @Override
    public int getLayoutId() {
        return R.layout.activity_water_bill_details;
    }

    @Override
    public void initView() {
        ProgressUtil.show(this);
        initId();
    }

    /**
     * Binds every view, sets the title and click listeners, then calls initData last so the
     * request starts only once all the fields showView uses are bound.
     */
    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        TextView tvPayNow = findViewById(R.id.tv_pay_now);
        svContent = findViewById(R.id.sv_content);
        llNoData = findViewById(R.id.ll_no_data);
        tvBillDate = findViewById(R.id.tv_bill_date);
        tvAmount = findViewById(R.id.tv_amount);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);
        tvStartValue = findViewById(R.id.tv_start_value);
        tvEndValue = findViewById(R.id.tv_end_value);
        tvWaterMeter = findViewById(R.id.tv_water_meter);
        tvTotal = findViewById(R.id.tv_total);
        tvGrandTotal = findViewById(R.id.tv_grand_total);
        tvStartTip = findViewById(R.id.tv_start_tip);
        tvEndTip = findViewById(R.id.tv_end_tip);
        llFirstStep = findViewById(R.id.ll_first_step);
        tvFirstStepTitle = findViewById(R.id.tv_first_step_title);
        tvFirstPrice = findViewById(R.id.tv_first_price);
        tvFirstTotal = findViewById(R.id.tv_first_total);
        tvFirstAmount = findViewById(R.id.tv_first_amount);
        vFirstStep = findViewById(R.id.v_first_step);
        llSecondStep = findViewById(R.id.ll_second_step);
        tvSecondPrice = findViewById(R.id.tv_second_price);
        tvSecondTotal = findViewById(R.id.tv_second_total);
        tvSecondAmount = findViewById(R.id.tv_second_amount);
        llThirdStep = findViewById(R.id.ll_third_step);
        tvThirdPrice = findViewById(R.id.tv_third_price);
        tvThirdTotal = findViewById(R.id.tv_third_total);
        tvThirdAmount = findViewById(R.id.tv_third_amount);
        tvTaxPrice = findViewById(R.id.tv_tax_price);
        tvTaxTotal = findViewById(R.id.tv_tax_total);
        tvTaxAmount = findViewById(R.id.tv_tax_amount);
        tvWaterPrice = findViewById(R.id.tv_water_price);
        tvWaterTotal = findViewById(R.id.tv_water_total);
        tvWaterAmount = findViewById(R.id.tv_water_amount);
        tvFirstLast = findViewById(R.id.tv_first_last);
        tvSecondLast = findViewById(R.id.tv_second_last);
        llJtsl = findViewById(R.id.ll_jtsl);
        llBiaoWei = findViewById(R.id.ll_biao_wei);
        viewBiaoWei = findViewById(R.id.v_biao_wei);
        //数据
        tvTitleName.setText("账单详情");
        //监听
        ivLeftBack.setOnClickListener(this);
        tvPayNow.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // getExtras() must be non-null, so this activity has to be started with its extras set; a
        // missing key only yields null.
        billDate = getIntent().getExtras().getString("billDate");
        userCode = getIntent().getExtras().getString("userCode");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userCode", userCode);
        maps.put("billDate", billDate);
        Set<String> set = new HashSet<>();
        // The signed map returned by paramsSign, not maps itself, is what addAll sends with the
        // GET.
        Map map = EncryptUtils.paramsSign(this, maps, set);
        // asResponse yields the reply as a String; doFinally closes the dialog from initView on
        // success or error, and RxLife.toMain delivers results on the main thread and ties the
        // subscription to this activity's lifecycle.
        RxHttp.get(UrlConst.GET_BILL_DETAILS)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // ResultParse extracts the data part; an empty string or a literal empty JSON
                    // object both count as no bill, so the scroll view is hidden and the no-data
                    // view shown.
                    String data = ResultParse.parseData(s);
                    if (TextUtils.isEmpty(data) || "{}".equals(data)) {
                        svContent.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Visibility is set in both directions so the content view shows whatever the
                    // layout starts with.
                    svContent.setVisibility(View.VISIBLE);
                    llNoData.setVisibility(View.GONE);
                    //解析数据
                    WaterBillDeatils deatils = GsonUtil.fromJson(data, WaterBillDeatils.class);
                    // Gson maps the data JSON onto WaterBillDeatils before any view is filled.
                    showView(deatils);
                }, WaterBillDetailsErrorHandler.INSTANCE);
    }

    /**
     * Static and reads no activity state; it shows the same short network toast whatever the
     * ErrorInfo holds.
     */
    static void onInitDataError(ErrorInfo info) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * Fills all views from one bill. Each tier row is hidden when its bean is null, while tax and
     * waterborne fees show zeros instead. The type check at the end overrides the tier rows set
     * earlier.
     */
    private void showView(WaterBillDeatils deatils) {
        String dateFromTime = deatils.getStartDate();
        // Start and end dates arrive as dot-separated year.month.day text and are reformatted into
        // the Chinese year, month, day form by parsing to a Date and formatting again.
        Date fromDate = TimeUtils.getDateByFormat(dateFromTime, "yyyy.MM.dd");
        String timeToDate = TimeUtils.getStringByFormat(fromDate, "yyyy年MM月dd日");
        String dateEndTime = deatils.getEndDate();
        Date endDate = TimeUtils.getDateByFormat(dateEndTime, "yyyy.MM.dd");
        String endTimeToDate = TimeUtils.getStringByFormat(endDate, "yyyy年MM月dd日");
        tvBillDate.setText(deatils.getBillDate() + "账单总计");
        tvAmount.setText(String.valueOf(deatils.getAmount()));
        tvStartDate.setText(timeToDate);
        tvEndDate.setText(endTimeToDate);
        String startValue = deatils.getStartValue();
        String endValue = deatils.getEndValue();
        String waterMeter = deatils.getWaterMeter();
        // A bill covers two meters only when all three fields contain a slash. Parts pair by
        // position: start "100/200" and end "130/260" give usages 30 and 60. Only the first two
        // parts are used, and each must be an integer string for Integer.parseInt.
        if (startValue.contains("/") && endValue.contains("/") && waterMeter.contains("/")) {
            //两块水表：分别用止数减去起数计算用水量
            String[] split = waterMeter.split("/");
            tvStartTip.setText("水表" + split[0] + "：");
            tvEndTip.setText("水表" + split[1] + "：");
            String[] startValues = startValue.split("/");
            String[] endValues = endValue.split("/");
            String firstStartValue = startValues[0];
            String firstEnd = endValues[0];
            String seconcdStartValue = startValues[1];
            String secondEndValue = endValues[1];
            int firstTotal = Integer.parseInt(firstEnd) - Integer.parseInt(firstStartValue);
            int secondTotal = Integer.parseInt(secondEndValue) - Integer.parseInt(seconcdStartValue);
            tvStartValue.setText("起数" + firstStartValue + "，止数" + firstEnd + "，用水量" + firstTotal + "m³");
            tvEndValue.setText("起数" + seconcdStartValue + "，止数" + secondEndValue + "，用水量" + secondTotal + "m³");
            llBiaoWei.setVisibility(View.GONE);
            viewBiaoWei.setVisibility(View.GONE);
        } else {
            // Single meter: the readings are shown as sent, with no usage computed here.
            tvStartValue.setText(startValue);
            tvEndValue.setText(endValue);
            llBiaoWei.setVisibility(View.VISIBLE);
            viewBiaoWei.setVisibility(View.VISIBLE);
        }
        // The meter field is shown whole, slash included, in both cases.
        tvWaterMeter.setText(deatils.getWaterMeter());
        tvTotal.setText(deatils.getTotal() + "m³");
        tvGrandTotal.setText(deatils.getGrandTotal() + "m³");
        // Each tier bean is optional: null hides its row; otherwise price, volume and amount are
        // shown with their units.
        WaterBillDeatils.FirstStepBean firstStep = deatils.getFirstStep();
        if (firstStep == null) {
            llFirstStep.setVisibility(View.GONE);
        } else {
            llFirstStep.setVisibility(View.VISIBLE);
            tvFirstPrice.setText("水价：" + firstStep.getPrice() + "元/m³");
            tvFirstTotal.setText("用量：" + firstStep.getTotal() + "m³");
            tvFirstAmount.setText("金额：" + firstStep.getAmount() + "元");
        }
        WaterBillDeatils.SecondStepBean secondStep = deatils.getSecondStep();
        if (secondStep == null) {
            llSecondStep.setVisibility(View.GONE);
        } else {
            llSecondStep.setVisibility(View.VISIBLE);
            tvSecondPrice.setText("水价：" + secondStep.getPrice() + "元/m³");
            tvSecondTotal.setText("用量：" + secondStep.getTotal() + "m³");
            tvSecondAmount.setText("金额：" + secondStep.getAmount() + "元");
        }
        WaterBillDeatils.ThirdStepBean thirdStep = deatils.getThirdStep();
        if (thirdStep == null) {
            llThirdStep.setVisibility(View.GONE);
        } else {
            llThirdStep.setVisibility(View.VISIBLE);
            tvThirdPrice.setText("水价：" + thirdStep.getPrice() + "元/m³");
            tvThirdTotal.setText("用量：" + thirdStep.getTotal() + "m³");
            tvThirdAmount.setText("金额：" + thirdStep.getAmount() + "元");
        }
        // Unlike the tiers, a missing tax or waterborne fee keeps its row and shows zero values.
        WaterBillDeatils.TaxFeeBean taxFee = deatils.getTaxFee();
        if (taxFee == null) {
            tvTaxPrice.setText("水价：0元/m³");
            tvTaxTotal.setText("用量：0m³");
            tvTaxAmount.setText("金额：0元");
        } else {
            tvTaxPrice.setText("水价：" + taxFee.getPrice() + "元/m³");
            tvTaxTotal.setText("用量：" + taxFee.getTotal() + "m³");
            tvTaxAmount.setText("金额：" + taxFee.getAmount() + "元");
        }
        WaterBillDeatils.WaterborneFeeBean waterborneFee = deatils.getWaterborneFee();
        if (waterborneFee == null) {
            tvWaterPrice.setText("水价：0元/m³");
            tvWaterTotal.setText("用量：0m³");
            tvWaterAmount.setText("金额：0");
        } else {
            tvWaterPrice.setText("水价：" + waterborneFee.getPrice() + "元/m³");
            tvWaterTotal.setText("用量：" + waterborneFee.getTotal() + "m³");
            tvWaterAmount.setText("金额：" + waterborneFee.getAmount() + "元");
        }
        // Without stepLeft both remaining volumes read zero, and with it a null count inside also
        // shows as zero. The second line is shown only when a second tier exists; otherwise its
        // visibility stays as the layout sets it.
        WaterBillDeatils.StepLeftBean stepLeft = deatils.getStepLeft();
        if (stepLeft == null) {
            tvFirstLast.setText("第一阶梯剩余：0m³");
            if (secondStep != null) {
                tvSecondLast.setVisibility(View.VISIBLE);
                tvSecondLast.setText("第二阶梯剩余：0m³");
            }
        } else {
            Integer fist = stepLeft.getFist();
            fist = fist == null ? 0 : fist;
            tvFirstLast.setText("第一阶梯剩余：" + fist + "m³");
            if (secondStep != null) {
                tvSecondLast.setVisibility(View.VISIBLE);
                Integer second = stepLeft.getSecond();
                second = second == null ? 0 : second;
                tvSecondLast.setText("第二阶梯剩余：" + second + "m³");
            }
        }
        //账单类型为2时不分阶梯
        if (2 == deatils.getType()) {
            // Type 2 is checked last so it overrides the tier visibility set above. The first tier
            // row becomes the only fee row, retitled as plain water fee, even if a second or third
            // bean was present.
            tvFirstStepTitle.setText("水费");
            llThirdStep.setVisibility(View.GONE);
            llSecondStep.setVisibility(View.GONE);
            llJtsl.setVisibility(View.GONE);
        } else {
            // Every other type keeps the tiered title and shows llJtsl again.
            tvFirstStepTitle.setText("水费（第一阶梯）");
            llJtsl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Pay now needs both Intent values; if either is null or empty it
        // only shows a toast. Otherwise it passes both to WebActivity with type 5.
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_pay_now:   //立即缴费
                if (TextUtils.isEmpty(billDate) || TextUtils.isEmpty(userCode)) {
                    ToastUtil.showShort("未查询到该账单账期和用户编号");
                    return;
                }
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("billDate", billDate);
                intent.putExtra("userCode", userCode);
                startActivity(intent);
                break;
            default:
        }
    }
}
