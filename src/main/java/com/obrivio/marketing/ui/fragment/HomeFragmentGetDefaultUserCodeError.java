/*
 * Lets a GetDefaultUserCode failure be handled as an OnError object, handing its ErrorInfo to
 * HomeFragment's static onGetDefaultUserCodeError.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentGetDefaultUserCodeError implements OnError {
    /**
     * Holds no state, so the single instance can be shared wherever this callback is needed.
     */
    public static final HomeFragmentGetDefaultUserCodeError INSTANCE = new HomeFragmentGetDefaultUserCodeError();

    private HomeFragmentGetDefaultUserCodeError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        HomeFragment.onGetDefaultUserCodeError(errorInfo);
    }
}
