/*
 * Stateless singleton OnError that passes every error it receives to the static
 * MobileLoginActivity.onMobileLoginError. Callers use INSTANCE because the constructor is private.
 */
package com.obrivio.marketing.ui.activity.login;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MobileLoginMobileLoginError implements OnError {
    public static final MobileLoginMobileLoginError INSTANCE = new MobileLoginMobileLoginError();

    private MobileLoginMobileLoginError() {
    }

    public final void onError(ErrorInfo errorInfo) throws Exception {
        MobileLoginActivity.onMobileLoginError(errorInfo);
    }
}
