/*
 * Routes errors for the same activity as the init handler to the class-level
 * SelfReportActivity.onQueryTableError, through one shared INSTANCE with no fields.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class SelfReportQueryErrorHandler implements OnError {

    public static final SelfReportQueryErrorHandler INSTANCE = new SelfReportQueryErrorHandler();

    private SelfReportQueryErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        SelfReportActivity.onQueryTableError(errorInfo);
    }
}
