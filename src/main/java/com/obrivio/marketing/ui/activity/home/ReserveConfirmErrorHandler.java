/*
 * Hands each ErrorInfo unmodified to onConfirmError of the ReserveConfirmActivity held by this
 * handler.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class ReserveConfirmErrorHandler implements OnError {

    public final ReserveConfirmActivity activity;

    public ReserveConfirmErrorHandler(ReserveConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * Any exception from onConfirmError escapes here, as the throws clause allows.
     */
    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {
        activity.onConfirmError(errorInfo);

    }
}
