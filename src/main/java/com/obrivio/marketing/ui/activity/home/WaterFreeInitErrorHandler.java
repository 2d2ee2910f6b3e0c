/*
 * A shared, stateless handler that sends errors to the class-level
 * WaterFreeActivity.onInitDataError. Exceptions raised there escape onError, as its throws clause
 * declares.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class WaterFreeInitErrorHandler implements OnError {

    public static final WaterFreeInitErrorHandler INSTANCE = new WaterFreeInitErrorHandler();

    private WaterFreeInitErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {
        WaterFreeActivity.onInitDataError(errorInfo);


    }
}
