/*
 * Routes WaterFragment's InitData errors through OnError to the static
 * WaterFragment.onInitDataError.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class WaterFragmentInitDataError implements OnError {
    /**
     * Holds no fields, so one shared instance serves each use.
     */
    public static final WaterFragmentInitDataError INSTANCE = new WaterFragmentInitDataError();

    private WaterFragmentInitDataError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        WaterFragment.onInitDataError(errorInfo);
    }
}
