/*
 * A singleton OnError that passes each error to the class-level
 * SelectUserCodeActivity.onInitDataError. It has no fields, so one instance serves all callers.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class SelectUserCodeErrorHandler implements OnError {

    public static final SelectUserCodeErrorHandler INSTANCE = new SelectUserCodeErrorHandler();

    private SelectUserCodeErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        SelectUserCodeActivity.onInitDataError(errorInfo);
    }
}
