/*
 * Lists the user's bound accounts and opens meter lookup for a chosen one. initView shows a
 * progress indicator and wires the list, and onResume loads the accounts on every resume. The
 * progress indicator is closed when a request ends. An empty result shows the no-data view plus a
 * blocking prompt to bind an account. Tapping a row asks the server for that account's meters and
 * forwards the raw response to IdentifyTableActivity.
 */
package com.obrivio.marketing.ui.activity.home;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.SelfReportItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.mine.BindAccountActivity;
import com.obrivio.marketing.ui.adapter.SelfReportItemAdapter;
import com.obrivio.marketing.util.DisplayUtils;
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

public class SelfReportActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llNoData;
    private RecyclerView recyclerView;
    /**
     * Created once in initAdapter and filled by each successful initData response.
     */
    private SelfReportItemAdapter adapter;
    private boolean isFaceSdkInit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_self_report;
    }

    @Override
    public void initView() {
        // The progress indicator opened here is closed by the doFinally of the first request that
        // ends, normally the initData call from onResume.
        ProgressUtil.show(this);
        initId();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        recyclerView = findViewById(R.id.recycler_view);
        llNoData = findViewById(R.id.ll_no_data);

        tvTitleName.setText(R.string.text_title_self_report);
        ivLeftBack.setOnClickListener(this);

        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelfReportItemAdapter(this);
        recyclerView.setAdapter(adapter);
        // data is the adapter's backing list, so position indexes straight into it to get the
        // tapped account's code and mobile.
        adapter.setOnItemClickListener((view, position, data) -> {
            SelfReportItem selfReportItem = data.get(position);
            queryTable(selfReportItem.getCode(), selfReportItem.getMobile());
        });
    }

    /**
     * 根据用户编号查询水表列表
     *
     * @param code：用户编号
     * @param mobile：手机号
     */
    private void queryTable(String code, String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", code);
        // The signed map returned here, not the raw params, is what goes into the request.
        Map<String, Object> newParams = EncryptUtils.paramsSign(this, params, new HashSet<>());
        RxHttp.get(UrlConst.QUERY_METERS)
                .addAll(newParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(body -> {
                    // The meter data is not parsed here; the extracted string is passed on as the
                    // meterData extra for the next screen to decode.
                    String data = ResultParse.parseData(body);
                    Intent intent = new Intent(this, IdentifyTableActivity.class);
                    intent.putExtra("source", 1);
                    intent.putExtra("userCode", code);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("meterData", data);
                    startActivity(intent);
                }, SelfReportQueryErrorHandler.INSTANCE);
    }

    /**
     * Shows the server-supplied error message as a short toast.
     */
    static void onQueryTableError(ErrorInfo error) {
        ToastUtil.showShort(error.getErrorMsg());
    }

    private void initData() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> newParams = EncryptUtils.paramsSign(this, params, new HashSet<>());
        RxHttp.get(UrlConst.GET_BIND_ACCOUNT_LIST)
                .addAll(newParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(body -> {
                    String data = ResultParse.parseData(body);
                    // The anonymous TypeToken subclass keeps the List element type so Gson builds
                    // SelfReportItem objects rather than generic maps.
                    List<SelfReportItem> list = GsonUtil.fromJson(data, new TypeToken<List<SelfReportItem>>() {
                    }.getType());
                    // A null parse result and an empty list are handled the same way: the list is
                    // hidden, the no-data view is shown and the user is asked to bind an account.
                    if (list != null && !list.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                        adapter.addDatas(list);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        showBindCodeTipDialog();
                    }
                }, SelfReportInitErrorHandler.INSTANCE);
    }

    /**
     * Shows the error message from the failed account-list request as a short toast.
     */
    static void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort(error.getErrorMsg());
    }

    /**
     * 显示提示对话框
     */
    private void showBindCodeTipDialog() {
        NormalDialog dialog = new NormalDialog(this);
        // Both flags block back-press and outside taps, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.content("您尚未绑定户号，请您先绑定户号").title("温馨提示").show();
        dialog.setOnBtnClickL(
                () -> {
                    dialog.dismiss();
                    finish();
                },
                () -> {
                    dialog.dismiss();
                    startActivity(BindAccountActivity.class);
                });
        // After show, the dialog window is stretched to the full screen width and centred.
        WindowManager.LayoutParams dialogAttributes = dialog.getWindow().getAttributes();
        dialogAttributes.width = DisplayUtils.getScreenWidth(this);
        dialogAttributes.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(dialogAttributes);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_left_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which refreshes the list after the user comes back from binding
        // an account.
        initData();
    }
}
