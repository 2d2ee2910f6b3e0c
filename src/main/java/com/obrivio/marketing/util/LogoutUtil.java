/*
 * On logout, removes the stored session and profile values and turns push off in a way that
 * depends on the device brand.
 */
package com.obrivio.marketing.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import cn.jpush.android.api.JPushInterface;

/**
 * 退出登录: 清除登录时保存的数据并停止推送, 登录后再恢复推送
 * (first_install、read_agreement和推送token保留)
 */
public class LogoutUtil {

    public static void removeDatas(Context context) {
        // Removing user_token and md5_salt leaves EncryptUtils.paramsSign with no stored token or
        // salt until a new login stores them.
        SpUtil.removeSharedStringData(context, "user_token");
        SpUtil.removeSharedStringData(context, "secret_key");
        SpUtil.removeSharedStringData(context, "md5_salt");
        SpUtil.removeSharedStringData(context, "headimg_url");
        SpUtil.removeSharedStringData(context, "nick_name");
        SpUtil.removeSharedStringData(context, "user_mobile");
        SpUtil.removeSharedIntData(context, "mobile_bind");
        SpUtil.removeSharedIntData(context, "real_name_authc");
        SpUtil.removeSharedIntData(context, "wechat_bind");
        SpUtil.removeSharedIntData(context, "live_authc");
        SpUtil.removeSharedStringData(context, "is_force_login_apk_1.2.7");

        // The login screens resume the push of the same brands.
        String brand = SystemUtil.getDeviceBrand();
        // JPush is stopped only for brands other than HUAWEI, HONOR and XIAOMI. The brand arrives
        // in upper case from SystemUtil, so a device that reports "Xiaomi" still matches.
        if (!TextUtils.equals(brand, "HUAWEI") && !TextUtils.equals(brand, "HONOR") && !TextUtils.equals(brand, "XIAOMI")) {
            JPushInterface.stopPush(context);
        }
        // Xiaomi devices turn off MiPush here. HUAWEI and HONOR devices get no push call in this
        // method.
        if (TextUtils.equals(brand, "XIAOMI")) {
            MiPushClient.disablePush(context);
        }
    }
}
