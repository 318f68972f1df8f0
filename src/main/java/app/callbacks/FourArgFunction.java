package app.callbacks;

import kotlin.Function;

/**
 * A function that takes four arguments.
 */
public interface FourArgFunction<P1, P2, P3, P4, R> extends Function<R> {

    /**
     * Calls this function on arguments.
     *
     * @param p1 the first parameter
     * @param p2 the second parameter
     * @param p3 the third parameter
     * @param p4 the fourth parameter
     * @return the return value of this method
     */
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
