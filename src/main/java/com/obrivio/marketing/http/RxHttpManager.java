/*
 * Must run before any request: it sets the base address from resources and installs a hook that
 * adds the saved user_token as a "token" header.
 */
package com.obrivio.marketing.http;

import android.content.Context;

import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.util.SpUtil;

import okhttp3.OkHttpClient;
import rxhttp.RxHttpPlugins;

/**
 * RxHttp初始化: 服务器地址, 每个请求统一加上登录token的请求头
 */
public class RxHttpManager {

    public static void init(Context context) {
        UrlConst.BASE_URL = context.getString(R.string.server_url);
        // Requests marked setAssemblyEnabled(false) (the two logins) skip this header.
        RxHttpPlugins.init(new OkHttpClient())
                .setOnParamAssembly(param -> {
                    // The token is read for each request, so a new login takes effect without
                    // running init again.
                    param.addHeader("token", SpUtil.getSharedStringData(context, "user_token"));
                    return param;
                });
    }
}
