/*
 * Lets the user change the tag of one account entry. The entry id and its current tag id and name
 * come from the launching intent; the available tags are fetched and loaded into a single-column
 * picker, and confirm posts the chosen tag. Picking a tag only updates tagId, tagName and the
 * label, and nothing is sent until confirm. On success an EDIT_TAG event carrying the id and the
 * new tag goes out through EventBusUtils, and the screen closes.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.AccountTag;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.EventBusUtils;
import com.obrivio.marketing.util.LogUtil;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class EditTagActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvTag;
    private OptionsPickerView<AccountTag> pvOptions;
    private List<AccountTag> accountTagList;
    /**
     * Holds the current tag, first from the intent and then replaced by each picker choice;
     * updateTag sends whatever these hold, so confirming without picking resends the original tag.
     */
    private String tagId,tagName;
    private String id;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_tag;
    }

    @Override
    public void initView() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        RelativeLayout rlTag = findViewById(R.id.rl_tag);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvTag = findViewById(R.id.tv_tag);

        tvTitle.setText("修改标签");

        ivBack.setOnClickListener(this);
        rlTag.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // Must come after the findViewById calls, because it writes tvTag and starts the tag
        // request.
        getIntentData();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        tagId = intent.getStringExtra("tagId");
        tagName = intent.getStringExtra("tagName");
        tvTag.setText(tagName);
        initData();
    }

    private void initData() {
        Map<String, Object> params = new HashMap<>();
        // The request has no parameters of its own; only the signing fields are sent.
        Map<String, Object> signParams = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.get(UrlConst.GET_ACCOUNT_TAG)
                .addAll(signParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String data = ResultParse.parseData(s);
                    // The data part of the response is parsed as a list of AccountTag through a
                    // TypeToken, and initTag then builds the picker from that list.
                    accountTagList = GsonUtil.fromJson(data,
                            new TypeToken<List<AccountTag>>() {}.getType());
                    initTag();
                },
                        (OnError) error -> {
                            LogUtil.e(UrlConst.GET_ACCOUNT_TAG, error.getErrorCode() + "：" + error.getErrorMsg());
                            ToastUtil.showShort("网络开小差了");
                        });
    }

    private void initTag(){
        // The picker is built only when the list has entries, so otherwise pvOptions stays null;
        // the rl_tag click checks the same condition before calling show.
        if (accountTagList == null || accountTagList.isEmpty()){
            ToastUtil.showShort("为获取到户号标签列表");
            return;
        }

        // options1 is an index into accountTagList; the other two levels are unused because
        // setPicker receives a single list.
        pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            tagName = accountTagList.get(options1).getName();
            tagId = accountTagList.get(options1).getId();
            tvTag.setText(tagName);
        })
                .setCancelColor(getResources().getColor(R.color.text_color_111111))
                .setSubmitColor(getResources().getColor(R.color.text_color_111111))
                .build();
        pvOptions.setPicker(accountTagList);
        // Preselects the entry whose id equals the current tagId; when no entry matches,
        // setSelectOptions is never called.
        for (AccountTag item : accountTagList){
            if (tagId.equals(item.getId())){
                pvOptions.setSelectOptions(accountTagList.indexOf(item));
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pvOptions.getDialogContainerLayout().getLayoutParams();
        //底部留出导航栏高度，避免选择器被虚拟键遮挡
        params.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptions.getDialogContainerLayout().setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_left_back:{
                finish();
                break;
            }
            case R.id.rl_tag:{
                if (accountTagList != null && !accountTagList.isEmpty()){
                    pvOptions.show();
                } else {
                    ToastUtil.showShort("未查询到标签数据，请稍后重试");
                }
                break;
            }
            case R.id.tv_confirm:{
                updateTag();
                break;
            }

        }
    }

    /**
     * Sends the entry id together with the tag id and name held at this moment, as a form POST.
     */
    private void updateTag(){
        Map<String, Object> params = new HashMap<>();
        params.put("id",id);
        params.put("newTagId",tagId);
        params.put("newTag",tagName);
        Map<String, Object> signParams = EncryptUtils.paramsSign(this, params, new HashSet<>());

        RxHttp.postForm(UrlConst.UPDATE_TAG)
                .addAll(signParams)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    ToastUtil.showShort("修改成功");
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id);
                    bundle.putString("tagId",tagId);
                    bundle.putString("tagName",tagName);
                    // EDIT_TAG carries the id and new tag so listeners can update their copy
                    // before this screen closes.
                    EventBusUtils.sendMsg(MsgConst.EDIT_TAG, bundle);
                    finish();
                },
                        (OnError) error -> ToastUtil.showShort(error.getErrorMsg()));
    }
}
