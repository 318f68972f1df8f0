package app.common;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A Retrofit callback whose users need only handle the response: a failed call is reported
 * unless onFailure is overridden.
 */
public interface ResultCallback<T> extends Callback<T> {
    @Override
    default void onFailure(Call<T> call, Throwable t) {
        ErrorReporter.reportError(new Exception(t));
    }
}
