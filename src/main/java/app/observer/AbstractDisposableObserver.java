package app.observer;

import da.i_2;

import ga.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import ja.DisposableHelper;
import ua.EndConsumerHelper;

public abstract class AbstractDisposableObserver<T> implements i_2<T>, Disposable {


    final AtomicReference<Disposable> upstream = new AtomicReference();

    @Override
    public final void b(Disposable disposable) {
        // Only the first disposable is accepted, so onStart runs at most once.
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
        // Disposed only once the reference holds the DISPOSED sentinel, not merely when it is
        // null.
        return this.upstream.get() == DisposableHelper.DISPOSED;
    }
}
