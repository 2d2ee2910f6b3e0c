/*
 * Lists the user's bound accounts and hands a tapped one to ReserveConfirmActivity as JSON under
 * the "itemJson" extra. initView wires up the list and adapter and makes the first load, and
 * onResume loads again each time the screen comes to the front. An empty result hides the list and
 * shows the empty view, plus a dialog that either closes the screen or opens BindAccountActivity.
 */
package com.obrivio.marketing.ui.activity.home;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.obrivio.marketing.domain.ReserveLookupItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.mine.BindAccountActivity;
import com.obrivio.marketing.ui.adapter.ReserveLookupItemAdapter;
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

public class ReserveLookupActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout llNoData;

    private ReserveLookupItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept so that a second empty response does not stack another dialog while one is showing.
     */
    private NormalDialog bindCodeTipDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reserve_lookup;
    }

    @Override
    public void initView() {
        ProgressUtil.show(this);

        initId();
    }

    private void initId() {
        ImageView iv_left_back = findViewById(R.id.iv_left_back);
        TextView tv_title_name = findViewById(R.id.tv_title_name);
        recyclerView = findViewById(R.id.recycler_view);
        llNoData = findViewById(R.id.ll_no_data);

        tv_title_name.setText(R.string.text_reserve_look_up);

        iv_left_back.setOnClickListener(this);

        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReserveLookupItemAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((view, position, datas) -> {
            ReserveLookupItem lookupItem = datas.get(position);

            // Serializes the whole item so the confirm screen can rebuild it with the same Gson
            // mapping. The extra key must match the one ReserveConfirmActivity reads.
            String itemJson = GsonUtil.toJson(lookupItem);
            Intent intent = new Intent(this, ReserveConfirmActivity.class);
            intent.putExtra("itemJson", itemJson);
            startActivity(intent);
        });

        initData();
    }

    private void initData() {
        HashMap<String, Object> map = new HashMap<>();
        HashSet<String> set = new HashSet<>();
        Map<String, Object> resultParams = EncryptUtils.paramsSign(this, map, set);
        // Sends only what paramsSign returns for an empty map. doFinally closes the progress
        // dialog whether the call succeeds or fails.
        RxHttp.get(UrlConst.GET_BIND_ACCOUNT_LIST)
                .addAll(resultParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                            String data = ResultParse.parseData(s);
                            List<ReserveLookupItem> datas = GsonUtil.fromJson(data, new TypeToken<List<ReserveLookupItem>>() {
                            }.getType());

                            // A null list and an empty list both lead to the empty state and the
                            // bind prompt.
                            if (datas == null || datas.isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                                showBindCodeTipDialog();
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);
                                adapter.addDatas(datas);
                            }
                        },
                        ReserveLookupErrorHandler.INSTANCE);
    }

    static void onInitDataError(ErrorInfo info) {
        ToastUtil.showShort(info.getErrorMsg());
    }

    private void showBindCodeTipDialog() {
        // Both requests of the first start can come back empty: the prompt shows once.
        if (bindCodeTipDialog != null && bindCodeTipDialog.isShowing()) {
            return;
        }
        NormalDialog dialog = new NormalDialog(this);
        bindCodeTipDialog = dialog;
        // Neither back nor an outside tap closes the dialog, so the user must pick one of its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.content("您尚未绑定户号，请您先绑定户号").title("温馨提示").show();
        // The first button closes the dialog and this screen. The second opens the bind screen,
        // and onResume reloads the list on return.
        dialog.setOnBtnClickL(() -> {
            dialog.dismiss();
            finish();
        }, () -> {
            dialog.dismiss();
            startActivity(BindAccountActivity.class);
        });


        // Stretches the dialog window to the screen width and centres it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.getScreenWidth(this);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the one right after initView's first load, so
        // accounts bound on another screen appear on return.
        initData();
    }
}
