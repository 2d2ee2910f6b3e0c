/*
 * Shows a water account's annual bill, driven by the account JSON passed in the launching intent's
 * extras. initView binds the views and calls initTopInfo, which fills the account header and calls
 * initData to fetch the available years. On success, initData builds the year picker, selects the
 * first year and calls queryYearBillData, which toggles between the bill content and the no-data
 * view and passes the parsed bill to showView. The fields userCode, years, selectOptionIndex and
 * pvOptions are shared by these steps, so the picker can only be opened after the year list has
 * loaded.
 */
package com.obrivio.marketing.ui.activity.water;

import android.annotation.SuppressLint;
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
import com.obrivio.marketing.domain.YearBill;
import com.obrivio.marketing.domain.YearMonth;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * Screen for one account's annual water bill; clicks on the back icon and the year row are handled
 * by onClick.
 */
public class YearBillActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitleName, tvYear, tvUserCode, tvAddress, tvStartValue, tvEndValue, tvEndTip, tvAmountTotal, tvFirstTotal, tvFirstStepTitle, tvFirstPrice,
            tvSecondPrice, tvSecondTotal, tvWaterMeter, tvFirstAmount, tvGrandTotal,
            tvSecondAmount, tvThirdPrice, tvThirdTotal, tvThirdAmount, tvPrompt, tvTaxPrice, tvTaxTotal, tvTaxAmount,
            tvWaterPrice, tvWaterTotal, tvWaterAmount, tvTag, tvDefault, tvFirstLast, tvSecondLast,tvStartTip;
    private LinearLayout llFirstStep, llSecondStep, llThirdStep, llNoData, llJtsl, llBiaoWei;
    /**
     * Built by showYearDialog only when the year list is non-empty, so it stays null until the
     * first successful year fetch.
     */
    private OptionsPickerView<String> pvOptions;
    /**
     * Year labels from the server, in picker order; index 0 is the year shown first.
     */
    private List<String> years;
    private String userCode;
    private ScrollView svContent;
    private View vFirstStep;

    /**
     * Index into years of the year currently displayed; it is reapplied to the picker before each
     * show so the wheel reopens on the current choice.
     */
    private int selectOptionIndex;

    /**
     * Binds all views once, then starts the load chain through initTopInfo; the layout must
     * contain every id looked up here or the later setText calls fail.
     */
    @Override
    public void initView() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        tvTitleName = findViewById(R.id.tv_title_name);
        tvUserCode = findViewById(R.id.tv_user_code);
        tvTag = findViewById(R.id.tv_tag);
        tvAddress = findViewById(R.id.tv_address);
        RelativeLayout rlYear = findViewById(R.id.rl_year);
        tvYear = findViewById(R.id.tv_year);
        llNoData = findViewById(R.id.ll_no_data);


        //————————————————————正常的显示内容：start———————————
        svContent = findViewById(R.id.sv_content);
        tvStartValue = findViewById(R.id.tv_start_value);
        tvEndValue = findViewById(R.id.tv_end_value);
        tvStartTip = findViewById(R.id.tv_start_tip);
        tvEndTip = findViewById(R.id.tv_end_tip);
        tvWaterMeter = findViewById(R.id.tv_water_meter);
        tvGrandTotal = findViewById(R.id.tv_grand_total);
        tvAmountTotal = findViewById(R.id.tv_amount_total);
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
        tvPrompt = findViewById(R.id.tv_prompt);
        tvTaxPrice = findViewById(R.id.tv_tax_price);
        tvTaxTotal = findViewById(R.id.tv_tax_total);
        tvTaxAmount = findViewById(R.id.tv_tax_amount);
        tvWaterPrice = findViewById(R.id.tv_water_price);
        tvWaterTotal = findViewById(R.id.tv_water_total);
        tvWaterAmount = findViewById(R.id.tv_water_amount);
        llJtsl = findViewById(R.id.ll_jtsl);
        tvFirstLast = findViewById(R.id.tv_first_last);
        tvSecondLast = findViewById(R.id.tv_second_last);
        tvDefault = findViewById(R.id.tv_default);
        llBiaoWei = findViewById(R.id.ll_biao_wei);
        //————————————————————正常的显示内容：end———————————

        tvTitleName.setText("年度账单");
        // One listener handles both clicks; onClick tells them apart by view id.
        ivLeftBack.setOnClickListener(this);
        rlYear.setOnClickListener(this);

        // Must run after the header views above are bound, because it writes to them and then
        // starts the network load.
        initTopInfo();
    }

    /**
     * Reads the account from the "itemJson" extra, fills the header, stores userCode for both
     * requests, then starts the year fetch.
     */
    private void initTopInfo() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, or if the JSON parses to null, requireNonNull throws a
        // NullPointerException and the screen stops here instead of sending requests with no
        // userCode.
        Objects.requireNonNull(bundle);
        MineAccountItem item = GsonUtil.fromJson(bundle.getString("itemJson"), MineAccountItem.class);
        Objects.requireNonNull(item);
        userCode = item.getCode();
        String tag = item.getTag();
        String address = item.getAddress();
        tvUserCode.setText(userCode);
        tvAddress.setText(address);
        // Tags longer than four characters are cut to their first four plus "...", e.g. "ABCDEF"
        // becomes "ABCD..."; shorter tags are shown whole.
        if (tag.length() > 4) tvTag.setText(tag.substring(0, 4) + "...");
        else tvTag.setText(tag);
        // INVISIBLE rather than GONE keeps the default badge's space, so the header layout does
        // not shift for non-default accounts.
        if (item.getIsDefault() == 0) tvDefault.setVisibility(View.INVISIBLE);
        else tvDefault.setVisibility(View.VISIBLE);

        initData();
    }

    /**
     * Fetches the years that have bills for userCode; only the years list of the response is used
     * here.
     */
    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", userCode);
        Map<String, String> maps = EncryptUtils.paramsSign(this, params, new HashSet<>());

        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can touch views directly.
        RxHttp.get(UrlConst.GET_MONTHS_AND_YEARS)
                .addAll(maps)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // ResultParse extracts the data payload from the raw response string before
                    // Gson maps it to YearMonth.
                    YearMonth yearMonth = GsonUtil.fromJson(ResultParse.parseData(s), YearMonth.class);
                    years = yearMonth.getYears();
                    if (years != null && !years.isEmpty()) {
                        // The picker is built before any year is chosen because it reads years,
                        // and onClick relies on it existing whenever years is non-empty.
                        showYearDialog();
                        // Resets the selection to the first year so the picker and the year label
                        // agree with the bill requested next.
                        selectOptionIndex = 0;
                        String year = years.get(0);
                        tvYear.setText(year + "年");
                        queryYearBillData(year);
                    } else {
                        ToastUtil.showShort("未查询到年份列表数据，请稍后重试");
                    }
                }, YearBillInitErrorHandler.INSTANCE);
    }

    /**
     * Shows a generic network toast; the error details are not used.
     */
    static void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort("网络开小差了");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_year_bill;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.rl_year:
                // Guards against opening the picker before the years have loaded, when pvOptions
                // is still null.
                if (years == null || years.isEmpty()) {
                    ToastUtil.showShort("未查询到月份列表数据源，请稍后重试");
                    return;
                }

                // Restores the wheel to the year currently shown, so cancelling leaves label and
                // picker in step.
                pvOptions.setSelectOptions(selectOptionIndex);
                pvOptions.show();
                break;
            default:
                break;
        }
    }

    /**
     * 展示年份选择器
     */
    private void showYearDialog() {
        // The confirm callback gets the chosen index in options1 (options2 and options3 are unused
        // with a single-level list), records it, updates the label and reloads the bill for that
        // year.
        pvOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            selectOptionIndex = options1;
            //返回的分别是三个级别的选中位置
            String year = years.get(options1);
            tvYear.setText(year + "年");
            queryYearBillData(year);
        }).setCancelColor(getResources().getColor(R.color.text_color_111111))
                .setSubmitColor(getResources().getColor(R.color.text_color_111111))
                .build();

        pvOptions.setPicker(years);

        // Sets the dialog container's bottom margin to the navigation bar height so the picker
        // sits above the system navigation bar instead of under it.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pvOptions.getDialogContainerLayout().getLayoutParams();
        layoutParams.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptions.getDialogContainerLayout().setLayoutParams(layoutParams);
    }

    /**
     * Shows a progress dialog, requests the bill for userCode and the given year, and swaps
     * between content and no-data views; it runs on first load and on each picker confirmation.
     */
    private void queryYearBillData(String year) {
        ProgressUtil.show(this);
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", userCode);
        params.put("year", year);
        Map<String, String> maps = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.get(UrlConst.GET_ANNUAL_BILL)
                .addAll(maps)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String data = ResultParse.parseData(s);
                    // An empty payload or an empty JSON object both mean no bill for that year:
                    // the scroll content is hidden and the no-data view shown; only other payloads
                    // reach showView.
                    if (TextUtils.isEmpty(data) || "{}".equals(data)) {
                        svContent.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                    } else {
                        svContent.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                        showView(GsonUtil.fromJson(data, YearBill.class));
                    }
                }, YearBillQueryErrorHandler.INSTANCE);
    }

    /**
     * Shows the same generic network toast as onInitDataError when the bill request fails.
     */
    static void onQueryYearBillDataError(ErrorInfo error) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * Fills every bill section from one YearBill. Because it reruns for each selected year, each
     * branch sets visibility explicitly in both directions instead of relying on the previous
     * state.
     */
    @SuppressLint("SetTextI18n")
    private void showView(YearBill yearBill) {
        tvAmountTotal.setText(String.valueOf(yearBill.getAmountTotal()));

        String waterStart = yearBill.getWaterStart();
        String waterEnd = yearBill.getWaterEnd();
        String waterMeter = yearBill.getWaterMeter();
        // The two-meter layout is used only when start, end and meter strings all contain "/";
        // otherwise the raw strings are shown and the single-meter row is made visible.
        if (waterStart.contains("/") && waterEnd.contains("/") && waterMeter.contains("/")) {
            String[] split = waterMeter.split("/");
            tvStartTip.setText("水表" + split[0] + "：");
            tvEndTip.setText("水表" + split[1] + "：");

            String[] split1 = waterStart.split("/");
            String[] split2 = waterEnd.split("/");
            String s1 = split1[0];
            String e1 = split2[0];
            String s2 = split1[1];
            String e2 = split2[1];
            // Usage per meter is end minus start, e.g. start "10/20" and end "25/50" give 25 − 10
            // = 15 and 50 − 20 = 30 m³; only the first two "/" parts are read, and each must parse
            // as an int or parseInt throws.
            int sub1 = Integer.parseInt(e1) - Integer.parseInt(s1);
            int sub2 = Integer.parseInt(e2) - Integer.parseInt(s2);
            tvStartValue.setText("起数" + s1 + "，止数" + e1 + "\n用水量" + sub1 + "m³");
            tvEndValue.setText("起数" + s2 + "，止数" + e2 + "\n用水量" + sub2 + "m³");

            // With two meters the start and end rows already name each meter, so this row is
            // hidden; the else branch shows it again.
            llBiaoWei.setVisibility(View.GONE);
        } else {
            tvStartValue.setText(waterStart);
            tvEndValue.setText(waterEnd);

            llBiaoWei.setVisibility(View.VISIBLE);
        }

        tvWaterMeter.setText(yearBill.getWaterMeter());
        tvGrandTotal.setText(yearBill.getGrandTotal() + "m³");

        // The first step is shown whenever it is present, even with a zero price, unlike the
        // second and third steps below.
        YearBill.FirstStepMapBean firstStepMap = yearBill.getFirstStepMap();
        if (firstStepMap == null) {
            llFirstStep.setVisibility(View.GONE);
        } else {
            llFirstStep.setVisibility(View.VISIBLE);
            tvFirstPrice.setText("水价：" + firstStepMap.getPrice() + "元/m³");
            tvFirstTotal.setText("用量：" + firstStepMap.getTotal() + "m³");
            tvFirstAmount.setText("金额：" + firstStepMap.getAmount() + "元");
        }
        YearBill.SecondStepMapBean secondStepMap = yearBill.getSecondStepMap();
        if (secondStepMap == null) {
            llSecondStep.setVisibility(View.GONE);
        } else {
            // A zero price means this step does not apply, so the row is hidden even though the
            // map is present; the third step follows the same rule.
            if (0 == secondStepMap.getPrice()) {
                llSecondStep.setVisibility(View.GONE);
            } else {
                llSecondStep.setVisibility(View.VISIBLE);
                tvSecondPrice.setText("水价：" + secondStepMap.getPrice() + "元/m³");
                tvSecondTotal.setText("用量：" + secondStepMap.getTotal() + "m³");
                tvSecondAmount.setText("金额：" + secondStepMap.getAmount() + "元");
            }
        }
        YearBill.ThirdStepMapBean thirdStepMap = yearBill.getThirdStepMap();
        if (thirdStepMap == null) {
            llThirdStep.setVisibility(View.GONE);
        } else {
            if (0 == thirdStepMap.getPrice()) {
                llThirdStep.setVisibility(View.GONE);
            } else {
                llThirdStep.setVisibility(View.VISIBLE);
                tvThirdPrice.setText("水价：" + thirdStepMap.getPrice() + "元/m³");
                tvThirdTotal.setText("用量：" + thirdStepMap.getTotal() + "m³");
                tvThirdAmount.setText("金额：" + thirdStepMap.getAmount() + "元");
            }
        }
        // A missing tax map still shows the row, filled with zero price, usage and amount.
        YearBill.TaxFeeMapBean taxFeeMap = yearBill.getTaxFeeMap();
        if (taxFeeMap == null) {
            //如果不存在对应key，显示0
            tvTaxPrice.setText("水价：0元/m³");
            tvTaxTotal.setText("用量：0m³");
            tvTaxAmount.setText("金额：0元");
        } else {
            tvTaxPrice.setText("水价：" + taxFeeMap.getPrice() + "元/m³");
            tvTaxTotal.setText("用量：" + taxFeeMap.getTotal() + "m³");
            tvTaxAmount.setText("金额：" + taxFeeMap.getAmount() + "元");
        }
        // Same zero fallback as the tax row for a missing waterborne fee map.
        YearBill.WaterborneFeeMapBean waterborneFeeMap = yearBill.getWaterborneFeeMap();
        if (waterborneFeeMap == null) {
            tvWaterPrice.setText("水价：0元/m³");
            tvWaterTotal.setText("用量：0m³");
            tvWaterAmount.setText("金额：0");
        } else {
            tvWaterPrice.setText("水价：" + waterborneFeeMap.getPrice() + "元/m³");
            tvWaterTotal.setText("用量：" + waterborneFeeMap.getTotal() + "m³");
            tvWaterAmount.setText("金额：" + waterborneFeeMap.getAmount() + "元");
        }

        YearBill.StepLeftMapBean stepLeftMap = yearBill.getStepLeftMap();
        // Reset to GONE on every call so a second-step remainder from a previous year cannot stay
        // visible; it is shown again only when the second step row is visible (map present and
        // price non-zero).
        tvSecondLast.setVisibility(View.GONE);
        if (stepLeftMap == null) {
            tvFirstLast.setText("第一阶梯剩余：0m³");
            if (secondStepMap != null && 0 != secondStepMap.getPrice()) {
                tvSecondLast.setVisibility(View.VISIBLE);
                tvSecondLast.setText("第二阶梯剩余：0m³");
            }
        } else {
            String fist = stepLeftMap.getFist();
            // An empty or null first-step remainder is shown as 0, e.g. "" gives "第一阶梯剩余：0m³".
            tvFirstLast.setText("第一阶梯剩余：" + (TextUtils.isEmpty(fist) ? "0" : fist) + "m³");
            if (secondStepMap != null && 0 != secondStepMap.getPrice()) {
                tvSecondLast.setVisibility(View.VISIBLE);
                String second = stepLeftMap.getSecond();
                tvSecondLast.setText("第二阶梯剩余：" + (TextUtils.isEmpty(second) ? 0 : second) + "m³");
            }
        }


        //type为2表示不分阶梯，阶梯显示水费
        if (2 == yearBill.getType()) {
            tvFirstStepTitle.setText("水费");
            vFirstStep.setVisibility(View.GONE);

            // These run after the step blocks above, so for type 2 they override any VISIBLE those
            // blocks set; only the first-step row remains, retitled as the single water fee.
            llSecondStep.setVisibility(View.GONE);
            llThirdStep.setVisibility(View.GONE);
            llJtsl.setVisibility(View.GONE);

            //其他type按阶梯显示，分第一，第二阶梯
        } else {
            tvFirstStepTitle.setText("水费（第一阶梯）");
            vFirstStep.setVisibility(View.VISIBLE);

            llJtsl.setVisibility(View.VISIBLE);
        }

        // The cutoff year comes from the "last_year" shared preference rather than from the bill
        // response.
        String lastYear = SpUtil.getSharedStringData(mContext, "last_year");
        tvPrompt.setText(lastYear + "年之前的年度账单，请拨打客户服务中心电话90000查询");
    }
}
