/*
 * Routes errors to the class-level ReserveLookupActivity.onInitDataError. It holds no state, so it
 * is exposed as the single shared INSTANCE.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class ReserveLookupErrorHandler implements OnError {

    public static final ReserveLookupErrorHandler INSTANCE = new ReserveLookupErrorHandler();

    private ReserveLookupErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        ReserveLookupActivity.onInitDataError(errorInfo);
    }
}
