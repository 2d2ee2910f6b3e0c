/*
 * Single screen hosting a WebView for several server pages. initView reads the type extra, picks
 * the title and page path, adds userCode, billDate and the login token as query parameters, and
 * loads the resulting URL.
 */
package com.obrivio.marketing.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MineAccountItem;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;

import rxhttp.wrapper.utils.GsonUtil;

/**
 * 网页: type 1 关于我们, 2 用户协议, 3 用水分析, 4 用水雷达 (itemJson), 5 账单缴费 (billDate, userCode)
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        initId();
    }

    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        WebView webView = findViewById(R.id.web_view);
        ivLeftBack.setOnClickListener(this);
        initWeb(webView);

        // Any type outside 1 to 5, including the default 0 when the extra is missing, leaves page
        // empty, so the base address itself is loaded with only the token.
        int type = getIntent().getIntExtra("type", 0);
        String page = "";
        // These stay null unless the chosen type supplies them; a null value skips its query
        // parameter rather than sending an empty one.
        String userCode = null;
        String billDate = null;
        if (1 == type) {
            tvTitleName.setText("关于我们");
            page = UrlConst.WEB_ABOUT_US;
        } else if (2 == type) {
            tvTitleName.setText("用户协议");
            page = UrlConst.WEB_AGREEMENT;
        } else if (3 == type || 4 == type) {
            // The account arrives as the JSON of one of several account beans; all carry "code".
            MineAccountItem item = GsonUtil.fromJson(getIntent().getStringExtra("itemJson"), MineAccountItem.class);
            // itemJson must be present for types 3 and 4; when it is missing, fromJson returns
            // null and getCode throws.
            userCode = item.getCode();
            tvTitleName.setText(3 == type ? "用水分析" : "用水雷达");
            page = 3 == type ? UrlConst.WEB_WATER_ANALYSIS : UrlConst.WEB_WATER_RADAR;
        } else if (5 == type) {
            tvTitleName.setText("账单缴费");
            page = UrlConst.WEB_PAY_BILL;
            userCode = getIntent().getStringExtra("userCode");
            billDate = getIntent().getStringExtra("billDate");
        }
        // Uri.Builder percent-encodes each appended value, so values containing spaces or & cannot
        // break the query string.
        Uri.Builder builder = Uri.parse(UrlConst.BASE_URL + page).buildUpon();
        if (userCode != null) {
            builder.appendQueryParameter("userCode", userCode);
        }
        if (billDate != null) {
            builder.appendQueryParameter("billDate", billDate);
        }
        // Appended for every type, so the stored token travels in the URL of each page.
        builder.appendQueryParameter("token", SpUtil.getSharedStringData(this, "user_token"));
        webView.loadUrl(builder.build().toString());
    }

    private void initWeb(WebView webView) {
        WebSettings websetting = webView.getSettings();
        //与js交互
        websetting.setJavaScriptEnabled(true);
        websetting.setDomStorageEnabled(true);
        //支付相关的链接交给外部应用处理, http(s)链接留在本页
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading these schemes itself; returning
                // false below lets it load any other URL in place.
                if (url.startsWith("upwrp:") || url.startsWith("alipays:") || url.startsWith("weixin:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles the scheme; the page stays as it
                        // was.
                        ToastUtil.showShort("未检测到支付客户端，请安装后重试");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_back) {
            finish();
        }
    }
}
