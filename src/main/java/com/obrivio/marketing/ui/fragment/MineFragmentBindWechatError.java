package com.obrivio.marketing.ui.fragment;

import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.http.OnError;
import com.obrivio.marketing.http.OnError$_CC;

/**
 * Singleton with no fields, so every bindWechat failure goes through this one INSTANCE.
 */
public final class MineFragmentBindWechatError implements OnError {
    public static final MineFragmentBindWechatError INSTANCE = new MineFragmentBindWechatError();

    private MineFragmentBindWechatError() {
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
        // The target is static, so no MineFragment is captured or kept alive here.
        MineFragment._lambda$bindWechat$7(errorInfo);
    }
}
