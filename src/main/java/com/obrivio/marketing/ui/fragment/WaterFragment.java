/*
 * Loads the user's bound water accounts from the server and shows the chosen account's code, tag,
 * address and default badge, then opens payment, bill and web screens for that account. initData
 * fetches the list and keeps the current choice across reloads by matching ids, so the chosen
 * entry survives refreshes. EventBus messages trigger those reloads and leave unbind or tag-edit
 * details in fields that initData reads when the response arrives. A popup list lets the user
 * switch accounts, updating the shared item field and the select flags: 1 for the chosen entry, 2
 * for every other.
 */
package com.obrivio.marketing.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.home.SelectAccountNumItem;
import com.obrivio.marketing.ui.activity.mine.BindAccountActivity;
import com.obrivio.marketing.ui.activity.water.MonthBillActivity;
import com.obrivio.marketing.ui.activity.water.PayMentActivity;
import com.obrivio.marketing.ui.activity.water.YearBillActivity;
import com.obrivio.marketing.ui.adapter.SelectAccountNumAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.CustomPopupWindow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

public class WaterFragment extends Fragment implements View.OnClickListener {

    /**
     * Header views bound in initId and written by initData, setTag and the popup listener.
     */
    private TextView tvUserCode, tvTag, tvAddress, tvDefault;
    private RelativeLayout rlSelectAccountNum;
    private LinearLayout llTopNoData;
    /**
     * Last loaded account list; null until the first response, which is why the click handlers
     * test for null as well as empty.
     */
    private List<SelectAccountNumItem> itemList;
    /**
     * Currently chosen account, kept across reloads and serialized as JSON into the intents opened
     * from onClick.
     */
    private SelectAccountNumItem item;
    /**
     * Id from the last ACCOUNT_UNBIND event; it stays set after use, so any later reload drops the
     * selection whenever the chosen id equals it.
     */
    private String unBindId;
    /**
     * These three come from the last EDIT_TAG event and, like unBindId, remain set after initData
     * has used them.
     */
    private String tagId;
    private String tagName;
    private String editId;

