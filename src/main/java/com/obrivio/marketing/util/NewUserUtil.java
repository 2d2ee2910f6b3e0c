/*
 * Decides from integer flags in shared preferences whether a new user still owes an identity
 * check; an unset flag reads as 0.
 */
package com.obrivio.marketing.util;

import com.obrivio.marketing.appconfig.MyApplication;

public class NewUserUtil {

    /**
     * 检查是否需要实名认证
     *
     */
    public static boolean isRealnameAuthc() {
        int new_user = SpUtil.getSharedIntData(MyApplication.getAppContext(), "new_user");
        int real_name_authc = SpUtil.getSharedIntData(MyApplication.getAppContext(), "real_name_authc");
        // Example: new_user 1 with real_name_authc unset gives true, while new_user unset gives
        // false.
        if(1 == new_user && real_name_authc == 0){
            return true;
        }else{
            return false;
        }
    }



    /**
     * 检查是否需要人脸识别认证
     *
     */
    public static boolean isFaceAuthc() {
        int new_user = SpUtil.getSharedIntData(MyApplication.getAppContext(), "new_user");
        int live_authc = SpUtil.getSharedIntData(MyApplication.getAppContext(), "live_authc");
        // Same rule as isRealnameAuthc, using live_authc instead.
        if(1 == new_user && live_authc == 0){
            return true;
        }else{
            return false;
        }
    }

}
