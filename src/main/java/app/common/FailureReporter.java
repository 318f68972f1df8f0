/*
 * Declares a static report hook taking a result callback, a Retrofit call and its error.
 */
package app.common;

import retrofit2.Call;

public final class FailureReporter<T> {
    public static void report(ResultCallback callback, Call call, Throwable e) {}
}
