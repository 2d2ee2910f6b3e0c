/*
 * Forwards check-update errors, through the OnError interface, to HomeFragment's static
 * onCheckUpdateError with the ErrorInfo passed on unchanged.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentCheckUpdateError implements OnError {
    /**
     * Holds no state, so this one shared instance is reused.
     */
    public static final HomeFragmentCheckUpdateError INSTANCE = new HomeFragmentCheckUpdateError();

    private HomeFragmentCheckUpdateError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        HomeFragment.onCheckUpdateError(errorInfo);
    }
}
