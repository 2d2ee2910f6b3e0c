/*
 * Hands LogOut errors to MineFragment's static onLogOutError through the OnError interface,
 * ErrorInfo unchanged.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MineFragmentLogOutError implements OnError {
    /**
     * The private constructor restricts the class to this shared, stateless instance.
     */
    public static final MineFragmentLogOutError INSTANCE = new MineFragmentLogOutError();

    private MineFragmentLogOutError() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        MineFragment.onLogOutError(errorInfo);
    }
}
