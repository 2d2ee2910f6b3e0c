/*
 * Holds shared-preference key names and fixed values used across the app. These cover the user
 * token, binding and real-name state, profile fields, install and agreement flags, push tokens and
 * salts. Two nested groups hold the MiPush credentials and the device brand strings that
 * MyApplication compares against when it chooses a push SDK.
 */
package com.obrivio.marketing.appconfig;

/**
 * @Description : SharedPreference的Key值以及其他硬编码
 */

public class SpData {

    public static final String IS_FORCE_LOGIN = "is_force_login_apk_1.2.7";

    public static final String ENCRYPT_SALT = "YOUR_SALT";

    /**
     * x开头的手机密钥
     */
    public static final String ENCRYPT_SALT_XXXX = "YOUR_ENCRYPT_KEY";
    /**
     * 记录用上次升级时间
     */
    public static final String CHECK_VERSION_CODE = "CHECK_VERSION_CODE";
    /**
     * 手机用户的token
     */
    public static final String USER_TOKEN = "user_token";

    public static final String DEFAULT_USER_CODE = "user_code";
    /**
     * 微信绑定的状态
     */
    public static final String WECHAT_BIND = "wechat_bind";
    /**
     * 手机号绑定的状态
     */
    public static final String MOBILE_BIND = "mobile_bind";
    /**
     * 手机号
     */
    public static final String MOBILE = "user_mobile";

    /**
     * 微信昵称
     */
    public static final String NICK_NAME = "nick_name";
    /**
     * 微信头像
     */
    public static final String HEADIMG_URL = "headimg_url";

    /**
     * 是否需要强制实名认证
     */
    public static final String FORCE_REALNAME_AUTHC = "force_realname_authc";
    /**
     * 是否实名认证 Y/N
     */
    public static final String REAL_NAME_AUTHC = "real_name_authc";
    /**
     * 是否活体认证
     */
    public static final String LIVE_AUTHC = "live_authc";

    public static final String LAST_YEAR = "last_year";
    /**
     * 是否第一次安装app
     */
    public static final String FIRST_INSTALL = "first_install";
    /**
     * 首次登陆
     */
    public static final String NEW_USER = "new_user";
    /**
     * 更新Dialog显示时间
     */
    public static final String APK_DOWNLOAD = "apk_download";

    /**
     * MyApplication stores a random 32-character token under this key the first time it sets up
     * JPush, and only if none is stored yet.
     */
    public static final String J_PUSH_TOKEN="j_push_token";

    /**
     * MyApplication stores a random 32-character token under this key the first time it sets up a
     * XIAO_MI device, and only if none is stored yet.
     */
    public static final String XIAO_MI_PUSH_TOKEN="xiao_mi_push_token";

    /**
     * md5加密盐的存储key
     */
    public static final String MD5_SALT = "md5_salt";

    public static final String IS_HUAWEI_PUSH ="is_hua_wei_push";

    public static final String HUA_WEI_PUSH_TOKEN="hua_wei_push_token";

    public static final String SECRET_KEY="secret_key";

    /**
     * 是否阅读了条款
     */
    public static final String READ_AGREEMENT="read_agreement";

    /**
     * These app id and key values are passed to MiPushClient.registerPush in
     * MyApplication.initPush when shouldInit returns true.
     */
    public static class PushMiUi{
        public static final String MIUI_APP_ID="YOUR_MIUI_APP_ID";
        public static final String MIUI_APP_KEY="YOUR_MIUI_APP_KEY";

    }

    /**
     * These are matched exactly and case-sensitively against SystemUtil.getDeviceBrand() in
     * MyApplication.initPush. JIN_LI is not checked there, so it falls into the JPush branch like
     * any unlisted brand.
     */
    public static class PhoneType{
        public static final String HUA_WEI ="HUAWEI";
        public static final String XIAO_MI="XIAOMI";
        public static final String JIN_LI="JINLI";
        public static final String HONOR ="HONOR";
    }


}
