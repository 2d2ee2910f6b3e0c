/*
 * A stateless OnError that routes errors to RepairServiceActivity.onInitDataError through a
 * class-level call, so one shared instance serves every caller.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class RepairServiceInitErrorHandler implements OnError {

    /**
     * The private constructor leaves this the only instance.
     */
    public static final RepairServiceInitErrorHandler INSTANCE = new RepairServiceInitErrorHandler();

    private RepairServiceInitErrorHandler() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        RepairServiceActivity.onInitDataError(errorInfo);
    }
}
