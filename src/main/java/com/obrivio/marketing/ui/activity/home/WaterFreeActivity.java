/*
 * Lets the user pick a water bill to pay or, failing that, pay on a web page. initData requests
 * the cost list; if it has items they fill the RecyclerView, and tapping one sends the item as
 * JSON to WaterBillActivity. An empty or missing list hides the list, shows the WebView and calls
 * commonPay, which requests a payment URL for the stored user code and hands it to initWeb.
 * initWeb configures the WebView and sends payment-scheme links to outside apps, and onKeyDown
 * walks back through the web history before leaving.
 */
package com.obrivio.marketing.ui.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.WaterFreeItem;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.adapter.WaterFreeItemAdapter;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 水费缴纳页面
 */
public class WaterFreeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * After the list request succeeds, exactly one of recyclerView and webView is made visible.
     */
    private RecyclerView recyclerView;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_water_free;
    }

    @Override
    public void initView() {
        // The dialog opened here is closed by doFinally on the list request, and again by the one
        // on commonPay when that runs.
        ProgressUtil.show(this);
        initId();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        recyclerView = findViewById(R.id.recycler_view);
        webView = findViewById(R.id.web_view);
        tvTitleName.setText("水费缴纳");
        ivLeftBack.setOnClickListener(this);
        initAdapter();
    }

    /**
     * The click listener is set before initData, so items can be tapped as soon as the adapter is
     * filled.
     */
    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        WaterFreeItemAdapter adapter = new WaterFreeItemAdapter(this);
        recyclerView.setAdapter(adapter);
        // The item at the tapped position is passed as JSON under itemJson rather than as an
        // object, so WaterBillActivity has to parse it back.
        adapter.setOnItemClickListener((view, position, datas) -> {
            WaterFreeItem item = datas.get(position);
            String itemJson = GsonUtil.toJson(item);
            Intent intent = new Intent(this, WaterBillActivity.class);
            intent.putExtra("itemJson", itemJson);
            startActivity(intent);
        });
        initData(adapter);
    }

    private void initData(WaterFreeItemAdapter adapter) {
        // The list request sends only what paramsSign produces from an empty parameter map.
        Map<String, Object> maps = new HashMap<>();
        Set<String> remove = new HashSet<>();
        Map map = EncryptUtils.paramsSign(this, maps, remove);
        RxHttp.get(UrlConst.FIND_WATER_COST_LIST)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    String data = ResultParse.parseData(s);
                    // A null or empty list, including data that Gson parses to null, leads to the
                    // web payment fallback.
                    List<WaterFreeItem> items = GsonUtil.fromJson(data, new TypeToken<List<WaterFreeItem>>() {
                    }.getType());
                    if (items == null || items.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        //查询通用地址
                        commonPay();
                        return;
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    // The WebView is shown only in the fallback; with a list it stays hidden.
                    webView.setVisibility(View.GONE);
                    adapter.addDatas(items);
                }, WaterFreeInitErrorHandler.INSTANCE);
    }

    /**
     * Shows the message carried by ErrorInfo as a short toast.
     */
    static void onInitDataError(ErrorInfo info) {
        ToastUtil.showShort(info.getErrorMsg());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            default:
        }
    }

    /**
     * 直接获取缴费地址
     */
    private void commonPay() {
        Map<String, Object> maps = new HashMap<>();
        // The user code comes from shared preferences under user_code, not from an Intent.
        maps.put("userCode", SpUtil.getSharedStringData(mContext, "user_code"));
        Set<String> remove = new HashSet<>();
        Map map = EncryptUtils.paramsSign(this, maps, remove);
        // The response string itself is used as the page URL in initWeb.
        RxHttp.get(UrlConst.COMMON_PAYMENT_DETAILS)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(o -> initWeb(o), WaterFreeCommonPayErrorHandler.INSTANCE);
    }

    /**
     * Toasts the ErrorInfo message; initWeb is not reached, so the visible WebView loads nothing.
     */
    static void onCommonPayError(ErrorInfo info) {
        ToastUtil.showShort(info.getErrorMsg());
    }

    /**
     * Loads the URL, then turns on JavaScript, DOM storage, zoom and wide viewport, appends ";
     * Android" to the user agent, and installs the client that decides where links go.
     */
    private void initWeb(String url) {
        //加载网址
        webView.loadUrl(url);
        WebSettings websetting = webView.getSettings();
        //与js交互
        websetting.setJavaScriptEnabled(true);
        //背景
        webView.setBackgroundColor(0);
        //webview获取焦点
        webView.requestFocusFromTouch();
        websetting.setDomStorageEnabled(true);
        // 设置可以支持缩放
        websetting.setBuiltInZoomControls(false);
        // 设置出现缩放工具
        websetting.setBuiltInZoomControls(true);
        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        websetting.setPluginState(WebSettings.PluginState.ON);
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setSupportZoom(true);
        websetting.setDisplayZoomControls(false);
        // Appends the suffix to the default user agent rather than replacing it.
        String ua = websetting.getUserAgentString() + "; Android";
        websetting.setUserAgentString(ua);
        //支付相关的链接交给外部应用处理
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url == null || TextUtils.isEmpty(url)) {
                    return false;
                }
                try {
                    // This payment scheme goes through ACTION_VIEW to whichever installed app
                    // handles it; if none does, the outer catch shows a toast.
                    if (url.startsWith("upwrp://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        // This scheme has its own catch: when no app handles it, a dialog offers
                        // to open a download page in the browser instead of the generic toast.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            new AlertDialog.Builder(WaterFreeActivity.this)
                                    .setMessage("未检测到支付宝客户端，请安装后重试。")
                                    .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                            startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                        return true;
                    } else if (url.startsWith("weixin://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", "https://yaoyao.cebbank.com");
                        //加载网址
                        webView.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        // Any other scheme is also handed to an outside app.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // No app takes the link (e.g. the pay app is not installed): say so instead of
                    // loading the scheme as a page.
                    ToastUtil.showShort("未检测到相关应用，请安装后重试");
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest req) {
                return super.shouldOverrideUrlLoading(webView, req);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
