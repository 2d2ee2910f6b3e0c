/*
 * Forwards InitMaxBindNum errors, via the OnError interface, to HomeFragment's static
 * onInitMaxBindNumError with the ErrorInfo unchanged.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentInitMaxBindNumError implements OnError {
    public static final HomeFragmentInitMaxBindNumError INSTANCE = new HomeFragmentInitMaxBindNumError();

    private HomeFragmentInitMaxBindNumError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        // No fragment instance is needed because the target handler is static.
        HomeFragment.onInitMaxBindNumError(errorInfo);
    }
}
