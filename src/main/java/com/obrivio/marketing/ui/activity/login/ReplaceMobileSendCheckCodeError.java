/*
 * Stateless singleton OnError that passes every error it receives to the static
 * ReplaceMobileActivity.onSendCheckCodeError. Callers share INSTANCE because the constructor is
 * private.
 */
package com.obrivio.marketing.ui.activity.login;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class ReplaceMobileSendCheckCodeError implements OnError {
    public static final ReplaceMobileSendCheckCodeError INSTANCE = new ReplaceMobileSendCheckCodeError();

    private ReplaceMobileSendCheckCodeError() {
    }

    public final void onError(ErrorInfo errorInfo) throws Exception {
        ReplaceMobileActivity.onSendCheckCodeError(errorInfo);
    }
}
