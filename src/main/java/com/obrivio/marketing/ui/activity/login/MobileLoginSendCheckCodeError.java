/*
 * Stateless singleton OnError that passes every error it receives to the static
 * MobileLoginActivity.onSendCheckCodeError. Callers share INSTANCE because the constructor is
 * private.
 */
package com.obrivio.marketing.ui.activity.login;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MobileLoginSendCheckCodeError implements OnError {
    public static final MobileLoginSendCheckCodeError INSTANCE = new MobileLoginSendCheckCodeError();

    private MobileLoginSendCheckCodeError() {
    }

    public final void onError(ErrorInfo errorInfo) throws Exception {
        MobileLoginActivity.onSendCheckCodeError(errorInfo);
    }
}
