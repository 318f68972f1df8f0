package app.lookup;

/**
 * A source of V values. Declares no members of its own; Resolver adds the lookups.
 */
public interface ValueSource<V> {
}
