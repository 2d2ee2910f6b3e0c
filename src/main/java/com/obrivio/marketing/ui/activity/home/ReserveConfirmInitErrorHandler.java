/*
 * A stateless singleton that sends errors to the class-level
 * ReserveConfirmActivity.onInitDataError, so it keeps no activity reference and INSTANCE can be
 * shared.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class ReserveConfirmInitErrorHandler implements OnError {

    public static final ReserveConfirmInitErrorHandler INSTANCE = new ReserveConfirmInitErrorHandler();

    private ReserveConfirmInitErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        ReserveConfirmActivity.onInitDataError(errorInfo);
    }
}
