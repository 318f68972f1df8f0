/*
 * Reports only failures of the route fetch started by DetailsViewModel.fetchRoute: a failed
 * request shows the generic retry-later toast, and a successful response body is left unread.
 */
package app.minibus

import android.content.Context
import app.common.ToastUtils
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kz.valtavan.aparupassenger.R

class LoadingResponseHandler(private val context: Context) : TextHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
    }

    override fun onFailure(
        statusCode: Int,
        headers: Array<Header>?,
        responseString: String?,
        throwable: Throwable
    ) {
        ToastUtils.showToast(context?.getString(R.string.error_try_later))
    }
}
