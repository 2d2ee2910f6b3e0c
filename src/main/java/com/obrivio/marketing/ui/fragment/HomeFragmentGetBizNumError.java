package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * No fields, so the one INSTANCE can handle every getBizNum failure.
 */
public final class HomeFragmentGetBizNumError implements OnError {
    public static final HomeFragmentGetBizNumError INSTANCE = new HomeFragmentGetBizNumError();

    private HomeFragmentGetBizNumError() {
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
        // The static target leaves this handler without any fragment reference.
        HomeFragment._lambda$getBizNum$3(errorInfo);
    }
}
