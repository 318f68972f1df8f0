package app.coroutines;

import app.callbacks.Function2;

import dc.Intrinsics;
import dc.TypeIntrinsics;

import qb.ResultKt;
import qb.w_2;

import ub.Continuation;
import ub.CoroutineContext;
import ub.EmptyCoroutineContext;

import wb.ContinuationImpl;
import wb.RestrictedContinuationImpl;
import wb.a_2;
import wb.h_2;

class CoroutineUtilsKt {
    /**
     * Returns the argument unchanged when it is not a ContinuationImpl or has no interceptor.
     */
    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Intrinsics.f(continuation, "<this>");
        ContinuationImpl continuationImpl = continuation instanceof ContinuationImpl ? (ContinuationImpl) continuation : null;
        if (continuationImpl != null) {
            Continuation<Object> intercepted = continuationImpl.intercepted();
            if (intercepted != null) {
                continuation = intercepted;
            }
        }
        return (Continuation<T>) continuation;
    }

    public static <R, T> Continuation<w_2> createCoroutineUnintercepted(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> completion) {
        Continuation result;
        Intrinsics.f(function2, "<this>");
        Intrinsics.f(completion, "completion");
        Continuation probeCompletion = h_2.a(completion);
        // An a_2 builds its own continuation, so no wrapper is made.
        if (function2 instanceof a_2) {
            result = ((a_2) function2).a(r, probeCompletion);
        } else {
            CoroutineContext context = probeCompletion.getContext();
            // An empty context takes the restricted base class; any other context is passed to
            // ContinuationImpl with the continuation.
            if (context == EmptyCoroutineContext.a) {
                result = new RestrictedContinuationImpl(probeCompletion) {
                    // 0 = not started, 1 = block running or suspended, 2 = finished.
                    private int label;

                    @Override
                    protected Object invokeSuspend(Object value) {
                        int i = this.label;
                        // The first resume calls the block with this continuation as its
                        // completion, so a suspension inside the block returns here with label 1.
                        if (i == 0) {
                            this.label = 1;
                            ResultKt.b(value);
                            return ((Function2) TypeIntrinsics.c(function2, 2)).invoke(r, this);
                        } else if (i != 1) {
                            throw new IllegalStateException("This coroutine had already completed".toString());
                        } else {
                            // A resume after a suspension hands the block's result through as this
                            // continuation's result.
                            this.label = 2;
                            ResultKt.b(value);
                            return value;
                        }
                    }
                };
            } else {
                result = new ContinuationImpl(probeCompletion, context) {
                    private int label;

                    @Override
                    protected Object invokeSuspend(Object value) {
                        // Same state machine as the restricted variant above: 0 starts the block,
                        // 1 passes the result through, anything else throws.
                        int i = this.label;
                        if (i == 0) {
                            this.label = 1;
                            ResultKt.b(value);
                            return ((Function2) TypeIntrinsics.c(function2, 2)).invoke(r, this);
                        } else if (i != 1) {
                            throw new IllegalStateException("This coroutine had already completed".toString());
                        } else {
                            this.label = 2;
                            ResultKt.b(value);
                            return value;
                        }
                    }
                };
            }
        }
        return result;
    }
}
