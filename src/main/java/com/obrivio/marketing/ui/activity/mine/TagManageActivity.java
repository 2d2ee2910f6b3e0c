/*
 * Shows the user's account tags in a list and lets them add, rename or delete tags through
 * dialogs. initView wires the back and add buttons, then initAdapter builds the list and calls
 * initData, which fetches the tags from the server. Row icons open the edit or delete dialog, and
 * the add button opens the add dialog. A confirmed dialog sends one signed request; on success a
 * rename updates the row in place, a delete removes the row and an add reloads the whole list. All
 * callbacks share the adapter field, which must exist before any request returns.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.TagManage;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.ui.adapter.TagManageAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.EventBusUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.AddTagDialog;
import com.obrivio.marketing.view.DelTagDialog;
import com.obrivio.marketing.view.EditTagDialog;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * Screen for listing, adding, renaming and deleting the user's account tags. Every change the
 * server accepts is followed by EventBusUtils.sendMsg(MsgConst.EDIT_TAG_MANAGE).
 */
public class TagManageActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Created in initAdapter and read by every network callback, so it must be assigned before
     * initData is first called.
     */
    private TagManageAdapter adapter;

    @Override
    public void initView() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        TextView tvAddTag = findViewById(R.id.tv_add_tag);
        recyclerView = findViewById(R.id.recycler_view);
        ivLeftBack.setOnClickListener(this);
        tvAddTag.setOnClickListener(this);
        tvTitleName.setText("标签管理");
        // Must run after recyclerView is assigned above, because initAdapter attaches the layout
        // manager and adapter to it.
        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new TagManageAdapter(R.layout.rv_tag_manage);
        recyclerView.setAdapter(adapter);

        // Only views registered here trigger onItemChildClick, so any new row icon must be added
        // to this call as well.
        adapter.addChildClickViewIds(R.id.ivEdit, R.id.ivDel);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull @NotNull BaseQuickAdapter adapter, @NonNull @NotNull View view, int position) {
                // The row object is passed on by reference, so editTag can change its name
                // directly without looking it up again.
                TagManage data = ((List<TagManage>) adapter.getData()).get(position);
                if (view.getId() == R.id.ivEdit) {
                    showEditTip(data, position);
                } else if (view.getId() == R.id.ivDel) {
                    showDelTip(data);
                }
            }
        });
        // Called only after the adapter is attached, because the success callback writes into the
        // adapter.
        initData();
    }

    @SuppressLint("CheckResult")
    private void initData() {
        ProgressUtil.show(this);
        Map<String, Object> params = new HashMap<>();
        // The request sends the map returned by paramsSign, not the empty map built above.
        params = EncryptUtils.paramsSign(this, params, new HashSet<>());

        // doFinally closes the progress dialog on both success and error, and RxLife.toMain
        // delivers the callbacks on the main thread, tied to this activity's lifecycle.
        RxHttp.get(UrlConst.GET_USER_ACCOUNT_TAG_LIST)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    List<TagManage> datas = GsonUtil.fromJson(ResultParse.parseData(s), new TypeToken<List<TagManage>>() {
                    }.getType());
                    // A null or empty result only sets the empty-data layout; this branch leaves
                    // the adapter's current data unchanged.
                    if (datas != null && !datas.isEmpty()) {
                        adapter.setNewInstance(datas);
                    } else {
                        adapter.setEmptyView(R.layout.rv_empty_data);
                    }
                }, (OnError) errorInfo -> ToastUtil.showShort("网络开小差了"));
    }

    private void showEditTip(TagManage data, int position) {
        EditTagDialog dialog = new EditTagDialog(this);
        dialog.setmDialogListener(new EditTagDialog.DialogListener() {
            @Override
            public void cancle(EditTagDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void ok(EditTagDialog dialog) {
                String tagName = dialog.getTagName();
                // An empty name shows a toast and keeps the dialog open; the dialog is dismissed
                // only once a name is present.
                if (TextUtils.isEmpty(tagName)) {
                    ToastUtil.showShort("请填写标签名称");
                } else {
                    dialog.dismiss();
                    editTag(data, tagName, position);
                }
            }
        });
        dialog.show();
        dialog.setName(data.getName());
    }

    @SuppressLint("CheckResult")
    private void editTag(TagManage data, String tagName, int position) {
        Map<String, Object> params = new HashMap<>();
        // The id picks which tag to rename, and name carries the new value.
        params.put("id", data.getId());
        params.put("name", tagName);
        params = EncryptUtils.paramsSign(this, params, new HashSet<>());
        RxHttp.postJson(UrlConst.UPDATE_USER_ACCOUNT_TAG)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(TagManageActivity.this))
                .subscribe(s -> {
                    ToastUtil.showShort("编辑成功");
                    // On success the existing object is updated and only its row is refreshed, so
                    // list order is kept. On error nothing changes locally and the old name stays.
                    data.setName(tagName);
                    adapter.notifyItemChanged(position);
                    EventBusUtils.sendMsg(MsgConst.EDIT_TAG_MANAGE);
                }, (OnError) errorInfo -> ToastUtil.showShort("网络开小差了"));
    }

    private void showDelTip(TagManage data) {
        DelTagDialog dialog = new DelTagDialog(this);
        dialog.setmDialogListener(new DelTagDialog.DialogListener() {
            @Override
            public void cancle(DelTagDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void ok(DelTagDialog dialog) {
                dialog.dismiss();
                // The id goes into the request, and the object is used afterwards to remove the
                // row from the adapter.
                delTag(data.getId(), data);
            }
        });
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void delTag(String id, TagManage data) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params = EncryptUtils.paramsSign(this, params, new HashSet<>());
        RxHttp.postJson(UrlConst.DELETE_USER_ACCOUNT_TAG)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    ToastUtil.showShort("删除成功");
                    // The row is removed by object rather than by position, so the right row goes
                    // even if positions have shifted since the dialog opened.
                    adapter.remove(data);
                    EventBusUtils.sendMsg(MsgConst.EDIT_TAG_MANAGE);
                }, (OnError) errorInfo -> ToastUtil.showShort("网络开小差了"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tag_manage;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left_back) {
            finish();
        } else if (id == R.id.tv_add_tag) {
            showAddTip();
        }
    }

    private void showAddTip() {
        AddTagDialog dialog = new AddTagDialog(this);
        dialog.setmDialogListener(new AddTagDialog.DialogListener() {
            @Override
            public void cancle(AddTagDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void ok(AddTagDialog dialog) {
                String tagName = dialog.getTagName();
                if (TextUtils.isEmpty(tagName)) {
                    ToastUtil.showShort("请填写标签名称");
                } else {
                    dialog.dismiss();
                    saveTag(tagName);
                }
            }
        });
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void saveTag(String name) {
        Map<String, Object> params = new HashMap<>();
        // A new tag is sent with only a name and no id, unlike the rename request.
        params.put("name", name);
        params = EncryptUtils.paramsSign(this, params, new HashSet<>());
        RxHttp.postJson(UrlConst.SAVE_USER_ACCOUNT_TAG)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    ToastUtil.showShort("保存成功");
                    // The whole list is fetched again rather than inserting a row locally, so the
                    // new row is built from the server's data.
                    initData();
                    EventBusUtils.sendMsg(MsgConst.EDIT_TAG_MANAGE);
                }, (OnError) errorInfo -> ToastUtil.showShort("网络开小差了"));
    }
}
