package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

/**
 * Forwards request errors to the activity it was constructed with, whose refresh header and
 * footer the error stops.
 */
public final class MsgCenterErrorHandler implements OnError {

    public final MsgCenterActivity activity;

    public MsgCenterErrorHandler(MsgCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        activity.onInitDataError(errorInfo);
    }
}
