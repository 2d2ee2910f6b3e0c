package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * No fields, so one shared INSTANCE is reused for every initMaxBindNum request.
 */
public final class HomeFragmentInitMaxBindNumError implements OnError {
    public static final HomeFragmentInitMaxBindNumError INSTANCE = new HomeFragmentInitMaxBindNumError();

    private HomeFragmentInitMaxBindNumError() {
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
        // The static target means this handler captures no fragment and cannot keep one reachable.
        HomeFragment._lambda$initMaxBindNum$11(errorInfo);
    }
}
