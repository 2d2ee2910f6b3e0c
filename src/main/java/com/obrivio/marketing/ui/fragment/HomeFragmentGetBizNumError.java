/*
 * Forwards GetBizNum errors to HomeFragment's static onGetBizNumError by implementing OnError as a
 * one-line pass-through.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class HomeFragmentGetBizNumError implements OnError {
    public static final HomeFragmentGetBizNumError INSTANCE = new HomeFragmentGetBizNumError();

    private HomeFragmentGetBizNumError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        // Any exception the handler throws propagates out of onError to its caller.
        HomeFragment.onGetBizNumError(errorInfo);
    }
}
