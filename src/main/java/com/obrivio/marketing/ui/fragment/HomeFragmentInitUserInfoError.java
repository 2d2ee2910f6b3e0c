/*
 * Routes HomeFragment's InitUserInfo errors through OnError to the static onInitUserInfoError,
 * leaving the ErrorInfo untouched.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentInitUserInfoError implements OnError {
    /**
     * The class keeps no fields, so one shared instance is enough.
     */
    public static final HomeFragmentInitUserInfoError INSTANCE = new HomeFragmentInitUserInfoError();

    private HomeFragmentInitUserInfoError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        HomeFragment.onInitUserInfoError(errorInfo);
    }
}
