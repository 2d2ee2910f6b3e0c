/*
 * Shows one water account's payment history. The account arrives as JSON in the launching intent's
 * "itemJson" extra. initView runs a fixed chain, initId to initTopInfo to initAdapter to initData,
 * so the views are bound before the header is filled, and the adapter exists before the request's
 * result is delivered. The result either fills the list or shows the no-data panel in place of the
 * RecyclerView.
 */
package com.obrivio.marketing.ui.activity.water;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MineAccountItem;
import com.obrivio.marketing.domain.PayMentItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.adapter.PayMentItemAdapter;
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
 * @Description : 缴费记录（缴水费记录）
 */

public class PayMentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initId; each is used by later steps in the chain and must not be read before
     * initView runs.
     */
    private TextView tvUserCode, tvTag, tvAddress, tvDefault, tvPrompt;
    private RecyclerView recyclerView;
    private PayMentItemAdapter adapter;
    private LinearLayout llNoData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment;
    }

    @Override
    public void initView() {
        initId();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);

        tvUserCode = findViewById(R.id.tv_user_code);
        tvTag = findViewById(R.id.tv_tag);
        tvAddress = findViewById(R.id.tv_address);
        recyclerView = findViewById(R.id.recycler_view);
        llNoData = findViewById(R.id.ll_no_data);
        tvPrompt = findViewById(R.id.tv_prompt);
        tvDefault = findViewById(R.id.tv_default);

        tvTitleName.setText("缴费记录");
        ivLeftBack.setOnClickListener(this);
        initTopInfo();
    }

    private void initTopInfo() {
        // 顶部账户信息设置
        Bundle extras = getIntent().getExtras();
        // Launching without extras fails here with a NullPointerException instead of showing an
        // empty header.
        Objects.requireNonNull(extras);
        MineAccountItem item = GsonUtil.fromJson(extras.getString("itemJson"), MineAccountItem.class);
        tvUserCode.setText(Objects.requireNonNull(item).getCode());
        tvAddress.setText(item.getAddress());
        String tag = item.getTag();
        // Tags longer than four characters are cut, so "ABCDEF" shows as "ABCD...", while a
        // four-character tag shows unchanged.
        if (tag.length() > 4) {
            tvTag.setText(tag.substring(0, 4) + "...");
        } else {
            tvTag.setText(tag);
        }
        // Only an isDefault of exactly 0 hides the default badge; any other value shows it.
        if (item.getIsDefault() == 0) {
            tvDefault.setVisibility(View.GONE);
        } else {
            tvDefault.setVisibility(View.VISIBLE);
        }
        // The prompt is built from the stored "last_year" string, so whatever is stored is placed
        // before the fixed text.
        String lastYear = SpUtil.getSharedStringData(mContext, "last_year");
        tvPrompt.setText(lastYear + "年之前的缴费记录，请拨打客户服务中心电话96116查询");

        initAdapter(item.getCode());
    }

    private void initAdapter(String userCode) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is set before initData so the success callback can call addDatas on it.
        adapter = new PayMentItemAdapter(this);
        recyclerView.setAdapter(adapter);

        initData(userCode);
    }

    private void initData(String userCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", userCode);
        // The request is sent with the map returned by EncryptUtils.paramsSign, not with the raw
        // map.
        Map<String, Object> params = EncryptUtils.paramsSign(this, map, new HashSet<>());
        // doFinally closes the progress indicator whether the request succeeds or fails.
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        RxHttp.get(UrlConst.PAYMENT_RECORD)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(o -> {
                    String s = ResultParse.parseData(o);
                    List<PayMentItem> list = GsonUtil.fromJson(s, new TypeToken<List<PayMentItem>>() {
                    }.getType());
                    // A null parse result and an empty list both switch to the no-data panel, so
                    // the list is never shown empty.
                    if (list == null || list.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                        adapter.addDatas(list);
                    }
                }, PayMentInitErrorHandler.INSTANCE);
    }

    /**
     * Shows a fixed short toast and ignores the contents of the ErrorInfo.
     */
    static void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort("网络开小差了");
    }

    @Override
    public void onClick(View v) {
        // In the shown code, the back arrow is the only view given this listener.
        if (v.getId() == R.id.iv_left_back) {
            finish();
        }
    }
}
