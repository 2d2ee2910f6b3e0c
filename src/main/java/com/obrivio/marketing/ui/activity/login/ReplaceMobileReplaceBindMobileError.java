/*
 * Unlike the sibling singleton handlers, this OnError holds one ReplaceMobileActivity and passes
 * each error to that activity's instance method onReplaceBindMobileError. The activity stays
 * referenced for as long as this handler lives.
 */
package com.obrivio.marketing.ui.activity.login;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class ReplaceMobileReplaceBindMobileError implements OnError {
    public final ReplaceMobileActivity activity;

    public ReplaceMobileReplaceBindMobileError(ReplaceMobileActivity replaceMobileActivity) {
        this.activity = replaceMobileActivity;
    }

    public final void onError(ErrorInfo errorInfo) throws Exception {
        this.activity.onReplaceBindMobileError(errorInfo);
    }
}
