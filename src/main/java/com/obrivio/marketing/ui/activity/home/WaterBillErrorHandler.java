/*
 * Delegates errors to the class-level WaterBillActivity.onInitDataError. It holds no state, so
 * callers share the single INSTANCE.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class WaterBillErrorHandler implements OnError {

    public static final WaterBillErrorHandler INSTANCE = new WaterBillErrorHandler();

    private WaterBillErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        WaterBillActivity.onInitDataError(errorInfo);

    }
}
