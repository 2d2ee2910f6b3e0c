/*
 * Forwards MapFragment's InitData errors through the OnError interface to the static
 * MapFragment.onInitDataError.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MapFragmentInitDataError implements OnError {
    /**
     * The private constructor makes this stateless instance the only one.
     */
    public static final MapFragmentInitDataError INSTANCE = new MapFragmentInitDataError();

    private MapFragmentInitDataError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        MapFragment.onInitDataError(errorInfo);
    }
}
