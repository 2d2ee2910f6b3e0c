/*
 * Stateless singleton OnError that passes every error it receives to the static
 * WechatLoginActivity.onLoginByCodeError. Callers use INSTANCE because the constructor is private.
 */
package com.obrivio.marketing.ui.activity.login;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class WechatLoginLoginByCodeError implements OnError {
    public static final WechatLoginLoginByCodeError INSTANCE = new WechatLoginLoginByCodeError();

    private WechatLoginLoginByCodeError() {
    }

    public final void onError(ErrorInfo errorInfo) throws Exception {
        WechatLoginActivity.onLoginByCodeError(errorInfo);
    }
}
