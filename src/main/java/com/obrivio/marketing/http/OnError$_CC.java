package com.obrivio.marketing.http;

/**
 * OnError的默认方法, 供各Fragment的*Error类调用
 */
public final class OnError$_CC {

    private OnError$_CC() {
    }

    public static void $default$accept(OnError self, Object o) throws Throwable {
        self.accept((Throwable) o);
    }

    public static void $default$accept(OnError self, Throwable throwable) throws Exception {
        // Calls onError directly: self.accept(throwable) would come back here through the
        // handler's own accept(Throwable).
        self.onError(new ErrorInfo(throwable));
    }
}
