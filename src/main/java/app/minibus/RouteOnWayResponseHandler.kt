/*
 * Handles the reply to the on-the-way request from DetailsViewModel.routeTaxiOnWay. The body is
 * parsed into a ResponseModel, and both SUCCESS and ERROR surface the server text as a
 * ToastMessage event. SUCCESS also re-emits the unchanged route with the status
 * MinibusDetailsRequestOnway.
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

class RouteOnWayResponseHandler(
    private val context: Context,
    private val viewModel: DetailsViewModel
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

        // An empty body parses to null and is ignored without any event.
        if (responseModel == null) {
            return
        }

        when (responseModel.code) {
            "SUCCESS" -> {
                // Two values are set in a row. setValue delivers ToastMessage to active observers
                // at once, and Success is the value left in events afterwards.
                viewModel.events.value =
                    DetailsEvent.ToastMessage(responseModel.text)
                viewModel.events.value =
                    DetailsEvent.Success(
                        viewModel.feedRouteModel,
                        "MinibusDetailsRequestOnway"
                    )
            }
            "ERROR" -> {
                viewModel.events.value = DetailsEvent.ToastMessage(responseModel.text)
            }
            else -> {
                Log.v("log_app_driver", "routeTaxiOnWay - else ")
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
