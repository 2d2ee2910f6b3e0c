package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Singleton with no state, so reusing INSTANCE avoids creating a handler per getDefaultUserCode
 * call.
 */
public final class HomeFragmentGetDefaultUserCodeError implements OnError {
    public static final HomeFragmentGetDefaultUserCodeError INSTANCE = new HomeFragmentGetDefaultUserCodeError();

    private HomeFragmentGetDefaultUserCodeError() {
    }

    @Override
    public void accept(Object o) throws Throwable {
        OnError$_CC.$default$accept(this, o);
    }

    @Override
    public void accept(Throwable e) throws Exception {
        OnError$_CC.$default$accept(this, e);
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        // Only the ErrorInfo is passed on, and no fragment instance is available to the static
        // target.
        HomeFragment._lambda$getDefaultUserCode$1(errorInfo);
    }
}
