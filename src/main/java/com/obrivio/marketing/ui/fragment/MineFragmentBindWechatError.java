/*
 * Passes BindWechat errors, as an OnError callback, to MineFragment's static onBindWechatError
 * with the ErrorInfo unchanged.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MineFragmentBindWechatError implements OnError {
    /**
     * One shared instance suffices since no state is held.
     */
    public static final MineFragmentBindWechatError INSTANCE = new MineFragmentBindWechatError();

    private MineFragmentBindWechatError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        MineFragment.onBindWechatError(errorInfo);
    }
}
