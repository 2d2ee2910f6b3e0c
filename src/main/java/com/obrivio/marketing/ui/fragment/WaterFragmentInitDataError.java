package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * No fields, so the single INSTANCE serves all WaterFragment initData failures.
 */
public final class WaterFragmentInitDataError implements OnError {
    public static final WaterFragmentInitDataError INSTANCE = new WaterFragmentInitDataError();

    private WaterFragmentInitDataError() {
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
        // A static call, so no fragment instance is captured.
        WaterFragment._lambda$initData$1(errorInfo);
    }
}
