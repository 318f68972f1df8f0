package app.common;

/**
 * Declares no members beyond those it inherits.
 */
public interface ResultCallback<T> extends vf.d_2<T> {}
