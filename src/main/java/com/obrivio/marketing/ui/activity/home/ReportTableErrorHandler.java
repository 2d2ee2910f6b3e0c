/*
 * Passes each reported error unchanged to onReportTableNumError of the ReportTableActivity
 * supplied when the handler is built.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class ReportTableErrorHandler implements OnError {

    /**
     * The activity is final, so it stays bound for the handler's lifetime.
     */
    public final ReportTableActivity activity;

    public ReportTableErrorHandler(ReportTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {
        activity.onReportTableNumError(errorInfo);
    }
}
