package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Holds no state, so the one INSTANCE serves every queryUserCanBind failure.
 */
public final class HomeFragmentQueryUserCanBindError implements OnError {
    public static final HomeFragmentQueryUserCanBindError INSTANCE = new HomeFragmentQueryUserCanBindError();

    private HomeFragmentQueryUserCanBindError() {
    }

    @Override
    public void accept(Object o) throws Throwable {
        // Both accept overloads hand off to the shared OnError$_CC defaults, so only onError is
        // specific to this request.
        OnError$_CC.$default$accept(this, o);
    }

    @Override
    public void accept(Throwable e) throws Exception {
        OnError$_CC.$default$accept(this, e);
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        // The target is static, so this handler keeps no fragment alive.
        HomeFragment._lambda$queryUserCanBind$15(errorInfo);
    }
}
