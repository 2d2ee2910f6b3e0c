package com.obrivio.marketing.appconfig;

/**
 * @Description : 关于Flag的常量类
 */

public class FlagConst {
    /**
     * 开始倒计时的标识
     */
    public static final int COUNT_DOWN_TIME = 10001;
    /**
     * 延迟启动的标识
     */
    public static final int FINISH_DELAY = 10002;
    /**
     * 关闭弹窗的标识
     */
    public static final int POPUP_DISMISS = 10003;
}