    public WaterFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AFragment", "onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here once and unregistered in onDestroy, so events keep arriving while the
        // fragment exists, even without a view; a rebuilt view does not register it again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View root = inflater.inflate(R.layout.fragment_water, container, false);
        initId(root);
        return root;
    }

    /**
     * Wires every clickable view to onClick and starts the first load last, so the view fields the
     * async response writes to are already assigned.
     */
    private void initId(View root) {
        tvUserCode = root.findViewById(R.id.tv_user_code);
        tvTag = root.findViewById(R.id.tv_tag);
        tvAddress = root.findViewById(R.id.tv_address);
        TextView tvBindAccount = root.findViewById(R.id.tv_bind_account);
        llTopNoData = root.findViewById(R.id.ll_top_no_data);
        rlSelectAccountNum = root.findViewById(R.id.rl_select_account_num);
        LinearLayout llPayment = root.findViewById(R.id.ll_payment);
        LinearLayout llMonthBill = root.findViewById(R.id.ll_month_bill);
        LinearLayout llYearBill = root.findViewById(R.id.ll_year_bill);
        LinearLayout llWaterAnalyze = root.findViewById(R.id.ll_water_analyze);
        LinearLayout llWaterRadar = root.findViewById(R.id.ll_water_radar);
        tvDefault = root.findViewById(R.id.tv_default);
        rlSelectAccountNum.setOnClickListener(this);
        llPayment.setOnClickListener(this);
        llMonthBill.setOnClickListener(this);
        llYearBill.setOnClickListener(this);
        tvBindAccount.setOnClickListener(this);
        llWaterAnalyze.setOnClickListener(this);
        llWaterRadar.setOnClickListener(this);
        tvBindAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvBindAccount.getPaint().setAntiAlias(true);//抗锯齿
        initData();
    }

    /**
     * Signs an empty parameter map, GETs the bound-account list, and turns the payload into
     * SelectAccountNumItem objects. RxLife.toMain delivers the result on the main thread tied to
     * this fragment's lifecycle. doFinally closes the progress dialog on both success and error.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        Set<String> headerKey = new HashSet<>();
        // The signed map returned here replaces the empty one and is what gets sent; headerKey is
        // passed empty.
        map = EncryptUtils.paramsSign(getActivity(), map, headerKey);
        RxHttp.get(UrlConst.GET_BIND_ACCOUNT_LIST)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String result = ResultParse.parseData(s);
                    itemList = GsonUtil.fromJson(result, new TypeToken<List<SelectAccountNumItem>>() {
                    }.getType());
                    // With no accounts the no-data panel replaces the account selector, and
                    // onClick later blocks every account action.
                    if (itemList.isEmpty()) {
                        llTopNoData.setVisibility(View.VISIBLE);
                        rlSelectAccountNum.setVisibility(View.GONE);
                    } else {
                        llTopNoData.setVisibility(View.GONE);
                        rlSelectAccountNum.setVisibility(View.VISIBLE);
                        // Dropping a just-unbound selection lets the fallback below choose the
                        // first entry instead.
                        if (!TextUtils.isEmpty(unBindId)) {
                            if (item != null && unBindId.equals(item.getId())) {
                                item = null;
                            }
                        }
                        // Applies an edited tag to the chosen account at once; the branch below
                        // still replaces item with the fresh server entry of the same id and
                        // redraws the header from it.
                        if (!TextUtils.isEmpty(editId)) {
                            if (item != null && editId.equals(item.getId())) {
                                setTag(tagName, item.getIsDefault());
                                item.setTagId(tagId);
                                item.setTag(tagName);
                            }
                        }
                        // First load, or the selection was dropped: the first entry becomes
                        // current. With three accounts the flags end up 1, 2, 2.
                        if (item == null) {
                            item = itemList.get(0);
                            tvUserCode.setText(item.getCode());
                            setTag(this.item.getTag(), item.getIsDefault());
                            tvAddress.setText(item.getAddress());
                            for (int j = 0; j < itemList.size(); j++) {
                                if (j == 0) {
                                    itemList.get(j).select = 1;
                                } else {
                                    itemList.get(j).select = 2;

                                }
                            }
                        } else {
                            // Keeps the selection by id and swaps in the freshly loaded object, so
                            // server-side changes show. If no entry matches, item stays the old
                            // object and every flag becomes 2.
                            for (int j = 0; j < itemList.size(); j++) {
                                if (item.getId().equals(itemList.get(j).getId())) {
                                    itemList.get(j).select = 1;
                                    item = itemList.get(j);
                                } else {
                                    itemList.get(j).select = 2;

                                }
                            }
                            tvUserCode.setText(item.getCode());
                            setTag(this.item.getTag(), item.getIsDefault());
                            tvAddress.setText(item.getAddress());
                        }
                    }
                }, WaterFragmentInitDataError.INSTANCE);
    }

    /**
     * Error path for the list request, reached through WaterFragmentInitDataError.INSTANCE; it
     * ignores the error details and only shows a short toast.
     */
    static void onInitDataError(ErrorInfo errorInfo) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * Tags longer than four characters are cut to four plus an ellipsis, for example "ABCDEF"
     * becomes "ABCD...". An isDefault of 0 hides the badge as INVISIBLE, keeping its layout space;
     * any other value shows it.
     */
    private void setTag(String tag, int isDefault) {
        if (tag.length() > 4) {
            tvTag.setText(tag.substring(0, 4) + "...");
        } else {
            tvTag.setText(tag);
        }
        if (isDefault == 0) {
            tvDefault.setVisibility(View.INVISIBLE);
        } else {
            tvDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The selector needs a non-empty list and the bind link always opens. The other five actions
     * also need a non-empty list and pass the current item as JSON under the "itemJson" extra.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_account_num:
                if (itemList == null || itemList.isEmpty()) {
                    ToastUtil.showShort("无绑定户号");
                } else {
                    showPopup();
                }
                break;
            case R.id.tv_bind_account:
                startActivity(new Intent(getActivity(), BindAccountActivity.class));
                break;
            case R.id.ll_payment:
                if (itemList == null || itemList.isEmpty()) {
                    ToastUtil.showShort("请添加户号");
                } else {
                    // The item is serialized at click time, so the screen gets the latest
                    // selection, including one made in the popup.
                    String itemJson = GsonUtil.toJson(item);
                    Intent intent = new Intent(getActivity(), PayMentActivity.class);
                    intent.putExtra("itemJson", itemJson);
                    startActivity(intent);
                }
                break;
            case R.id.ll_month_bill:
                if (itemList == null || itemList.isEmpty()) {
                    ToastUtil.showShort("请添加户号");
                } else {
                    String itemJson = GsonUtil.toJson(item);
                    Intent intent = new Intent(getActivity(), MonthBillActivity.class);
                    intent.putExtra("itemJson", itemJson);
                    startActivity(intent);
                }
                break;
            case R.id.ll_year_bill:
                if (itemList == null || itemList.isEmpty()) {
                    ToastUtil.showShort("请添加户号");
                } else {
                    String itemJson = GsonUtil.toJson(item);
                    Intent intent = new Intent(getActivity(), YearBillActivity.class);
                    intent.putExtra("itemJson", itemJson);
                    startActivity(intent);
                }
                break;
            case R.id.ll_water_analyze:
                if (itemList == null || itemList.isEmpty()) {
                    ToastUtil.showShort("请添加户号");
                } else {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // The two WebActivity entries differ only by this type extra, 3 here and 4 for
                    // the radar entry.
                    intent.putExtra("type", 3);
                    intent.putExtra("itemJson", GsonUtil.toJson(item));
                    startActivity(intent);
                }
                break;
            case R.id.ll_water_radar:
                if (itemList == null || itemList.isEmpty()) {
                    ToastUtil.showShort("请添加户号");
                } else {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("itemJson", GsonUtil.toJson(item));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new full-screen popup and adapter on each open. Tapping rl_empty closes it, and
     * choosing a row makes that account current and closes it.
     */
    private void showPopup() {
        final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(getActivity())
                .setContentView(R.layout.popup_water)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder()
                .showAtLocation(R.layout.activity_main, Gravity.BOTTOM, 0, 0);

        RelativeLayout rl_empty = popupWindow.getItemView(R.id.rl_empty);
        rl_empty.setOnClickListener(view -> popupWindow.dismiss());
        RecyclerView recyclerView = popupWindow.getItemView(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        SelectAccountNumAdapter adapter = new SelectAccountNumAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position, datas) -> {
            // Picking a row updates the shared item and the header the same way initData does, so
            // later clicks act on this account.
            item = datas.get(position);
            tvUserCode.setText(item.getCode());
            setTag(item.getTag(), item.getIsDefault());
            tvAddress.setText(item.getAddress());
            for (int j = 0; j < datas.size(); j++) {
                if (j == position) {
                    datas.get(j).select = 1;
                } else {
                    datas.get(j).select = 2;

                }
            }
            // Redraws the rows so the new flags show before the popup closes.
            adapter.notifyDataSetChanged();
            popupWindow.dismiss();
        });
        // The click listener is attached before the data is added; the loop after it scrolls to
        // the entry flagged 1.
        adapter.addDatas(itemList);
        for (SelectAccountNumItem datum : itemList) {
            if (datum.select == 1) {
                moveToPosition(mLayoutManager, itemList.indexOf(datum));
            }
        }
    }

    /**
     * Offset 0 puts row n at the top of the list; any exception from scrolling is swallowed so the
     * popup still opens.
     */
    public void moveToPosition(LinearLayoutManager manager, int n) {
        try {
            // scroll so the selected item is shown at the top
            manager.scrollToPositionWithOffset(n, 0);
            manager.setStackFromEnd(true);

        } catch (Exception ignored) {
        }
    }


    /**
     * Runs on the main thread. ACCOUNT_UNBIND carries the unbound account id in obj. EDIT_TAG carries
     * id, tagId and tagName in the data bundle. The other listed codes only reload the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
        if (message.what == MsgConst.BIND_ACCOUNT_COMPLETE) {
            initData();
        } else if (message.what == MsgConst.ACCOUNT_SORT) {
            initData();
        } else if (message.what == MsgConst.ACCOUNT_UNBIND) {
            // Stored before the reload because initData only reads it once the response arrives.
            unBindId = (String) message.obj;
            initData();
        } else if (message.what == MsgConst.EDIT_TAG) {
            Bundle data = message.getData();
            // Missing bundle keys yield null; only editId is checked for emptiness before use.
            editId = data.getString("id");
            tagId = data.getString("tagId");
            tagName = data.getString("tagName");
            initData();
        } else if (message.what == MsgConst.EDIT_IS_DEFAULT) {
            initData();
        } else if (message.what == MsgConst.EDIT_TAG_MANAGE) {
            initData();
        }
    }

    /**
     * Pairs with the registration made in onCreateView; the check skips unregistering a subscriber
     * that is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
