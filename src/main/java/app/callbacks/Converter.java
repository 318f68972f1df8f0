package app.callbacks;

import kotlin.Function;

/**
 * A function that converts one argument.
 */
public interface Converter<T, V> extends Function<V> {

    /**
     * Calls this function on the argument.
     *
     * @param t the argument
     * @return the converted value
     */
    V invoke(T t);
}
