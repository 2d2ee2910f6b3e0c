package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Shared stateless handler for MapFragment initData failures, and INSTANCE is the only copy.
 */
public final class MapFragmentInitDataError implements OnError {
    public static final MapFragmentInitDataError INSTANCE = new MapFragmentInitDataError();

    private MapFragmentInitDataError() {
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
        // The target is static, so no MapFragment instance is captured.
        MapFragment._lambda$initData$5(errorInfo);
    }
}
