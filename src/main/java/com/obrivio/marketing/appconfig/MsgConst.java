/*
 * Integer codes that label kinds of message: WeChat login, account binding, logout, account
 * sorting, unbinding and three tag edits, numbered 1 to 8 with no repeats.
 */
package com.obrivio.marketing.appconfig;

/**
 * @Description : 关于信息的常量类
 */

public class MsgConst {
    /**
     * 微信登录完成
     */
    public static final int WECHAT_LOGIN = 1;
    /**
     * 绑定账号完成
     */
    public static final int BIND_ACCOUNT_COMPLETE = 2;
    /**
     * 退出登录
     */
    public static final int LOGIN_OUT = 3;

    public static final int ACCOUNT_SORT = 4;

    public static final int ACCOUNT_UNBIND = 5;

    public static final int EDIT_TAG = 6;

    public static final int EDIT_IS_DEFAULT = 7;

    public static final int EDIT_TAG_MANAGE = 8;

}
