/*
 * Handles the reply to the finish-route request sent by DetailsViewModel.routeTaxiDone. A SUCCESS
 * code becomes a SharedViewModelUpdate for the finished minibus, an ERROR code becomes a
 * ToastMessage event, and any other code is only logged. Unparseable bodies are reported and
 * dropped, and network failures show a retry-later toast.
 */
package app.minibus

import android.content.Context
import android.util.Log
import app.common.ErrorReporter
import app.common.ToastUtils
import app.minibus.DetailsViewModel.DetailsEvent
import com.google.gson.GsonBuilder
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.ResponseModel

/**
 * Обработчик ответа о завершении маршрута
 */
class RouteDoneResponseHandler(
    private val context: Context,
    private val viewModel: DetailsViewModel,
    private val minibusId: Long
) :
    TextHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
        val gson = GsonBuilder().create()
        val responseModel: ResponseModel?

        try {
            responseModel = gson.fromJson(responseString, ResponseModel::class.java)
        } catch (pe: Exception) {
            ErrorReporter.reportError(pe, responseString)
            return
        }

        if (responseModel == null) {
            return
        }

        when (responseModel.code) {
            "SUCCESS" -> {
                Error(responseModel.text)

                // Uses the minibusId given to the constructor, with the operation fixed to
                // STATUS_MINIBUS_DETAILS and both flags true; the cached route model is not
                // touched.
                viewModel.events.value =
                    DetailsEvent.SharedViewModelUpdate(
                        minibusId,
                        true,
                        "STATUS_MINIBUS_DETAILS",
                        true
                    )
            }
            "ERROR" -> {
                // Unlike onFailure, this path sends the server's error text through events, so the
                // screen decides how to show it.
                viewModel.events.value = DetailsEvent.ToastMessage(responseModel.text)
            }
            else -> {
                Log.v("log_app_driver", "routeTaxiDone - else ")
            }
        }
    }

    override fun onFailure(
        statusCode: Int,
        headers: Array<Header>?,
        responseString: String?,
        throwable: Throwable
    ) {
        ToastUtils.showToast(context.getString(R.string.error_try_later))
    }
}
