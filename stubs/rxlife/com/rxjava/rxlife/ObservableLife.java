/*
 * Stand-in for RxLife (com.rxjava.rxlife.ObservableLife): what RxLife.toMain(owner) turns an Observable into.
 * subscribe observes on AndroidSchedulers.mainThread() and disposes when the owner reaches ON_DESTROY (nothing
 * is subscribed if the owner is already destroyed).
 */
package com.rxjava.rxlife;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return Disposable.disposed();
        }
        DestroyObserver observer = new DestroyObserver(lifecycle);
        lifecycle.addObserver(observer);
        observer.disposable = upstream
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> lifecycle.removeObserver(observer))
                .subscribe(onNext, onError);
        return observer.disposable;
    }

    private static class DestroyObserver implements LifecycleEventObserver {

        private final Lifecycle lifecycle;
        private Disposable disposable;

        DestroyObserver(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                lifecycle.removeObserver(this);
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        }
    }
}
