/*
 * Handles the server's reply to a seat-count change sent by
 * DetailsViewModel.routeTaxiChangeSeatCount. The body is parsed into a ResponseModel, and its code
 * picks the outcome. A meet-point problem or a plain error becomes a dialog event in the
 * ViewModel's events. On success the cached route's seat count is updated before ChangeTotalSeats
 * is emitted. Transport failures only show a retry-later toast.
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
 * count is the requested seat number; it is applied to the model only when the server answers
 * SUCCESS.
 */
class ChangeSeatCountResponseHandler(
    private val context: Context,
    private val viewModel: DetailsViewModel,
    private val count: Int
) :
    TextHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
        val gson = GsonBuilder().create()
        val responseModel: ResponseModel?
        try {
            // A malformed body is reported together with the raw text and ends handling; an empty
            // body parses to null and is dropped below.
            responseModel = gson.fromJson(responseString, ResponseModel::class.java)
        } catch (pe: Exception) {
            ErrorReporter.reportError(pe, responseString)
            return
        }

        if (responseModel == null) {
            return
        }

        when (responseModel.code) {
            "ERROR_MEET_POINT" -> {
                val pointName = viewModel.meetPlace ?: ""

                // The response's value fills the dialog's cityName field, and count is passed
                // along so the dialog keeps the requested number.
                viewModel.events.value =
                    DetailsEvent.ShowAlertSpecifyDialog(
                        responseModel.value,
                        responseModel.text,
                        pointName,
                        viewModel.latitude,
                        viewModel.longitude,
                        count
                    )
            }
            "ERROR" -> {
                viewModel.events.value =
                    DetailsEvent.ShowSuccessDialogOneButton(responseModel.text)
            }
            "SUCCESS" -> {
                ToastUtils.showToast(responseModel.text)
                viewModel.feedRouteModel.count_seats = count
                viewModel.events.value =
                    DetailsEvent.ChangeTotalSeats(count.toString())
            }
            else -> {
                // Any other code changes neither the model nor the screen; it is only logged.
                Log.v("log_app_driver", "routeTaxiChangeSeatCount - else ")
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
