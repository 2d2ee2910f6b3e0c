package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Stateless, so one INSTANCE serves every MineFragment checkUpdate failure.
 */
public final class MineFragmentCheckUpdateError implements OnError {
    public static final MineFragmentCheckUpdateError INSTANCE = new MineFragmentCheckUpdateError();

    private MineFragmentCheckUpdateError() {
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
        // Only ErrorInfo reaches the static target, and the handler retains no MineFragment.
        MineFragment._lambda$checkUpdate$9(errorInfo);
    }
}
