package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Stateless, so one INSTANCE handles every logOut failure.
 */
public final class MineFragmentLogOutError implements OnError {
    public static final MineFragmentLogOutError INSTANCE = new MineFragmentLogOutError();

    private MineFragmentLogOutError() {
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
        // The target is static, so this handler keeps no MineFragment reachable.
        MineFragment._lambda$logOut$14(errorInfo);
    }
}
