/*
 * Shows one account's header details and its list of unpaid bills. The account arrives as JSON in
 * the itemJson extra. initTopInfo fills the header from it and then builds the list adapter. The
 * userCode is passed to the adapter and to a signed FIND_PAYMENT_FEE request. The progress
 * indicator opened in initView is closed when that request finishes, whether it succeeds or fails.
 */
package com.obrivio.marketing.ui.activity.home;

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
import com.obrivio.marketing.domain.WaterBillItem;
import com.obrivio.marketing.domain.WaterFreeItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.adapter.WaterBillItemAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class WaterBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header views filled once from the account passed in the intent.
     */
    private TextView tvUserCode, tvTag, tvAddress, tvDefault;
    private LinearLayout llNoData;
    private RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_water_bill;
    }

    @Override
    public void initView() {
        ProgressUtil.show(this);
        initId();
    }

    private void initId() {
        tvUserCode = findViewById(R.id.tv_user_code);
        tvTag = findViewById(R.id.tv_tag);
        tvAddress = findViewById(R.id.tv_address);
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        recyclerView = findViewById(R.id.recycler_view);
        llNoData = findViewById(R.id.ll_no_data);
        tvDefault = findViewById(R.id.tv_default);

        tvTitleName.setText("待缴账单");
        ivLeftBack.setOnClickListener(this);

        initTopInfo();
    }

    private void initTopInfo() {
        // The activity must be started with extras holding itemJson; without them requireNonNull
        // throws right away.
        Bundle bundle = getIntent().getExtras();
        Objects.requireNonNull(bundle);
        String itemJson = bundle.getString("itemJson");
        WaterFreeItem item = GsonUtil.fromJson(itemJson, WaterFreeItem.class);
        tvUserCode.setText(item.getUserCode());
        tvAddress.setText(item.getAddress());
        String tag = item.getTag();
        // Long tags are cut to four characters plus an ellipsis, e.g. a seven-character tag
        // "ABCDEFG" shows as "ABCD...", while a tag of four or fewer characters shows whole.
        if (tag.length() > 4) {
            tvTag.setText(tag.substring(0, 4) + "...");
        } else {
            tvTag.setText(tag);
        }
        // An isDefault of 0 hides the default badge with INVISIBLE, which keeps its layout space;
        // any other value shows it.
        if (item.getIsDefault() == 0) {
            tvDefault.setVisibility(View.INVISIBLE);
        } else {
            tvDefault.setVisibility(View.VISIBLE);
        }

        initAdapter(item.getUserCode());
    }

    private void initAdapter(String userCode) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is kept local and handed to initData, so only the request callback fills it.
        WaterBillItemAdapter adapter = new WaterBillItemAdapter(this);
        recyclerView.setAdapter(adapter);

        initData(userCode, adapter);
    }

    private void initData(String userCode, WaterBillItemAdapter adapter) {
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", userCode);
        Map<String, Object> sign = EncryptUtils.paramsSign(this, params, new HashSet<>());
        RxHttp.get(UrlConst.FIND_PAYMENT_FEE)
                .addAll(sign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(body -> {
                    // Extracts the payload from the response and parses it into WaterBillItem
                    // objects using a TypeToken that keeps the List element type.
                    String data = ResultParse.parseData(body);
                    List<WaterBillItem> list = GsonUtil.fromJson(data, new TypeToken<List<WaterBillItem>>() {
                    }.getType());
                    // A null or empty bill list swaps the RecyclerView for the no-data view.
                    if (list != null && !list.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                        // The adapter is given the userCode before it receives the bill rows.
                        adapter.addUserCode(userCode);
                        adapter.addDatas(list);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                    }
                }, WaterBillErrorHandler.INSTANCE);
    }

    /**
     * Ignores the error details and always shows the same fixed short message.
     */
    static void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort("网络开小差了");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back arrow is the only view registered with this listener, and it closes the screen.
        if (id == R.id.iv_left_back) {
            finish();
        }
    }
}
