package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Stateless, and the private constructor leaves INSTANCE as the only handler for findNewMessage
 * errors.
 */
public final class HomeFragmentFindNewMessageError implements OnError {
    public static final HomeFragmentFindNewMessageError INSTANCE = new HomeFragmentFindNewMessageError();

    private HomeFragmentFindNewMessageError() {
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
        // Calls a static method, so no HomeFragment reference is held here.
        HomeFragment._lambda$findNewMessage$7(errorInfo);
    }
}
