package app.common;

import retrofit2.Callback;

/**
 * Declares no members beyond those it inherits.
 */
public interface ResultCallback<T> extends Callback<T> {}
