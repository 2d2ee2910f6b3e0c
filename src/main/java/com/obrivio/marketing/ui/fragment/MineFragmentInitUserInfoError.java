/*
 * Forwards InitUserInfo errors to the onInitUserInfoError method of one specific MineFragment;
 * unlike the singleton forwarders here, it keeps a reference and is built per fragment.
 */
package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;

public final class MineFragmentInitUserInfoError implements OnError {
    /**
     * This reference keeps the fragment reachable as long as the callback is held.
     */
    public final MineFragment fragment;

    public MineFragmentInitUserInfoError(MineFragment mineFragment) {
        this.fragment = mineFragment;
    }

    @Override
    public final void onError(ErrorInfo errorInfo) throws Exception {
        this.fragment.onInitUserInfoError(errorInfo);
    }
}
