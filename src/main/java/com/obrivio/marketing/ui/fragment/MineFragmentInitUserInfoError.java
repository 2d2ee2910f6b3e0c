package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Not a singleton. Each instance is tied to one MineFragment because onError calls an instance
 * method on it.
 */
public final class MineFragmentInitUserInfoError implements OnError {
    /**
     * The fragment stays strongly reachable for as long as this handler is.
     */
    public final MineFragment fragment;

    public MineFragmentInitUserInfoError(MineFragment mineFragment) {
        this.fragment = mineFragment;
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
        this.fragment._lambda$initUserInfo$1$MineFragment(errorInfo);
    }
}
