/*
 * Routes errors to the class-level WaterFreeActivity.onCommonPayError. It is kept apart from the
 * init handler so that activity's two error paths stay separate.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class WaterFreeCommonPayErrorHandler implements OnError {

    public static final WaterFreeCommonPayErrorHandler INSTANCE = new WaterFreeCommonPayErrorHandler();

    private WaterFreeCommonPayErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        WaterFreeActivity.onCommonPayError(errorInfo);
    }
}
