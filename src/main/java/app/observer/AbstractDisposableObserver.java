/*
 * Base observer that keeps its upstream Disposable in an atomic reference so it can be disposed
 * itself. onSubscribe and dispose both act on that one reference, and isDisposed reads it.
 */
package app.observer;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class AbstractDisposableObserver<T> implements Observer<T>, Disposable {


    final AtomicReference<Disposable> upstream = new AtomicReference();

    @Override
    public final void onSubscribe(Disposable disposable) {
        // setOnce returns false when an upstream is already set, so onStart runs only for the
        // first subscription.
        if (EndConsumerHelper.setOnce(this.upstream, disposable, getClass())) {
            onStart();
        }
    }

    protected void onStart() {
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this.upstream);
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.get() == DisposableHelper.DISPOSED;
    }
}
