/*
 * Forwards check-update errors to MineFragment's static onCheckUpdateError, not HomeFragment's,
 * through the OnError interface.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MineFragmentCheckUpdateError implements OnError {
    /**
     * Holds no state, so this single instance is reused.
     */
    public static final MineFragmentCheckUpdateError INSTANCE = new MineFragmentCheckUpdateError();

    private MineFragmentCheckUpdateError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        MineFragment.onCheckUpdateError(errorInfo);
    }
}
