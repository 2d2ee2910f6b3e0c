/*
 * Forwards UpdateHeadImg errors to MineFragment's static onUpdateHeadImgError as an OnError
 * callback, with the ErrorInfo unchanged.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MineFragmentUpdateHeadImgError implements OnError {
    public static final MineFragmentUpdateHeadImgError INSTANCE = new MineFragmentUpdateHeadImgError();

    private MineFragmentUpdateHeadImgError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        // Any exception from the handler propagates out of onError to its caller.
        MineFragment.onUpdateHeadImgError(errorInfo);
    }
}
