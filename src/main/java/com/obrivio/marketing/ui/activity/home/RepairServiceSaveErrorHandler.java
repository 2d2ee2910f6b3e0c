/*
 * Forwards errors to onSaveRepairError on the RepairServiceActivity held by this handler. Unlike
 * the class-level init handler, it needs one instance per activity.
 */
package com.obrivio.marketing.ui.activity.home;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class RepairServiceSaveErrorHandler implements OnError {

    public final RepairServiceActivity activity;

    public RepairServiceSaveErrorHandler(RepairServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ErrorInfo errorInfo) throws Exception {

        activity.onSaveRepairError(errorInfo);
    }
}
