/*
 * Declares a T-to-V lookup that is both a value source and a converter, and can open closeable
 * Bindings through bind().
 */
package app.lookup;

import java.io.Closeable;

import app.callbacks.Converter;

public interface Resolver<T, V> extends ValueSource<V>, Converter<T, V> {

    interface Binding<T, V> extends Closeable, Converter<T, V> {
    }

    Resolver.Binding<T, V> bind();

    V get(T key);

}
