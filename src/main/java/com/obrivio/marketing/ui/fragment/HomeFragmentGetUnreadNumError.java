/*
 * Wraps HomeFragment's static onGetUnreadNumError as an OnError callback, so a GetUnreadNum
 * failure delivers its ErrorInfo there unchanged.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentGetUnreadNumError implements OnError {
    /**
     * Only this instance exists because the constructor is private.
     */
    public static final HomeFragmentGetUnreadNumError INSTANCE = new HomeFragmentGetUnreadNumError();

    private HomeFragmentGetUnreadNumError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        HomeFragment.onGetUnreadNumError(errorInfo);
    }
}
