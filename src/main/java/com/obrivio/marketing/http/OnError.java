/*
 * Single-method callback: implementers write only onError, and the default accept methods let it
 * stand wherever RxJava expects a Consumer of the error.
 */
package com.obrivio.marketing.http;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 请求失败的回调: 把Throwable转成ErrorInfo后交给onError
 */
public interface OnError extends Consumer<Object> {

    @Override
    default void accept(Object o) throws Throwable {
        accept((Throwable) o);
    }

    default void accept(Throwable throwable) throws Exception {
        onError(new ErrorInfo(throwable));
    }

    void onError(ErrorInfo error) throws Exception;
}
