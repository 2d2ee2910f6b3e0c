/*
 * Delivers QueryUserCanBind errors to HomeFragment's static onQueryUserCanBindError by
 * implementing OnError as a one-line forward.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentQueryUserCanBindError implements OnError {
    public static final HomeFragmentQueryUserCanBindError INSTANCE = new HomeFragmentQueryUserCanBindError();

    private HomeFragmentQueryUserCanBindError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        // Exceptions thrown by the handler are not caught here and reach the onError caller.
        HomeFragment.onQueryUserCanBindError(errorInfo);
    }
}
