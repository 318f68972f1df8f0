package common

import app.common.ErrorReporter
import retrofit2.Call
import retrofit2.Callback

/**
 * A Retrofit callback whose users need only handle the response: a failed call is reported unless
 * onFailure is overridden.
 */
interface ApiCallback<T> : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        ErrorReporter.reportError(Exception(t))
    }
}
