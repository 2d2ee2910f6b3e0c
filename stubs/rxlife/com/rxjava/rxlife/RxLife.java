/*
 * Stand-in for RxLife (com.rxjava.rxlife.RxLife): ties an Observable to a LifecycleOwner (activity or fragment).
 * Used as observable.to(RxLife.toMain(owner)): results arrive on the main thread, and the subscription is
 * disposed when the owner reaches ON_DESTROY.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public class RxLife {

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
