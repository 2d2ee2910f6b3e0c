/*
 * Sends errors to SelfReportActivity.onInitDataError through a class-level call, so this stateless
 * handler is shared through INSTANCE rather than built for each activity.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class SelfReportInitErrorHandler implements OnError {

    public static final SelfReportInitErrorHandler INSTANCE = new SelfReportInitErrorHandler();

    private SelfReportInitErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        SelfReportActivity.onInitDataError(errorInfo);
    }
}
