/*
 * Lists the accounts returned by GET_BIND_ACCOUNT_LIST and, when one is tapped, opens the screen
 * chosen by the "flag" extra, passing the tapped item serialized as JSON. initView reads the flag
 * and sets the title, then builds the adapter with its click routing, and only after that starts
 * the request that fills it. Flags 1 to 3 open the payment, monthly and yearly bill screens, and
 * flags 4 and 5 open WebActivity. Any other flag, including the default 0, leaves the title
 * unchanged and makes taps do nothing.
 */
package com.obrivio.marketing.ui.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.SelectUserCodeItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.water.MonthBillActivity;
import com.obrivio.marketing.ui.activity.water.PayMentActivity;
import com.obrivio.marketing.ui.activity.water.YearBillActivity;
import com.obrivio.marketing.ui.adapter.SelectUserCodeAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class SelectUserCodeActivity extends BaseActivity implements View.OnClickListener {

    private int flag;
    private RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_user_code;
    }

    @Override
    public void initView() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        recyclerView = findViewById(R.id.recycler_view);

        ivLeftBack.setOnClickListener(this);
        getIntentData(tvTitleName);
    }

    private void getIntentData(TextView tvTitleName) {
        flag = getIntent().getIntExtra("flag", 0);
        if (1 == flag) {
            tvTitleName.setText("缴费记录");
        } else if (2 == flag) {
            tvTitleName.setText("月度账单");
        } else if (3 == flag) {
            tvTitleName.setText("年度账单");
        } else if (4 == flag) {
            tvTitleName.setText("用水分析");
        } else if (5 == flag) {
            tvTitleName.setText("用水雷达");
        }
        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        SelectUserCodeAdapter adapter = new SelectUserCodeAdapter(R.layout.rv_select_user_code);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // The item is read from the adapter's current data, so position indexes the list that
            // setNewInstance installed.
            SelectUserCodeItem item = (SelectUserCodeItem) baseQuickAdapter.getData().get(position);

            // Every target receives this JSON under "itemJson". Branches 4 and 5 serialize the
            // item again, which yields the same string.
            String itemJson = GsonUtil.toJson(item);
            if (1 == flag) {
                //缴费记录
                Intent intent = new Intent(mContext, PayMentActivity.class);
                intent.putExtra("itemJson", itemJson);
                startActivity(intent);
            } else if (2 == flag) {
                //月度账单
                Intent intent = new Intent(mContext, MonthBillActivity.class);
                intent.putExtra("itemJson", itemJson);
                startActivity(intent);
            } else if (3 == flag) {
                //年度账单
                Intent intent = new Intent(mContext, YearBillActivity.class);
                intent.putExtra("itemJson", itemJson);
                startActivity(intent);
            } else if (4 == flag) {
                //用水分析(进入web页面)
                Intent intent = new Intent(mContext, WebActivity.class);
                // WebActivity receives type 3 for flag 4 and type 4 for flag 5, together with the
                // item JSON.
                intent.putExtra("type", 3);
                intent.putExtra("itemJson", GsonUtil.toJson(item));
                startActivity(intent);
            } else if (5 == flag) {
                //用水雷达(进入web页面)
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("itemJson", GsonUtil.toJson(item));
                startActivity(intent);
            }
        });
        initData(adapter);
    }

    private void initData(SelectUserCodeAdapter adapter) {
        // The request adds no parameters of its own: an empty map and an empty set go through
        // EncryptUtils.paramsSign, and the map it returns is sent as query parameters.
        Map<String, String> params = new HashMap<>();
        Map<String, String> paramsSign = EncryptUtils.paramsSign(this, params, new HashSet<>());
        RxHttp.get(UrlConst.GET_BIND_ACCOUNT_LIST)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(res -> {
                    // The string returned by ResultParse.parseData, not the raw response, is
                    // parsed as the account list.
                    String data = ResultParse.parseData(res);
                    List<SelectUserCodeItem> itemList = GsonUtil.fromJson(data, new TypeToken<List<SelectUserCodeItem>>() {
                    }.getType());
                    // A null or empty list shows the rv_empty_data layout instead of rows, and the
                    // adapter otherwise replaces its data with the new list.
                    if (itemList != null && !itemList.isEmpty()) {
                        adapter.setNewInstance(itemList);
                    } else {
                        adapter.setEmptyView(R.layout.rv_empty_data);
                    }
                }, SelectUserCodeErrorHandler.INSTANCE);
    }

    /**
     * Static, so it runs without an activity instance. It shows the same toast for every failure
     * and does not read the error.
     */
    static void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort("网络开小差了");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
        }
    }
}
