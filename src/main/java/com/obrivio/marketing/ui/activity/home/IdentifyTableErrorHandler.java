/*
 * Relays an OnError callback to the IdentifyTableActivity passed at construction, handing the same
 * ErrorInfo to its onUpdateImgError.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class IdentifyTableErrorHandler implements OnError {

    public final IdentifyTableActivity activity;

    public IdentifyTableErrorHandler(IdentifyTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {
        activity.onUpdateImgError(errorInfo);
    }
}
