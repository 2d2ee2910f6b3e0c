package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

/**
 * Holds no state, so one shared INSTANCE serves every call and forwards to a static method.
 */
public final class MsgCenterErrorHandler implements OnError {

    public static final MsgCenterErrorHandler INSTANCE = new MsgCenterErrorHandler();

    private MsgCenterErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        MsgCenterActivity._lambda$initData$3(errorInfo);
    }
}
