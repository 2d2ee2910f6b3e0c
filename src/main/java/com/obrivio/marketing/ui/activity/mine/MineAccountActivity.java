/*
 * Shows the user's bound account list and lets them open an entry's details, reorder the list, or
 * start binding a new account. initView shows a progress dialog, registers with EventBus and wires
 * the views, and initAdapter then fires two GET requests, one for the bind limit and one for the
 * list. Each of those requests closes the progress dialog in doFinally. The edSort flag is shared
 * by the click handlers and the item listener and switches the page between browsing and sort
 * mode. Leaving sort mode posts the adapter's current order to the server, and onEvent reloads the
 * list when other screens report a bind or an edit.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MaxBindNum;
import com.obrivio.marketing.domain.MineAccountItem;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.ui.adapter.MineAccountItemAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.EventBusUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 我的户号
 */
public class MineAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvEditSort;
    private TextView tvItemNum;
    private RecyclerView recyclerView;
    private LinearLayout llNoData;
    private LinearLayout llAddAccount;
    private LinearLayout llEditSort;
    /**
     * True while the page is in sort mode; item taps are ignored and the add-account entry is
     * hidden for as long as it stays true.
     */
    private boolean edSort = false;
    private MineAccountItemAdapter adapter;
    private TextView tvSaveEdit;

    /**
     * Holds the list from the last response and is replaced on every reload; it may be null when
     * the response parses to nothing.
     */
    private List<MineAccountItem> itemList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_account;
    }

    @Override
    public void initView() {
        ProgressUtil.show(this);
        // Registering before any request is sent means that bind or edit messages posted while
        // this page is open reach onEvent.
        EventBus.getDefault().register(this);
        initId();
    }

    private void initId() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        tvEditSort = findViewById(R.id.tv_edit_sort);
        tvItemNum = findViewById(R.id.tv_item_num);
        recyclerView = findViewById(R.id.recycler_view);
        llNoData = findViewById(R.id.ll_no_data);
        llAddAccount = findViewById(R.id.ll_add_account);
        llEditSort = findViewById(R.id.ll_edit_sort);
        tvSaveEdit = findViewById(R.id.tv_save_edit);

        tvTitle.setText("我的户号");

        llEditSort.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llAddAccount.setOnClickListener(this);
        tvSaveEdit.setOnClickListener(this);

        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new MineAccountItemAdapter(this);
        recyclerView.setAdapter(adapter);
        // Item taps open the details page only outside sort mode, so a tap during reordering does
        // not leave the page; the tapped item is passed as a JSON string under the "itemJson"
        // extra.
        adapter.setOnItemClickListener((view, position, itemList) -> {
            if (!edSort) {
                MineAccountItem mineAccountItem = itemList.get(position);
                String itemJson = GsonUtil.toJson(mineAccountItem);
                Intent intent = new Intent(MineAccountActivity.this, AccountDetailsActivity.class);
                intent.putExtra("itemJson", itemJson);
                startActivity(intent);
            }
        });
        // Both requests run at the same time, and whichever finishes first closes the single
        // progress dialog shown in initView.
        initMaxBindNum();
        initData();
    }

    //允许绑定多少个水费户号
    private void initMaxBindNum() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(this, params, new HashSet<>());

        // The only parameters sent are those that EncryptUtils.paramsSign returns for an empty map
        // with an empty set.
        RxHttp.get(UrlConst.MAX_BIND_NUM)
                .addAll(paramsSign)
                .asResponse(String.class).doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(response -> {
                    String responseStr = ResultParse.parseData(response);

                    MaxBindNum maxBindNum = GsonUtil.fromJson(responseStr, MaxBindNum.class);

                }, errorInfo -> {
                    ToastUtil.showShort("网络开小差了");

                });
    }

    private void initData() {

        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.get(UrlConst.GET_BIND_ACCOUNT_LIST)
                .addAll(paramsSign)
                .asResponse(String.class).doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(response -> {
                    String responseStr = ResultParse.parseData(response);

                    itemList = GsonUtil.fromJson(responseStr, new TypeToken<List<MineAccountItem>>() {
                    }.getType());
                    // A null or empty list hides the count, the sort entry and the list and shows
                    // the empty-state layout; otherwise the reverse happens and the count reads
                    // 全部(n), for example 全部(3) for three accounts.
                    if (itemList == null || itemList.isEmpty()) {
                        tvItemNum.setVisibility(View.GONE);
                        llEditSort.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                    } else {
                        tvItemNum.setVisibility(View.VISIBLE);
                        llEditSort.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);

                        tvItemNum.setText("全部(" + itemList.size() + ")");
                        // The adapter holds the displayed order, and saveSort later reads that
                        // order back from it.
                        adapter.addDatas(itemList);
                    }

                }, errorInfo -> {
                    ToastUtil.showShort("网络开小差了");

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.ll_add_account://添加户号
                queryUserCanBind();
                break;
            // The same entry both enters sort mode and, when pressed again, leaves it and saves,
            // doing exactly what the separate save button does.
            case R.id.ll_edit_sort://编辑排序
                if (edSort) {
                    edSort = false;
                    tvEditSort.setText("编辑排序");
                    llAddAccount.setVisibility(View.VISIBLE);
                    tvSaveEdit.setVisibility(View.GONE);
                    adapter.editSort(edSort);
                    saveSort();
                } else {
                    edSort = true;
                    tvEditSort.setText("保存排序");
                    llAddAccount.setVisibility(View.GONE);
                    tvSaveEdit.setVisibility(View.VISIBLE);
                    adapter.editSort(edSort);
                }
                break;
            case R.id.tv_save_edit://保存编辑
                edSort = false;
                tvEditSort.setText("编辑排序");
                llAddAccount.setVisibility(View.VISIBLE);
                tvSaveEdit.setVisibility(View.GONE);
                adapter.editSort(edSort);
                saveSort();
                break;
        }
    }

    private void saveSort() {

        ProgressUtil.show(this, "保存中");
        // The order that gets saved comes from the adapter's list rather than itemList, so
        // whatever order the adapter currently shows is what gets sent.
        List<MineAccountItem> data = adapter.getData();

        // sortNo is rewritten from list position starting at 1; with three items shown in the
        // order B, A, C they get 1, 2 and 3, so B is sent as first.
        for (int i = 0; i < data.size(); i++) {
            MineAccountItem mineAccountItem = data.get(i);
            int sortNo = i + 1;
            mineAccountItem.setSortNo(sortNo);
        }
        String dataItem = GsonUtil.toJson(data);

        Map<String, Object> params = new HashMap<>();
        // The whole renumbered list goes out as one JSON string in a single form field.
        params.put("userCodeBindInfoDTOJson", dataItem);
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.postForm(UrlConst.RESORT)
                .addAll(paramsSign)
                .asResponse(String.class).doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(response -> {
                    ToastUtil.showShort("保存成功");

                    // ACCOUNT_SORT is broadcast only after a successful save. onEvent below does not
                    // react to it, so this page does not reload itself.
                    EventBusUtils.sendMsg(MsgConst.ACCOUNT_SORT);//编辑排序完成

                }, errorInfo -> {
                    ToastUtil.showShort("网络开小差了");

                });
    }

    //跳转到绑定户号页面之前先调用此接口
    private void queryUserCanBind() {

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(this, params, new HashSet<>());

        // The server checks whether the user may bind before the page is left: on success
        // BindAccountActivity opens, and on failure the server's own error message is shown
        // through OnError instead of the generic network toast.
        RxHttp.get(UrlConst.USER_CAN_BIND)
                .addAll(paramsSign)
                .asResponse(String.class).doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    startActivity(BindAccountActivity.class);

                }, (OnError) errorInfo -> {
                    ToastUtil.showShort(errorInfo.getErrorMsg());

                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is checked, so moves and releases never hide the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                // v is non-null here because isShouldHideInput returns true only for a non-null
                // EditText.
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // 判断当前用户手指点击的View是不是输入框，不是则隐藏键盘
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the touch falls outside its window
        // rectangle; the strict comparisons make a touch exactly on an edge count as outside. For
        // example, an EditText at (100, 200) sized 300 by 50 spans x 100 to 400 and y 200 to 250,
        // so a touch at (150, 220) keeps the keyboard and a touch at (150, 300) hides it.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 隐藏键盘
    private void hideSoftInput(IBinder token) {
        // A view that is not attached to a window has a null token, and in that case no hide call
        // is made.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // 关闭输入法
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message event) {
        // BIND_ACCOUNT_COMPLETE, EDIT_TAG, EDIT_IS_DEFAULT and EDIT_TAG_MANAGE all trigger a reload of
        // the account list. Any other value is ignored.
        if (event.what == MsgConst.BIND_ACCOUNT_COMPLETE) {
            initData();//重新加载数据
        } else if (event.what == MsgConst.EDIT_TAG) {
            initData();//重新加载数据
        } else if (event.what == MsgConst.EDIT_IS_DEFAULT) {
            initData();//重新加载数据
        } else if (event.what == MsgConst.EDIT_TAG_MANAGE) {
            initData();//重新加载数据
        }
    }
}
