/*
 * Shows the monthly water bill for one account. initView opens a progress dialog, binds the views
 * and reads the account from the intent's "itemJson" extra to fill the header. It then requests
 * the list of billing months for that user code. When months arrive, it builds a single-wheel
 * picker and loads the first month's bill. Picking another month loads that month's bill instead.
 * Each bill response either shows the no-data layout or passes the parsed bill to showView, which
 * fills the reading, tiered-price and fee sections. The fields months, userCode, selectOptionIndex
 * and pvOptions carry state between these callbacks, and the picker exists only once a non-empty
 * month list has loaded.
 */
package com.obrivio.marketing.ui.activity.water;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MineAccountItem;
import com.obrivio.marketing.domain.WaterBillDeatils;
import com.obrivio.marketing.domain.YearMonth;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.TimeUtils;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * One listener serves the back arrow, the month row and the pay-now button, all registered in
 * initId.
 */
public class MonthBillActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivLeftBack;
    private TextView tvTitleName;
    private TextView tvMonth;
    private TextView tvUserCode, tvDefault, tvAddress, tvTag;
    private LinearLayout llNoData;
    private ScrollView svContent;
    private TextView tvStartDate, tvEndDate, tvStartValue, tvEndValue, tvStartTip, tvEndTip, tvWaterMeter,
            tvTotal, tvGrandTotal, tvAmount;
    private TextView tvFirstStepTitle, tvFirstPrice, tvFirstTotal, tvFirstAmount;
    private LinearLayout llFirstStep, llSecondStep, llThirdStep, llBiaoWei;
    private TextView tvSecondPrice, tvSecondTotal, tvSecondAmount;
    private TextView tvThirdPrice, tvThirdTotal, tvThirdAmount;
    private TextView tvTaxPrice,tvTaxTotal, tvTaxAmount;
    private TextView tvWaterPrice,tvWaterTotal,tvWaterAmount;
    private LinearLayout llJtsl, llPay;
    private TextView tvFirstLast, tvSecondLast, tvPrompt;
    private TextView tvPayNow;
    private View vFirstStep;

    /**
     * Stays null until the month-list request succeeds; picker option i maps to months.get(i).
     */
    private List<String> months;
    /**
     * Set once in initTopInfo and reused as a parameter by both requests and by the pay-now
     * intent.
     */
    private String userCode;
    /**
     * Built only by showMonthDialog after a non-empty month list, so onClick checks months before
     * touching it.
     */
    private OptionsPickerView<String> pvOptions;
    /**
     * Index of the month currently shown, pushed back into the picker before each show so the
     * wheel opens on that month.
     */
    private int selectOptionIndex;

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        // This dialog is closed by the doFinally of the month-list request that initId starts
        // through initTopInfo and initData.
        ProgressUtil.show(this);

        initId();
    }

    /**
     * Binds every view first, because initTopInfo and the later callbacks write into these fields.
     */
    private void initId() {
        ivLeftBack = findViewById(R.id.iv_left_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        RelativeLayout rlMonth = findViewById(R.id.rl_month);
        tvUserCode = findViewById(R.id.tv_user_code);
        tvTag = findViewById(R.id.tv_tag);
        tvAddress = findViewById(R.id.tv_address);
        tvMonth = findViewById(R.id.tv_month);
        llNoData = findViewById(R.id.ll_no_data);
        svContent = findViewById(R.id.sv_content);
        llBiaoWei = findViewById(R.id.ll_biao_wei);
        tvDefault = findViewById(R.id.tv_default);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);
        tvStartValue = findViewById(R.id.tv_start_value);
        tvEndValue = findViewById(R.id.tv_end_value);
        tvStartTip = findViewById(R.id.tv_start_tip);
        tvEndTip = findViewById(R.id.tv_end_tip);
        tvWaterMeter = findViewById(R.id.tv_water_meter);
        tvTotal = findViewById(R.id.tv_total);
        tvGrandTotal = findViewById(R.id.tv_grand_total);
        tvAmount = findViewById(R.id.tv_amount);
        tvPayNow = findViewById(R.id.tv_pay_now);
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
        llJtsl = findViewById(R.id.ll_jtsl);
        tvFirstLast = findViewById(R.id.tv_first_last);
        tvSecondLast = findViewById(R.id.tv_second_last);
        llPay = findViewById(R.id.ll_pay);
        tvPrompt = findViewById(R.id.tv_prompt);

        // The back arrow, month row and pay-now button all route into onClick through this
        // activity.
        tvTitleName.setText("月度账单");
        ivLeftBack.setOnClickListener(this);
        rlMonth.setOnClickListener(this);
        tvPayNow.setOnClickListener(this);

        // Must run after all lookups above, since it writes into tvUserCode, tvTag, tvAddress and
        // tvDefault.
        initTopInfo();
    }

    private void initTopInfo() {
        //先设置基本数据
        String itemJson = Objects.requireNonNull(this.getIntent().getExtras()).getString("itemJson");
        MineAccountItem mineAccountItem = GsonUtil.fromJson(itemJson, MineAccountItem.class);
        // A null parse result fails here with a NullPointerException instead of later inside the
        // view code.
        userCode = Objects.requireNonNull(mineAccountItem).getCode();
        String tag = mineAccountItem.getTag();
        String address = mineAccountItem.getAddress();

        //显示用户号
        tvUserCode.setText(userCode);
        tvAddress.setText(address);
        //根据tag值显示自定义名称
        if (tag.length() > 4) { //如果是超过四个字，显示纯四个字...模式
            // Tags longer than four characters are cut to their first four plus "...", so a
            // six-character tag shows four characters then the dots; a tag of four or fewer is
            // shown whole.
            tvTag.setText(tag.substring(0, 4) + "...");
        } else {
            tvTag.setText(tag);
        }
        //判断是否默认用户号
        if (mineAccountItem.getIsDefault() == 0) {
            // INVISIBLE, not GONE, keeps the badge's space so the header layout does not shift
            // between default and non-default accounts.
            tvDefault.setVisibility(View.INVISIBLE);
        } else {
            tvDefault.setVisibility(View.VISIBLE);
        }

        //获取月份列表
        initData();
    }

    @SuppressLint("CheckResult")
    private void initData() {
        // paramsSign turns this one-entry map into the map added to the request with addAll.
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", userCode);
        final Map<String, String> header = EncryptUtils.paramsSign(MonthBillActivity.this, params, new HashSet<>());
        //获取月份列表
        RxHttp.get(UrlConst.GET_MONTHS_AND_YEARS)
                .addAll(header)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(MonthBillActivity.this))
                .subscribe(json -> {
                    //解析月份数据
                    String data = ResultParse.parseData(json);
                    // doFinally closes the initView progress dialog on success or error;
                    // RxLife.toMain delivers on the main thread and ties the subscription to this
                    // activity's lifecycle, so the callback can touch views.
                    YearMonth yearMonth = GsonUtil.fromJson(data, YearMonth.class);
                    months = yearMonth.getMonths();
                    //取第一个数查月度账单，如没有数据，显示无数据
                    if (months == null || months.isEmpty()) {
                        // With no months, the content is hidden and pvOptions is never built; the
                        // month-row click then only shows a toast.
                        svContent.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        ToastUtil.showShort("未查询到月份列表数据，请稍后重试");
                    } else {
                        //初始化选择月份弹框
                        showMonthDialog();
                        //取第一个数查月度账单
                        selectOptionIndex = 0;
                        // The picker is built before the first query, and the index starts at 0 so
                        // the first picker open matches the month loaded here.
                        String firstMonth = months.get(0);
                        tvMonth.setText(firstMonth);
                        queryMonthBillData(firstMonth);
                    }
                }, MonthBillInitErrorHandler.INSTANCE);
    }

    /**
     * Shows the error's own message as a toast; it changes no view state.
     */
    static void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort(error.getErrorMsg());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_month_bill;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids other than these three do nothing.
        switch (v.getId()) {
            case R.id.iv_left_back://返回
                finish();
                break;
            case R.id.rl_month:
                if (months == null || months.isEmpty()) {
                    ToastUtil.showShort("未查询到月份列表数据源，请稍后重试");
                } else {
                    // Restores the wheel to the shown month, because the picker keeps its own
                    // position between opens.
                    pvOptions.setSelectOptions(selectOptionIndex);
                    pvOptions.show();
                }
                break;
            case R.id.tv_pay_now://立即缴费
                // tvMonth always holds the month last chosen, so the web page receives the bill
                // date currently on screen, together with type 5 and the user code.
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("type",5);
                intent.putExtra("billDate",tvMonth.getText().toString());
                intent.putExtra("userCode",userCode);
                startActivity(intent);
                break;

        }
    }

    /**
     * 初始化月份选择弹框
     */
    private void showMonthDialog() {
        // options1 is the row in the single wheel; option2 and options3 have no wheel behind them
        // because setPicker gets one list. The index is stored before querying so the next open
        // starts on this month.
        pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            selectOptionIndex = options1;
            String month = months.get(options1);
            tvMonth.setText(month);
            queryMonthBillData(month);
        })
                .setCancelColor(getResources().getColor(R.color.text_color_111111))
                .setSubmitColor(getResources().getColor(R.color.text_color_111111))
                .build();

        // One list gives one wheel, with rows in the same order as months.
        pvOptions.setPicker(months);

        //设置navBar高度底边距
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pvOptions.getDialogContainerLayout().getLayoutParams();
        // Lifts the dialog by the navigation-bar height so its bottom edge is not covered by the
        // system buttons.
        lp.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptions.getDialogContainerLayout().setLayoutParams(lp);
    }


    /**
     * 获取月份账单数据
     */
    @SuppressLint({"CheckResult", "SetTextI18n"})
    private void queryMonthBillData(String month) {
        // Each query opens its own progress dialog, which the doFinally below closes on success or
        // error.
        ProgressUtil.show(this);
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", userCode);
        params.put("billDate", month);
        final Map<String, String> header = EncryptUtils.paramsSign(MonthBillActivity.this, params, new HashSet<>());
        RxHttp.get(UrlConst.GET_MONTHLY_BILL)
                .addAll(header)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(MonthBillActivity.this))
                .subscribe(json -> {
                    //解析账单数据
                    String billJson = ResultParse.parseData(json);
                    //如没有数据，显示无数据
                    if (TextUtils.isEmpty(billJson) || "{}".equals(billJson)) {
                        // An empty body or an empty JSON object counts as no bill for that month,
                        // so the scroll content is swapped for the no-data view.
                        svContent.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                    } else {
                        svContent.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);

                        // Parsing happens only after the empty checks, so showView always gets a
                        // parsed body.
                        WaterBillDeatils data = GsonUtil.fromJson(billJson, WaterBillDeatils.class);
                        showView(data);
                    }
                }, MonthBillQueryErrorHandler.INSTANCE);
    }

    /**
     * Shows the same fixed toast for any failure and leaves the previously shown bill on screen.
     */
    static void onQueryMonthBillDataError(ErrorInfo error) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * 解析数据并显示
     */
    @SuppressLint("SetTextI18n")
    private void showView(WaterBillDeatils data) {
        // Both period dates arrive as "yyyy.MM.dd" and are reformatted to the year/month/day form
        // with Chinese unit characters.
        String startDate = TimeUtils.getStringByFormat(TimeUtils.getDateByFormat(data.getStartDate(), "yyyy.MM.dd"), "yyyy年MM月dd日");
        String endDate = TimeUtils.getStringByFormat(TimeUtils.getDateByFormat(data.getEndDate(), "yyyy.MM.dd"), "yyyy年MM月dd日");
        //根据账单状态显示来显示缴费方式
        int status = data.getOwe();
        // owe 0 means paid and 1 means owed; any other value leaves the background and pay button
        // as the previous bill left them.
        if (status == 0) { //已缴费
            llPay.setBackgroundResource(R.drawable.bg_ll_year_bill);
            tvPayNow.setVisibility(View.GONE);
        } else if (1 == status) {//待缴
            llPay.setBackgroundResource(R.drawable.bg_ll_month_bill);
            tvPayNow.setVisibility(View.VISIBLE);
        }
        tvAmount.setText(String.valueOf(data.getAmount()));
        tvStartDate.setText(startDate);
        tvEndDate.setText(endDate);

        String startValue = data.getStartValue();
        String endValue = data.getEndValue();
        String waterMeter = data.getWaterMeter();

        // When all three strings contain "/", the bill covers two meters. For example, startValue
        // "100/200", endValue "130/250" and waterMeter "A/B" show the tips "水表A：" and "水表B：" with
        // usages 30 and 50. Otherwise the raw strings are shown and llBiaoWei is made visible.
        if (startValue.contains("/") && endValue.contains("/") && waterMeter.contains("/")) {
            String[] waterMeterArr = waterMeter.split("/");
            tvStartTip.setText("水表" + waterMeterArr[0] + "：");
            tvEndTip.setText("水表" + waterMeterArr[1] + "：");
            String[] startValues = startValue.split("/");
            String[] endValues = endValue.split("/");
            String firstStart = startValues[0];
            String firstEnd = endValues[0];
            String secondStart = startValues[1];
            String secondEnd = endValues[1];
            // Usage per meter is the end reading minus the start reading, both parsed as int.
            int firstUsage = Integer.parseInt(firstEnd) - Integer.parseInt(firstStart);
            int secondUsage = Integer.parseInt(secondEnd) - Integer.parseInt(secondStart);
            tvStartValue.setText("起数" + firstStart + "，止数" + firstEnd + "\n用水量" + firstUsage + "m³");
            tvEndValue.setText("起数" + secondStart + "，止数" + secondEnd + "\n用水量" + secondUsage + "m³");
            llBiaoWei.setVisibility(View.GONE);
        } else {
            tvStartValue.setText(startValue);
            tvEndValue.setText(endValue);
            llBiaoWei.setVisibility(View.VISIBLE);
        }
        // The meter field is always shown raw, so a two-meter bill keeps its "/" here.
        tvWaterMeter.setText(data.getWaterMeter());
        tvTotal.setText(data.getTotal() + "m³");
        tvGrandTotal.setText(data.getGrandTotal() + "m³");

        //1、第一阶梯水费布局显示
        WaterBillDeatils.FirstStepBean firstStep = data.getFirstStep();
        // Each of the three step sections is hidden when its part is missing, and shown and filled
        // otherwise; this is reset on every bill.
        if (firstStep == null) {
            llFirstStep.setVisibility(View.GONE);
        } else {
            llFirstStep.setVisibility(View.VISIBLE);
            tvFirstPrice.setText("水价：" + firstStep.getPrice() + "元/m³");
            tvFirstTotal.setText("用量：" + firstStep.getTotal() + "m³");
            tvFirstAmount.setText("金额：" + firstStep.getAmount() + "元");
        }
        //2、第二阶梯水费布局显示
        WaterBillDeatils.SecondStepBean secondStep = data.getSecondStep();
        if (secondStep == null) {
            llSecondStep.setVisibility(View.GONE);
        } else {
            llSecondStep.setVisibility(View.VISIBLE);
            tvSecondPrice.setText("水价：" + secondStep.getPrice() + "元/m³");
            tvSecondTotal.setText("用量：" + secondStep.getTotal() + "m³");
            tvSecondAmount.setText("金额：" + secondStep.getAmount() + "元");
        }
        //3、第三阶梯水费布局显示
        WaterBillDeatils.ThirdStepBean thirdStep = data.getThirdStep();
        if (thirdStep == null) {
            llThirdStep.setVisibility(View.GONE);
        } else {
            llThirdStep.setVisibility(View.VISIBLE);
            tvThirdPrice.setText("水价：" + thirdStep.getPrice() + "元/m³");
            tvThirdTotal.setText("用量：" + thirdStep.getTotal() + "m³");
            tvThirdAmount.setText("金额：" + thirdStep.getAmount() + "元");
        }

        //4、污水处理费显示
        WaterBillDeatils.TaxFeeBean taxFee = data.getTaxFee();
        // Unlike the steps, a missing sewage fee keeps its row visible with zero values.
        if (taxFee==null) {
            tvTaxPrice.setText("水价：0元/m³");
            tvTaxTotal.setText("用量：0m³");
            tvTaxAmount.setText("金额：0元");
        } else {
            tvTaxPrice.setText("水价：" + taxFee.getPrice() + "元/m³");
            tvTaxTotal.setText("用量：" + taxFee.getTotal() + "m³");
            tvTaxAmount.setText("金额：" + taxFee.getAmount() + "元");
        }

        //5、水资源费
        WaterBillDeatils.WaterborneFeeBean waterborneFee = data.getWaterborneFee();
        // A missing water-resource fee likewise keeps its row, filled with zero placeholders.
        if (waterborneFee==null) {
            tvWaterPrice.setText("水价：0元/m³");
            tvWaterTotal.setText("用量：0m³");
            tvWaterAmount.setText("金额：0");
        } else {
            tvWaterPrice.setText("水价：" + waterborneFee.getPrice() + "元/m³");
            tvWaterTotal.setText("用量：" + waterborneFee.getTotal() + "m³");
            tvWaterAmount.setText("金额：" + waterborneFee.getAmount() + "元");
        }

        //6、阶梯剩余用水量
        WaterBillDeatils.StepLeftBean stepLeft = data.getStepLeft();
        // tvSecondLast is shown only when the shown month has a second step.
        tvSecondLast.setVisibility(View.GONE);
        // With no remainder data, the first-step remainder reads 0, and the second is shown as 0
        // only when the bill has a second step.
        if (stepLeft==null) {
            tvFirstLast.setText("第一阶梯剩余：0m³");
            if (secondStep != null) {
                tvSecondLast.setVisibility(View.VISIBLE);
                tvSecondLast.setText("第二阶梯剩余：0m³");
            }
        } else {
            // Each remainder that is null on an existing stepLeft is printed as 0.
            Integer first = stepLeft.getFist();
            tvFirstLast.setText("第一阶梯剩余：" + (first == null ? 0 : first) + "m³");
            if (secondStep != null) {
                tvSecondLast.setVisibility(View.VISIBLE);
                Integer second = stepLeft.getSecond();
                tvSecondLast.setText("第二阶梯剩余：" + (second == null ? 0 : second) + "m³");
            }
        }

        //7、特殊用户类型显示不同（第一布局根据用户类型显示）
        if (2 == data.getType()) {
            // Type 2 collapses the bill to one plain water-fee section. It must run after the step
            // blocks, because it hides the second and third steps and the remainder area even when
            // those blocks just showed them. The else branch does not re-show the steps, because
            // the blocks above set their visibility on every call.
            tvFirstStepTitle.setText("水费");
            //隐藏阶梯剩余，隐藏第二、第三阶梯布局
            vFirstStep.setVisibility(View.GONE);
            llThirdStep.setVisibility(View.GONE);
            llSecondStep.setVisibility(View.GONE);
            llJtsl.setVisibility(View.GONE);
        } else {
            tvFirstStepTitle.setText("水费（第一阶梯）");
            vFirstStep.setVisibility(View.VISIBLE);
            llJtsl.setVisibility(View.VISIBLE);
        }

        //8、顶部温馨提示更新(年份配置)
        String year = SpUtil.getSharedStringData(mContext, "last_year");
        // The year in the prompt is read from the shared-preference key "last_year" each time a
        // bill is shown.
        tvPrompt.setText(year + "年之前的月度账单，请拨打客户服务中心电话96116查询");
    }
}
