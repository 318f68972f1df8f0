package app.callbacks;

import kotlin.Function;

/**
 * A function that takes three arguments.
 */
public interface ThreeArgFunction<P1, P2, P3, R> extends Function<R> {

    /**
     * Calls this function on arguments.
     *
     * @param p1 the first parameter
     * @param p2 the second parameter
     * @param p3 the third parameter
     * @return the return value of this method
     */
    R invoke(P1 p1, P2 p2, P3 p3);
}
