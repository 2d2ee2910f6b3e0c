/*
 * Shows a paged message list loaded from the server, with pull-to-refresh and load-more. pageNo
 * holds the next page to request. A refresh resets it to 1, and every response that contains
 * records advances it by one. Load-more stays disabled until a first page returns records, and it
 * is switched off again when a later page comes back empty. Request failures go to
 * MsgCenterErrorHandler, and onInitDataError stops both refresh indicators.
 */
package com.obrivio.marketing.ui.activity.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rxjava.rxlife.RxLife;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MsgCenterItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.mine.MsgSetActivity;
import com.obrivio.marketing.ui.adapter.MsgCenterItemAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.ClassicsFooter;
import com.obrivio.marketing.view.ClassicsHeader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * Desc：消息中心
 */

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private RecyclerView recyclerView;
    /**
     * The page number sent by the next initData call; it stays unchanged when a response has no
     * records or fails.
     */
    private int pageNo = 1;
    private MsgCenterItemAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_center;
    }

    @Override
    public void initView() {
        initId();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        ImageView ivRight = findViewById(R.id.iv_right);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        refreshLayout = findViewById(R.id.refresh_layout);
        llNoData = findViewById(R.id.ll_no_data);
        recyclerView = findViewById(R.id.recycler_view);

        tvTitleName.setText("\u6d88\u606f\u4e2d\u5fc3");
        ivRight.setImageResource(R.mipmap.icon_right_title_msg);
        // Both title icons share onClick, which tells them apart by view id.
        ivLeftBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        initRefresh();
        initAdapter();
    }

    private void initRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // 关闭上拉加载
        refreshLayout.setEnableLoadMore(false);
        // 下拉刷新接口
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Resetting to 1 sends the response down the first-page branch, which toggles the
            // empty placeholder and re-enables load-more.
            pageNo = 1;
            initData();
        });
        // 上拉加载接口
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            //下一页
            initData();
        });
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MsgCenterItemAdapter(this);
        recyclerView.setAdapter(adapter);
        // The first load starts only after the adapter is set, because the response callback
        // writes into it.
        initData();
    }

    private void initData() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("pageNo", pageNo);
        // The page size is fixed at 10. After two pages have loaded, pageNo is 3 and the next
        // load-more sends pageNo 3.
        parameters.put("pageSize", 10);
        // The request sends the signed map returned here, not the raw parameters.
        Map<String, Object> param_map = EncryptUtils.paramsSign(MsgCenterActivity.this, parameters, new HashSet<String>());
        // doFinally closes the progress indicator on both success and error. RxLife.toMain
        // delivers the result on the main thread and ties the subscription to this activity's
        // lifecycle.
        RxHttp.get(UrlConst.GET_MESSAGE_PAGE).addAll(param_map).asResponse(String.class).doFinally(ProgressUtil::close).to(RxLife.toMain(this)).subscribe(s -> {
            String msgData = ResultParse.parseData(s);
            MsgCenterItem msgCenterItem = GsonUtil.fromJson(msgData, MsgCenterItem.class);
            // A missing records field gives null here, and it is handled the same way as an empty
            // page.
            List<MsgCenterItem.RecordsBean> list = msgCenterItem.getRecords();
            // pageNo=1部分
            if (null == list || list.isEmpty()) {
                // pageNo=1但无数据
                if (pageNo == 1) {
                    // An empty first page swaps the list for the no-data view and ends the refresh
                    // spinner.
                    llNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    refreshLayout.finishRefresh();
                } else {
                    // pageNo>1且无数据
                    refreshLayout.finishLoadMore();
                    // An empty later page marks the end, so load-more is switched off and pageNo
                    // stays where it is.
                    refreshLayout.setEnableLoadMore(false);
                }
            } else {
                if (pageNo == 1) {
                    llNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.addDatas(list);
                    // Trace: a refresh requests page 1, which returns records, so pageNo becomes 2
                    // and load-more is enabled. Page 2 returns records and pageNo becomes 3. Page
                    // 3 is empty, so load-more turns off.
                    pageNo++;
                    refreshLayout.finishRefresh();
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    // Later pages go to loadMore and first pages go to addDatas.
                    adapter.loadMore(list);
                    pageNo++;
                    refreshLayout.finishLoadMore();
                }
            }
        }, new MsgCenterErrorHandler(this));
    }

    void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
        // The header or footer that started this request stops spinning.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

    @Override
    public void onClick(View view) {
        // Back closes this screen, and the right icon opens the message settings screen.
        switch (view.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right:
                startActivity(MsgSetActivity.class);
                break;
        }
    }
}
