package app.common;

public final class FailureReporter<T> {
    /**
     * The body is empty, so calling this has no effect.
     */
    public static void report(ResultCallback callback, vf.b_2 call, Throwable e) {}
}
