/*
 * A singleton with no fields that forwards errors to the class-level
 * WaterBillDetailsActivity.onInitDataError. Its private constructor keeps INSTANCE the only
 * object.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class WaterBillDetailsErrorHandler implements OnError {

    public static final WaterBillDetailsErrorHandler INSTANCE = new WaterBillDetailsErrorHandler();

    private WaterBillDetailsErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        WaterBillDetailsActivity.onInitDataError(errorInfo);
    }
}
