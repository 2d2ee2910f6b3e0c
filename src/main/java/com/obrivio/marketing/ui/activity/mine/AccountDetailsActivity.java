/*
 * Shows the details of one account number passed in as JSON. From here the user can mark it as
 * default, edit its tag, unbind it, or open payment, bill and web pages for it. initView parses
 * the "itemJson" extra into item and id, which the requests and screen launches reuse. Requests
 * post signed form maps through RxHttp and report results with toasts and EventBus messages, while
 * onEvent writes tag edits back into the view and item. A successful unbind disables the actions
 * and closes the screen 2.5 seconds later through MyHandler.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flyco.dialog.widget.NormalDialog;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MineAccountItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.water.MonthBillActivity;
import com.obrivio.marketing.ui.activity.water.PayMentActivity;
import com.obrivio.marketing.ui.activity.water.YearBillActivity;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.EventBusUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class AccountDetailsActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout llPayment;
    private LinearLayout llMonthBill;
    private LinearLayout llYearBill;
    private LinearLayout llWaterAnalyze;
    private LinearLayout llWaterRadar;
    private TextView tvUnbind;
    private TextView tvUserCode;
    private TextView tvAddress;
    private TextView tvTag;
    private ToggleButton toggleButton;
    /**
     * Copied once from item in initTopInfo. Both requests send it, and unBindInfos refuses to run
     * when it is empty.
     */
    private String id;
    private MineAccountItem item;
    /**
     * The extra exactly as received. Payment and bill screens get this original string, while web
     * pages get item re-serialized, which includes any tag change applied by onEvent.
     */
    private String itemJson;
    /**
     * Created only after a successful unbind, to post the delayed finish.
     */
    private MyHandler handler;

    @Override
    public int getLayoutId() {
        // Registers with EventBus so onEvent receives EDIT_TAG with tagName/tagId.
        EventBus.getDefault().register(this);
        return R.layout.activity_account_details;
    }

    @Override
    public void initView() {
        initId();
    }

    private void initId() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        LinearLayout llTag = findViewById(R.id.ll_tag);
        tvUnbind = findViewById(R.id.tv_unbind);
        llPayment = findViewById(R.id.ll_payment);
        llMonthBill = findViewById(R.id.ll_month_bill);
        llYearBill = findViewById(R.id.ll_year_bill);
        llWaterAnalyze = findViewById(R.id.ll_water_analyze);
        llWaterRadar = findViewById(R.id.ll_water_radar);
        tvUserCode = findViewById(R.id.tv_user_code);
        tvAddress = findViewById(R.id.tv_address);
        tvTag = findViewById(R.id.tv_tag);
        toggleButton = findViewById(R.id.toggle_button);
        tvTitle.setText("户号详情");
        ivBack.setOnClickListener(this);
        llTag.setOnClickListener(this);
        tvUnbind.setOnClickListener(this);
        llPayment.setOnClickListener(this);
        llMonthBill.setOnClickListener(this);
        llYearBill.setOnClickListener(this);
        llWaterAnalyze.setOnClickListener(this);
        llWaterRadar.setOnClickListener(this);

        initTopInfo();
    }

    private void initTopInfo() {
        // The launching intent must carry extras containing "itemJson". getExtras() returns null
        // when there are no extras, and the chained call would then throw.
        itemJson = getIntent().getExtras().getString("itemJson");
        item = GsonUtil.fromJson(itemJson, MineAccountItem.class);

        id = item.getId();

        tvUserCode.setText(item.getCode());
        tvAddress.setText(item.getAddress());
        tvTag.setText(item.getTag());

        // The listener is removed before setChecked so that restoring the saved state does not
        // fire onCheckedChanged and send a request. It is attached again only afterward.
        toggleButton.setOnCheckedChangeListener(null);
        // isDefault 1 shows as checked. Any other value, including 0, shows as unchecked.
        toggleButton.setChecked(item.getIsDefault() == 1);

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip by the user sends one request: checked sends 1, unchecked sends 0.
                if (isChecked) editDefaultUserCode(1);
                else editDefaultUserCode(0);
            }
        });
    }

    /**
     * 0 非默认户号；1 默认户号
     * @param i
     */
    private void editDefaultUserCode(int i){
        // Builds the form {id, isDefault}. The map returned by EncryptUtils.paramsSign (called
        // with an empty set) replaces param and is what gets posted.
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("isDefault", i);
        param = EncryptUtils.paramsSign(this,param,new HashSet<String>());
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks may touch views and show toasts.
        RxHttp.postForm(UrlConst.SET_CODE_IS_DEFAULT)
                .addAll(param)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    ToastUtil.showShort("设置成功");
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id);
                    bundle.putInt("isDefault",i);
                    // Broadcasts EDIT_IS_DEFAULT with the id and the new isDefault value to other
                    // subscribers.
                    EventBusUtils.sendMsg(MsgConst.EDIT_IS_DEFAULT,bundle);
                },(OnError) AccountDetailsActivity::editDefaultUserCodeError);
    }

    /**
     * Static because it uses no instance state. It only shows a toast, so after a failed request
     * the toggle keeps the position the user gave it.
     */
    static void editDefaultUserCodeError(ErrorInfo info){
        ToastUtil.showShort("网络开小差了");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left_back:
                finish();
                break;
            // Payment, month bill and year bill each receive the original itemJson string.
            case R.id.ll_payment:
                Intent intent = new Intent(this, PayMentActivity.class);
                intent.putExtra("itemJson",itemJson);
                startActivity(intent);
                break;
            case R.id.ll_month_bill:
                Intent intent1 = new Intent(this, MonthBillActivity.class);
                intent1.putExtra("itemJson",itemJson);
                startActivity(intent1);
                break;
            case R.id.ll_year_bill:
                Intent intent2 = new Intent(this, YearBillActivity.class);
                intent2.putExtra("itemJson",itemJson);
                startActivity(intent2);
                break;
            case R.id.ll_water_analyze:
                // item is null only if initTopInfo did not finish, so this branch shows a toast
                // instead of starting WebActivity.
                if(item == null){
                    ToastUtil.showShort("未获取到户号信息");
                    return;
                }
                // WebActivity gets type 3 here and type 4 for the radar row, with item
                // re-serialized by GsonUtil so that tag edits are included.
                Intent intent3 = new Intent(this, WebActivity.class);
                intent3.putExtra("type",3);
                intent3.putExtra("itemJson", GsonUtil.toJson(item));
                startActivity(intent3);
                break;
            case R.id.ll_water_radar:
                if(item == null){
                    ToastUtil.showShort("未获取到户号信息");
                    return;
                }
                Intent intent4 = new Intent(this, WebActivity.class);
                intent4.putExtra("type",4);
                intent4.putExtra("itemJson", GsonUtil.toJson(item));
                startActivity(intent4);
                break;
            case R.id.tv_unbind:
                showTips();
                break;
            case R.id.ll_tag:
                // Opens the tag editor only when item has both a non-empty tagId and a tag name,
                // passing id, tagId and tagName. onEvent applies EDIT_TAG messages that carry the
                // same tagName and tagId keys.
                if(item != null && !TextUtils.isEmpty(item.getTagId()) && !TextUtils.isEmpty(item.getTag())){
                    Intent intent5 = new Intent(this, EditTagActivity.class);
                    intent5.putExtra("id",item.getId());
                    intent5.putExtra("tagId",item.getTagId());
                    intent5.putExtra("tagName",item.getTag());
                    startActivity(intent5);
                }else {
                    ToastUtil.showShort("户号标签为空");
                }
                break;
            default:break;
        }
    }

    private void showTips() {
        // Reads the code and tag from the views rather than from item, so the prompt shows what
        // the screen currently displays, including a tag updated by onEvent.
        String userCode = tvUserCode.getText().toString();
        String tag = tvTag.getText().toString();
        NormalDialog dialog = new NormalDialog(this);
        dialog.content("您是否确定解绑此户号" + userCode+ "（"+tag+"）?")
                .title("提示")
                .show();
        // The first listener only dismisses. The second dismisses and then calls unBindInfos, so
        // the request starts only after the user confirms.
        dialog.setOnBtnClickL(
                dialog::dismiss,
                () -> {
                    dialog.dismiss();
                    unBindInfos();
                });
        // The window attributes are changed after show(), stretching the dialog to the full screen
        // width and centering it.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(this);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    private void unBindInfos(){
        // Returns before any progress dialog or disabling when id is empty, so the screen stays
        // usable.
        if(TextUtils.isEmpty(id)) {
            ToastUtil.showShort("未查询到户号id，请稍后重试");
            return;
        }
        ProgressUtil.show(this,"解绑中");
        // Disables the actions while the request runs. On failure unBindInfosError enables them
        // again; on success they stay disabled until the screen closes.
        changeBtnEnable(false);
        Map<String,Object> map = new HashMap<>();
        map.put("id",id);
        map = EncryptUtils.paramsSign(this,map,new HashSet<String>());
        RxHttp.postForm(UrlConst.USER_CODE_BIND_INFOS_UNBIND)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // 解绑成功
                    EventBusUtils.sendMsg(MsgConst.BIND_ACCOUNT_COMPLETE);
                    // BIND_ACCOUNT_COMPLETE is sent with no data, ACCOUNT_UNBIND carries the unbound id.
                    EventBusUtils.sendMsg(MsgConst.ACCOUNT_UNBIND,id);
                    // This toast is shown for 1000 ms, and the finish below waits 2500 ms, so the
                    // message can be read before the screen goes away.
                    ToastUtil.show("解绑成功",1000);
                    // 倒数 finish
                    handler = new MyHandler(this);
                    // The no-argument Handler constructor binds to the current thread's Looper.
                    // That is the main thread here, because toMain delivers this callback there.
                    handler.sendEmptyMessageDelayed(FlagConst.FINISH_DELAY,2500);
                },(OnError) this::unBindInfosError);
    }

    /**
     * An instance method, unlike editDefaultUserCodeError, because it must call changeBtnEnable to
     * give the actions back after a failed unbind.
     */
    void unBindInfosError(ErrorInfo info) throws Exception {
        ToastUtil.showShort("网络开小差了");
        changeBtnEnable(true);
    }

    /**
     * Covers the five navigation rows and the unbind text only. The tag row and the toggle are not
     * touched.
     */
    private void changeBtnEnable(boolean isEnable){
        llPayment.setEnabled(isEnable);
        llMonthBill.setEnabled(isEnable);
        llYearBill.setEnabled(isEnable);
        llWaterAnalyze.setEnabled(isEnable);
        llWaterRadar.setEnabled(isEnable);
        tvUnbind.setEnabled(isEnable);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
        // Only EDIT_TAG is handled. Both the view and item are updated, so later toJson calls and
        // the tag editor see the new tag.
        if (message.what == MsgConst.EDIT_TAG) {
            Bundle bundle = message.getData();
            String tagName = bundle.getString("tagName");
            String tagId = bundle.getString("tagId");
            tvTag.setText(tagName);
            item.setTag(tagName);
            item.setTagId(tagId);
        }
    }

    /**
     * Static and holding the activity only weakly, so the pending FINISH_DELAY message does not
     * keep the activity strongly reachable. If the activity is already gone, the message does
     * nothing.
     */
    private static class MyHandler extends Handler{
        private WeakReference<AccountDetailsActivity> weakReference;
        MyHandler(AccountDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only FINISH_DELAY is acted on. Any other message is handed to the superclass and
            // otherwise ignored.
            if(msg.what == FlagConst.FINISH_DELAY) {
                AccountDetailsActivity activity = weakReference.get();
                if(activity != null)
                    activity.finish();
            }
        }
    }
}
