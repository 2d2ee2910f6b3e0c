/*
 * Bridges the OnError interface to HomeFragment's static onFindNewMessageError, so a
 * FindNewMessage failure reaches the fragment with its ErrorInfo.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentFindNewMessageError implements OnError {
    /**
     * The private constructor leaves this as the only instance.
     */
    public static final HomeFragmentFindNewMessageError INSTANCE = new HomeFragmentFindNewMessageError();

    private HomeFragmentFindNewMessageError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        HomeFragment.onFindNewMessageError(errorInfo);
    }
}
