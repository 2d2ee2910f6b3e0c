/*
 * Builds the home tab: it loads counts, recent messages, profile flags and a version check from
 * the server, and routes taps to the app's feature screens. Each request signs its parameters with
 * EncryptUtils, runs through RxHttp bound to this fragment's lifecycle, parses the payload with
 * ResultParse, then updates views or stores values through SpUtil. Other screens read the stored
 * values, and onClick reads "mobile_bind" to gate two entries. Counts, unread messages and the
 * realname flag refresh on every resume or un-hide. An EventBus bind-complete message also
 * refreshes the counts and the realname flag. When the server reports a different version, a popup
 * offers to install a cached APK or start a download.
 */
package com.obrivio.marketing.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.reflect.TypeToken;
import com.nanchen.compresshelper.StringUtil;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.MyApplication;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.domain.BizNum;
import com.obrivio.marketing.domain.CheckVersion;
import com.obrivio.marketing.domain.LatestMsg;
import com.obrivio.marketing.domain.MaxBindNum;
import com.obrivio.marketing.domain.UserInfo;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.home.MsgCenterActivity;
import com.obrivio.marketing.ui.activity.home.ReserveLookupActivity;
import com.obrivio.marketing.ui.activity.home.SelectUserCodeActivity;
import com.obrivio.marketing.ui.activity.home.SelfReportActivity;
import com.obrivio.marketing.ui.activity.home.WaterFreeActivity;
import com.obrivio.marketing.ui.activity.mine.BindAccountActivity;
import com.obrivio.marketing.ui.activity.mine.BindMobileActivity;
import com.obrivio.marketing.ui.activity.mine.MineAccountActivity;
import com.obrivio.marketing.util.AppUtils;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.DownloadUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.CustomPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * Fragment that serves as its own click listener for every tappable area in initView, so onClick
 * dispatches on the view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * View references found once in initView; the request callbacks write into them, so they must
     * be set before any response arrives.
     */
    private TextView tvHouseNum;
    private TextView tvBillNum;
    private TextView tvUnreadNum;
    private TextView tvUnreadNumAdd;
    private TextView tvMsgOne;
    private TextView tvMsgTwo;
    private TextView tvMsgThree;
    private LinearLayout llMsgOne;
    private LinearLayout llMsgTwo;
    private LinearLayout llMsgThree;
    private LinearLayout llNoData;
    /**
     * Holds the user-code count from the latest getBizNum response.
     */
    private int bindUserNum;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Registers with EventBus before inflating so bind-complete messages reach onEvent. The
     * matching unregister is in onDestroy.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up the views, wires click handling and starts the first-load requests. The views that
     * only need a listener stay local variables.
     */
    private void initView(View view) {
        tvHouseNum = view.findViewById(R.id.tv_house_num);
        tvBillNum = view.findViewById(R.id.tv_bill_num);
        tvUnreadNum = view.findViewById(R.id.tv_unread_num);
        tvUnreadNumAdd = view.findViewById(R.id.tv_unread_num_add);
        tvMsgOne = view.findViewById(R.id.tv_msg_one);
        tvMsgTwo = view.findViewById(R.id.tv_msg_two);
        tvMsgThree = view.findViewById(R.id.tv_msg_three);
        llNoData = view.findViewById(R.id.ll_no_data);

        TextView tvMsgMore = view.findViewById(R.id.tv_msg_more);
        LinearLayout llBindNum = view.findViewById(R.id.ll_bind_num);
        LinearLayout llBillNum = view.findViewById(R.id.ll_bill_num);
        LinearLayout llMsgCenter = view.findViewById(R.id.ll_msg_center);
        LinearLayout llWaterFree = view.findViewById(R.id.ll_water_free);
        LinearLayout llReserveLookup = view.findViewById(R.id.ll_reserve_lookup);
        LinearLayout llSelfReport = view.findViewById(R.id.ll_self_report);
        LinearLayout llBindAccount = view.findViewById(R.id.ll_bind_account);
        ImageView ivElectronInvoice = view.findViewById(R.id.iv_electron_invoice);
        ImageView ivUserTransfer = view.findViewById(R.id.iv_user_transfer);
        ImageView ivQueryWater = view.findViewById(R.id.iv_query_water);
        LinearLayout llPayment = view.findViewById(R.id.ll_payment);
        LinearLayout llMonthBill = view.findViewById(R.id.ll_month_bill);
        LinearLayout llYearBill = view.findViewById(R.id.ll_year_bill);
        LinearLayout llWaterAnalyze = view.findViewById(R.id.ll_water_analyze);
        LinearLayout llWaterRadar = view.findViewById(R.id.ll_water_radar);
        llMsgOne = view.findViewById(R.id.ll_msg_one);
        llMsgTwo = view.findViewById(R.id.ll_msg_two);
        llMsgThree = view.findViewById(R.id.ll_msg_three);


        // Each listener is this fragment, so a new tappable view also needs a case in onClick's
        // switch or taps on it do nothing.
        llBindNum.setOnClickListener(this);
        llBillNum.setOnClickListener(this);
        llMsgCenter.setOnClickListener(this);
        llWaterFree.setOnClickListener(this);
        llReserveLookup.setOnClickListener(this);
        llSelfReport.setOnClickListener(this);
        ivElectronInvoice.setOnClickListener(this);
        ivUserTransfer.setOnClickListener(this);
        ivQueryWater.setOnClickListener(this);
        llBindAccount.setOnClickListener(this);
        tvMsgMore.setOnClickListener(this);
        llPayment.setOnClickListener(this);
        llMonthBill.setOnClickListener(this);
        llYearBill.setOnClickListener(this);
        llWaterAnalyze.setOnClickListener(this);
        llWaterRadar.setOnClickListener(this);

        // Shows the shared progress indicator. Each request below closes it in doFinally, whether
        // it succeeds or fails.
        ProgressUtil.show(getActivity());
        checkUpdate();
        initUserInfo();
        findNewMessage();
        getDefaultUserCode();

    }

    /**
     * Fetches the default user code and stores it under "user_code" for other screens to read.
     */
    private void getDefaultUserCode() {
        // No extra query fields, so only what paramsSign returns for an empty map and set is sent.
        // The same pattern repeats in the other requests.
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), new HashMap<>(), new HashSet<>());
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this fragment's lifecycle, so the lambdas can touch views directly.
        RxHttp.get(UrlConst.GET_LOGIN_ORDER_ID)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // The parsed data string is stored as is, with no empty check.
                    String data = ResultParse.parseData(s);
                    SpUtil.setSharedStringData(getActivity(), "user_code", data);
                }, HomeFragmentGetDefaultUserCodeError.INSTANCE);
    }

    /**
     * Error handler for the default-user-code request: shows the server's error message as a short
     * toast.
     */
    static void onGetDefaultUserCodeError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }

    /**
     * Loads the bound user-code count and the bill count, sizes the two number views for one or
     * two digits, and caches the year used for the annual bill.
     */
    private void getBizNum() {
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), new HashMap<>(), new HashSet<>());
        RxHttp.get(UrlConst.GET_BIZ_NUM)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String data = ResultParse.parseData(s);
                    BizNum bizNum = GsonUtil.fromJson(data, BizNum.class);

                    // 获取年账单年份
                    String lastYear = bizNum.getLastYear();
                    // "last_year" is only overwritten when the server sends a non-empty year, so
                    // an empty value keeps the previously cached one.
                    if (!StringUtil.isEmpty(lastYear)) {
                        SpUtil.setSharedStringData(getActivity(), "last_year", lastYear);
                    }

                    // The counts are turned into strings so their digit length can pick the font
                    // size.
                    bindUserNum = bizNum.getUserCodeNum();
                    String userNum = String.valueOf(bizNum.getUserCodeNum());
                    String qtyNum = String.valueOf(bizNum.getQtyNum());

                    // Display rule: one digit at size 40, two digits at size 28, and more digits
                    // shown as the fixed text "99" at size 28. For example, 7 shows "7" large, 15
                    // shows "15" smaller, and 120 shows "99".
                    if (userNum.length() > 2) {
                        tvHouseNum.setTextSize(28);
                        tvHouseNum.setText("99");
                    } else if (userNum.length() == 2) {
                        tvHouseNum.setTextSize(28);
                        tvHouseNum.setText(userNum);
                    } else if (userNum.length() == 1) {
                        tvHouseNum.setTextSize(40);
                        tvHouseNum.setText(userNum);
                    }

                    // The bill count follows the same digit-length rule as the house count above.
                    if (qtyNum.length() > 2) {
                        tvBillNum.setTextSize(28);
                        tvBillNum.setText("99");
                    } else if (qtyNum.length() == 2) {
                        tvBillNum.setTextSize(28);
                        tvBillNum.setText(qtyNum);
                    } else if (qtyNum.length() == 1) {
                        tvBillNum.setTextSize(40);
                        tvBillNum.setText(qtyNum);
                    }

                }, HomeFragmentGetBizNumError.INSTANCE);
    }

    /**
     * Error handler for the count request: toasts the server's error message.
     */
    static void onGetBizNumError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }

    /**
     * Loads the unread message count and chooses between two badges: a single-digit badge and a
     * wider badge for larger counts.
     */
    private void getUnreadNum() {
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), new HashMap<>(), new HashSet<>());
        RxHttp.get(UrlConst.GET_UNREAD_NUM)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String unreadNum = ResultParse.parseData(s);
                    // An empty response leaves both badges as they were.
                    if (!TextUtils.isEmpty(unreadNum)) {
                        // One digit: "0" hides the small badge, any other digit shows it, and the
                        // wide badge is hidden either way.
                        if (unreadNum.length() == 1) {
                            if (unreadNum.equals("0")) {
                                tvUnreadNum.setVisibility(View.INVISIBLE);
                            } else {
                                tvUnreadNum.setText(unreadNum);
                                tvUnreadNum.setVisibility(View.VISIBLE);
                            }
                            tvUnreadNumAdd.setVisibility(View.INVISIBLE);
                        } else {
                            // Two digits show the exact count in the wide badge, and three digits
                            // show "99+". For example, "42" shows "42" and "137" shows "99+".
                            if (unreadNum.length() == 2) {
                                tvUnreadNumAdd.setText(unreadNum);
                            } else if (unreadNum.length() == 3) {
                                tvUnreadNumAdd.setText("99+");
                            }
                            tvUnreadNum.setVisibility(View.INVISIBLE);
                            tvUnreadNumAdd.setVisibility(View.VISIBLE);
                        }
                    }

                }, HomeFragmentGetUnreadNumError.INSTANCE);
    }

    /**
     * Error handler for the unread request: toasts the server's error message.
     */
    static void onGetUnreadNumError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }


    /**
     * Loads the newest messages and fills up to three preview rows, or shows the empty placeholder
     * when there are none.
     */
    private void findNewMessage() {
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), new HashMap<>(), new HashSet<>());
        RxHttp.get(UrlConst.FIND_NEW_MESSAGE)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String result = ResultParse.parseData(s);
                    // TypeToken keeps the generic List<LatestMsg> type so Gson builds LatestMsg
                    // elements instead of plain maps.
                    List<LatestMsg> latestMsgList = GsonUtil.fromJson(result, new TypeToken<List<LatestMsg>>() {
                    }.getType());
                    // An empty list hides all three rows and shows the no-data view.
                    if (latestMsgList.isEmpty()) {
                        llMsgOne.setVisibility(View.GONE);
                        llMsgTwo.setVisibility(View.GONE);
                        llMsgThree.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                    } else {
                        // The row count follows the list size: sizes 1, 2 and 3 fill that many
                        // rows in order and hide the rest.
                        if (latestMsgList.size() == 1) {
                            tvMsgOne.setText(latestMsgList.get(0).getContent());
                            llMsgOne.setVisibility(View.VISIBLE);
                            llMsgTwo.setVisibility(View.GONE);
                            llMsgThree.setVisibility(View.GONE);
                        } else if (latestMsgList.size() == 2) {
                            tvMsgOne.setText(latestMsgList.get(0).getContent());
                            tvMsgTwo.setText(latestMsgList.get(1).getContent());
                            llMsgOne.setVisibility(View.VISIBLE);
                            llMsgTwo.setVisibility(View.VISIBLE);
                            llMsgThree.setVisibility(View.GONE);
                        } else if (latestMsgList.size() == 3) {
                            tvMsgOne.setText(latestMsgList.get(0).getContent());
                            tvMsgTwo.setText(latestMsgList.get(1).getContent());
                            tvMsgThree.setText(latestMsgList.get(2).getContent());
                            llMsgOne.setVisibility(View.VISIBLE);
                            llMsgTwo.setVisibility(View.VISIBLE);
                            llMsgThree.setVisibility(View.VISIBLE);
                        }
                        // The placeholder is hidden whenever the list is non-empty, including
                        // sizes the branches above do not handle.
                        llNoData.setVisibility(View.GONE);
                    }

                }, HomeFragmentFindNewMessageError.INSTANCE);
    }

    /**
     * Error handler for the message request. It shows a fixed toast text and ignores the server's
     * message.
     */
    static void onFindNewMessageError(ErrorInfo errorInfo) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * Loads the profile and caches it in shared preferences for other screens. The strings are
     * cached only when non-empty, and the integer flags are always written.
     */
    private void initUserInfo() {
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), new HashMap<>(), new HashSet<>());
        RxHttp.get(UrlConst.GET_USER_INFO)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // The parsed payload is mapped onto UserInfo. Its int flags are copied
                    // straight into preferences under the keys below.
                    String result = ResultParse.parseData(s);
                    UserInfo userInfo = GsonUtil.fromJson(result, UserInfo.class);

                    String headImage = userInfo.getHeadImage();
                    String mobile = userInfo.getMobile();
                    String nickname = userInfo.getNickname();
                    // Written to "mobile_bind", the value onClick reads to decide whether lookup
                    // and self-report need a bound phone first.
                    int mobileBindState = userInfo.getMobileBind();
                    int wechatBind = userInfo.getWechatBind();
                    int realNameAuthc = userInfo.getRealnameAuthc();
                    int liveAuthc = userInfo.getLiveAuthc();
                    int newUser = userInfo.getNewUser();

                    // 头像地址
                    if (!TextUtils.isEmpty(headImage)) {
                        SpUtil.setSharedStringData(getActivity(), "headimg_url", headImage);
                    }

                    // 昵称
                    if (!TextUtils.isEmpty(nickname)) {
                        SpUtil.setSharedStringData(getActivity(), "nick_name", nickname);
                    }

                    // 手机号码
                    if (!TextUtils.isEmpty(mobile)) {
                        SpUtil.setSharedStringData(getActivity(), "user_mobile", mobile);
                    }

                    // 手机绑定状态
                    SpUtil.setSharedIntData(getActivity(), "mobile_bind", mobileBindState);

                    // 是否实名认证
                    SpUtil.setSharedIntData(getActivity(), "real_name_authc", realNameAuthc);

                    // 是否绑定微信
                    SpUtil.setSharedIntData(getActivity(), "wechat_bind", wechatBind);

                    // 是否活体认证
                    SpUtil.setSharedIntData(getActivity(), "live_authc", liveAuthc);

                    // 是否为新用户
                    SpUtil.setSharedIntData(getActivity(), "new_user", newUser);
                }, HomeFragmentInitUserInfoError.INSTANCE);
    }

    /**
     * Error handler for the profile request: toasts the server's error message.
     */
    static void onInitUserInfoError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }

    /**
     * 是否开启实名绑定
     */
    private void initMaxBindNum() {
        // Fetches the bind configuration and keeps only its forced-realname flag, stored under
        // "force_realname_authc".
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), new HashMap<>(), new HashSet<>());
        RxHttp.get(UrlConst.MAX_BIND_NUM)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String result = ResultParse.parseData(s);
                    MaxBindNum maxBindNum = GsonUtil.fromJson(result, MaxBindNum.class);
                    int forceRealNameAuthc = maxBindNum.getForceRealnameAuthc();
                    SpUtil.setSharedIntData(getActivity(), "force_realname_authc", forceRealNameAuthc);
                }, HomeFragmentInitMaxBindNumError.INSTANCE);

    }

    /**
     * Error handler for the bind-configuration request, showing a fixed toast text.
     */
    static void onInitMaxBindNumError(ErrorInfo errorInfo) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * Routes taps by view id. Several entries open activities directly, and the five bill and
     * water entries open the user-code picker with a numeric flag.
     */
    @Override
    public void onClick(View v) {
        // Read on every tap, so a later profile refresh changes the gating without rebuilding
        // views.
        int mobileBind = SpUtil.getSharedIntData(getActivity(), "mobile_bind");
        switch (v.getId()) {
            case R.id.ll_bind_num: {
                startActivity(MineAccountActivity.class);
                break;
            }
            case R.id.ll_bill_num: {
                startActivity(WaterFreeActivity.class);
                break;
            }
            case R.id.ll_msg_center: {
                startActivity(MsgCenterActivity.class);
                break;
            }
            case R.id.ll_water_free: {
                startActivity(WaterFreeActivity.class);
                break;
            }
            case R.id.ll_reserve_lookup: {
                // A stored value of 0 shows the bind-phone dialog instead of opening the screen.
                // Any other value opens it.
                if (mobileBind == 0) {
                    showBindMobileTip();
                } else {
                    startActivity(ReserveLookupActivity.class);
                }
                break;
            }
            case R.id.ll_self_report: {
                if (mobileBind == 0) {
                    showBindMobileTip();
                } else {
                    startActivity(SelfReportActivity.class);
                }
                break;
            }
            // These three entries only show a fixed toast and open nothing.
            case R.id.iv_electron_invoice: {
                ToastUtil.showShort("功能开发中");
                break;
            }
            case R.id.iv_user_transfer: {
                ToastUtil.showShort("功能开发中");
                break;
            }
            case R.id.iv_query_water: {
                ToastUtil.showShort("功能开发中");
                break;
            }
            // Binding is not opened directly. The server must first answer the can-bind query
            // successfully.
            case R.id.ll_bind_account: {
                queryUserCanBind();
                break;
            }
            case R.id.tv_msg_more: {
                startActivity(MsgCenterActivity.class);
                break;
            }
            // Flags 1 to 5 tell SelectUserCodeActivity which feature to continue to: payment,
            // month bill, year bill, water analysis and water radar, in that order.
            case R.id.ll_payment: {
                Intent intent = new Intent(getActivity(), SelectUserCodeActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            }
            case R.id.ll_month_bill: {
                Intent intent = new Intent(getActivity(), SelectUserCodeActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
            }
            case R.id.ll_year_bill: {
                Intent intent = new Intent(getActivity(), SelectUserCodeActivity.class);
                intent.putExtra("flag", 3);
                startActivity(intent);
                break;
            }
            case R.id.ll_water_analyze: {
                Intent intent = new Intent(getActivity(), SelectUserCodeActivity.class);
                intent.putExtra("flag", 4);
                startActivity(intent);
                break;
            }
            case R.id.ll_water_radar: {
                Intent intent = new Intent(getActivity(), SelectUserCodeActivity.class);
                intent.putExtra("flag", 5);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * Non-cancellable prompt asking the user to bind a phone. The second button dismisses and
     * opens BindMobileActivity.
     */
    private void showBindMobileTip() {
        NormalDialog dialog = new NormalDialog(getActivity());
        // Back press and outside taps are both disabled, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.content("您尚未绑定手机号码，请您先绑定手机号码").title("温馨提示").show();
        // The first listener is the left button and only closes the dialog.
        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
            dialog.dismiss();
            startActivity(BindMobileActivity.class);
        });
        // Window attributes are changed after show() and set back, stretching the dialog to screen
        // width and centering it.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DisplayUtils.getScreenWidth(getActivity());
        attributes.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attributes);
    }


    /**
     * Opens BindAccountActivity only when the can-bind request succeeds. On failure the server's
     * error is toasted and nothing opens.
     */
    private void queryUserCanBind() {
        // This request shows its own progress indicator because it is triggered by a tap, not by
        // the first load.
        ProgressUtil.show(getActivity());
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), new HashMap<>(), new HashSet<>());
        RxHttp.get(UrlConst.USER_CAN_BIND)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> startActivity(BindAccountActivity.class), HomeFragmentQueryUserCanBindError.INSTANCE);
    }

    /**
     * Error handler for the can-bind request: toasts the server's error message.
     */
    static void onQueryUserCanBindError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }

    /**
     * Convenience overload that opens an activity by class with an empty intent.
     */
    public void startActivity(Class<?> mClass) {
        Intent intent = new Intent();
        // requireNonNull throws if the fragment is no longer attached, because getActivity() is
        // then null.
        intent.setClass(Objects.requireNonNull(getActivity()), mClass);
        startActivity(intent);
    }

    /**
     * EventBus delivers this on the main thread, so the refresh requests it starts can update
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {
        // Only the bind-complete message is handled: the count and the realname flag can change
        // after a new binding. Other messages are ignored.
        if (msg.what == MsgConst.BIND_ACCOUNT_COMPLETE) {
            getBizNum();
            initMaxBindNum();
        }
    }

    /**
     * Asks the server for the latest version and hands the result to checkVersionCode.
     */
    private void checkUpdate() {
        ProgressUtil.show(getActivity());
        Map<String, Object> params = new HashMap<>();
        // The request carries "type" = 1 in addition to the signed parameters.
        params.put("type", 1);
        Map<String, Object> paramsSign = EncryptUtils.paramsSign(getActivity(), params, new HashSet<>());
        RxHttp.get(UrlConst.CHECK_VERSION)
                .addAll(paramsSign)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    CheckVersion checkVersion = GsonUtil.fromJson(ResultParse.parseData(s), CheckVersion.class);
                    checkVersionCode(checkVersion);
                }, HomeFragmentCheckUpdateError.INSTANCE);
    }

    /**
     * Error handler for the version request: toasts the server's error message.
     */
    static void onCheckUpdateError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }


    /**
     * Compares the installed version name with the server's version string by exact text. It
     * records 1 under "CHECK_VERSION_CODE" when they match, and 2 plus an update popup otherwise.
     */
    private void checkVersionCode(CheckVersion version) {
        String currentVersionCode = AppUtils.getVersionName(getActivity());
        String verCode = version.getVersionCode();
        // A missing server version skips the check entirely, leaving the stored flag unchanged and
        // showing no popup.
        if (TextUtils.isEmpty(verCode)) {
            return;
        }
        // Plain string equality, so "1.2" and "1.2.0" count as different versions and trigger the
        // popup.
        if (Objects.equals(currentVersionCode, verCode)) {
            SpUtil.setSharedIntData(getActivity(), "CHECK_VERSION_CODE", 1);
        } else {
            SpUtil.setSharedIntData(getActivity(), "CHECK_VERSION_CODE", 2);
            showPopupWindow(version);
        }
    }

    /**
     * Shows the full-screen update popup with the release notes and an update-now button.
     */
    private void showPopupWindow(CheckVersion version) {
        // A force state of 2 is passed to setFouse and is also the only state in which tapping the
        // empty top area closes the popup.
        int updateOption = version.getForceState();
        CustomPopupWindow customPopupWindow = new CustomPopupWindow.Builder(getActivity())
                .setContentView(R.layout.message_popup)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setFouse(updateOption == 2)
                .setOutSideCancel(true)
                .builder()
                .showAtLocation(R.layout.fragment_mine, Gravity.CENTER, 0, 0);

        // The views come from the popup's own layout, so their ids must exist in message_popup.
        LinearLayout llTop = customPopupWindow.getItemView(R.id.ll_empty);
        TextView tvMsgContent = customPopupWindow.getItemView(R.id.tv_update_content);
        TextView tvUpdateNow = customPopupWindow.getItemView(R.id.tv_update_now);

        // For any force state other than 2, this tap does nothing and the popup stays open.
        llTop.setOnClickListener(v -> {
            if (updateOption == 2) {
                customPopupWindow.dismiss();
            }
        });

        // Each tap toasts a wait message and runs downloadApk, which installs a cached APK or
        // starts a download.
        tvUpdateNow.setOnClickListener(v -> {
            ToastUtil.showShort("正在下载，请耐心等待...");
            downloadApk(version);
        });

        tvMsgContent.setText(version.getUpdateContent());
    }


    /**
     * 下载apk
     */
    private void downloadApk(CheckVersion version) {
        // The cache name comes from the server version. For example, version "2.1.0" gives
        // bjzls_2.1.0.apk in the app's external Downloads directory.
        String fileName = "bjzls_" + version.getVersionCode() + ".apk";
        String filePath = new File(Objects.requireNonNull(getActivity()).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).getAbsolutePath();
        // The cached file is reused only if it exists and the package manager can parse it as an
        // APK. Otherwise a fresh download is attempted.
        boolean fileIsExist = fileIsExists(filePath);
        if (fileIsExist && getUninatllApkInfo(getActivity(), filePath)) {
            installAPK(filePath, fileName);
        } else {
            // Without a download URL the user gets a toast and nothing is downloaded.
            String fullPath = version.getFullPath();
            if (TextUtils.isEmpty(fullPath)) {
                ToastUtil.showShort("apk下载地址为空，请稍后重试");
                return;
            }
            // 开始下载
            if (!SpUtil.getSharedBooleanData(getActivity(), "apk_download")) {
                // DownloadUtils is constructed only when the "apk_download" flag is false, and the
                // flag is then set to true, so later taps skip this branch while the flag stays
                // set.
                new DownloadUtils(getActivity(), fullPath, fileName);
                SpUtil.setSharedBooleanData(MyApplication.getAppContext(), "apk_download", true);
            }
        }
    }

    /**
     * 安装下载好的安装包
     */
    private void installAPK(String filePath, String apkName) {
        // Relaxes file permissions before handing the file to the installer.
        setPermission(filePath);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags runs first because it replaces all flags. The read grant added below with
        // addFlags therefore survives.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //适配Android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            // The authority string must match the FileProvider declared in the manifest, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), "com.obrivio.marketing.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7.0, a plain file URI is accepted by the installer.
            Uri uri = Uri.fromFile(new File(filePath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Makes the file readable by everyone and writable only by the owner. A SecurityException is
     * printed and otherwise ignored.
     */
    private void setPermission(String absolutePath) {
        File file = new File(absolutePath);
        try {
            file.setReadable(true, false);
            file.setWritable(true, true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the path exists. Any exception while checking counts as missing.
     */
    public boolean fileIsExists(String filePath) {
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * show/hide fragment transactions toggle hidden without calling onResume, so returning to this
     * tab refreshes unread count, realname flag and counts here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getUnreadNum();
            initMaxBindNum();
            getBizNum();
        }
    }

    /**
     * Refreshes the same three values whenever the fragment resumes, including the first time
     * after onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUnreadNum();
        initMaxBindNum();
        getBizNum();
    }

    /**
     * Unregisters from EventBus when the fragment is destroyed. The isRegistered check makes a
     * second call a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Tells whether the file at the path parses as an APK. getPackageArchiveInfo returns null for
     * unreadable or invalid archives, and any exception also yields false.
     */
    public boolean getUninatllApkInfo(Context context, String filePath) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            //filePath是安装包的绝对路径
            PackageInfo info = pm.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
