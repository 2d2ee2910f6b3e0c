package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * A stateless singleton whose private constructor stops callers creating extra getUnreadNum
 * handlers.
 */
public final class HomeFragmentGetUnreadNumError implements OnError {
    public static final HomeFragmentGetUnreadNumError INSTANCE = new HomeFragmentGetUnreadNumError();

    private HomeFragmentGetUnreadNumError() {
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
        // A static method, so the handler keeps no HomeFragment alive.
        HomeFragment._lambda$getUnreadNum$5(errorInfo);
    }
}
