/*
 * Starts a two-argument suspending function as a coroutine without passing through an interceptor,
 * and looks up the interceptor-wrapped form of a continuation. createCoroutineUnintercepted either
 * lets a BaseContinuationImpl build its continuation or wraps the function in an anonymous
 * continuation. On its first invokeSuspend, that continuation calls the function with the
 * receiver. On its second, it relays the value it was resumed with. intercepted works on any
 * continuation and does not depend on createCoroutineUnintercepted.
 */
package app.coroutines;

import app.callbacks.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

class CoroutineUtilsKt {
    /**
     * Only a ContinuationImpl has an intercepted form. Any other continuation, or one whose
     * intercepted() gives null, is returned as passed in, with an unchecked cast to the narrower
     * type.
     */
    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl continuationImpl = continuation instanceof ContinuationImpl ? (ContinuationImpl) continuation : null;
        if (continuationImpl != null) {
            Continuation<Object> intercepted = continuationImpl.intercepted();
            if (intercepted != null) {
                continuation = intercepted;
            }
        }
        return (Continuation<T>) continuation;
    }

    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> completion) {
        Continuation result;
        Intrinsics.checkNotNullParameter(function2, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The continuations built below complete into probeCompletion rather than into completion,
        // and both wrapper branches take their context from it.
        Continuation probeCompletion = DebugProbesKt.a(completion);
        // An BaseContinuationImpl builds its own continuation, so no wrapper is made.
        if (function2 instanceof BaseContinuationImpl) {
            result = ((BaseContinuationImpl) function2).a(r, probeCompletion);
        } else {
            // An identity check against EmptyCoroutineContext.a picks the wrapper. An empty
            // context gets a RestrictedContinuationImpl, which is given no context, and any other
            // context is passed on to a ContinuationImpl.
            CoroutineContext context = probeCompletion.getContext();
            if (context == EmptyCoroutineContext.a) {
                result = new RestrictedContinuationImpl(probeCompletion) {
                    // label steps through 0, 1, 2: the first invokeSuspend starts function2, the
                    // second hands back the value it was resumed with, and any later call throws.
                    private int label;

                    @Override
                    protected Object invokeSuspend(Object value) {
                        int i = this.label;
                        // label moves to 1 before function2 is invoked, so a resumption of this
                        // continuation lands in the final branch. The call passes this as the
                        // continuation, and its return value is handed back as is.
                        if (i == 0) {
                            this.label = 1;
                            ResultKt.b(value);
                            return ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(function2, 2)).invoke(r, this);
                        } else if (i != 1) {
                            throw new IllegalStateException("This coroutine had already completed".toString());
                        } else {
                            // Second step: value is the result function2 resumed with, and it is
                            // passed through after ResultKt.b. Setting label to 2 makes any
                            // further call throw.
                            this.label = 2;
                            ResultKt.b(value);
                            return value;
                        }
                    }
                };
            } else {
                result = new ContinuationImpl(probeCompletion, context) {
                    // The same three-step label machine as the restricted variant, except that
                    // this one carries the context.
                    private int label;

                    @Override
                    protected Object invokeSuspend(Object value) {
                        int i = this.label;
                        if (i == 0) {
                            this.label = 1;
                            ResultKt.b(value);
                            return ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(function2, 2)).invoke(r, this);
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
