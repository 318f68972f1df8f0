/*
 * Applies the server's answer to removing one passenger order from the route held by
 * DetailsViewModel. On SUCCESS it frees that order's seats and deletes the order from the cached
 * model. If no orders remain, it stores the emptied route in PreferenceStore and emits
 * OrdersEmpty; otherwise it emits Success again. Errors are toasted, and a transport failure also
 * calls ServerUrls.switchServer.
 */
package app.minibus

import android.content.Context
import app.common.PreferenceStore
import app.common.ErrorReporter
import app.common.ServerUrls
import app.common.ToastUtils
import app.minibus.DetailsViewModel.DetailsEvent
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.ResponseModel

/**
 * Обработчик ответа на удаление заказа пассажира
 */
class RemoveOrderResponseHandler(
    private val context: Context,
    private val viewModel: DetailsViewModel,
    private val index: Int
) :
    TextHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
        // A parse failure is reported without the body and leaves responseModel null, so nothing
        // else happens; codes other than those listed are ignored.
        val responseModel = try {
            viewModel.gson.fromJson(responseString, ResponseModel::class.java)
        } catch (pe: Exception) {
            ErrorReporter.reportError(pe)
            null
        }

        if (responseModel != null) {
            when (responseModel.code) {
                "ERROR", "ERROR_NO_ORDER" -> {
                    ToastUtils.showToast(responseModel.text)
                }
                "SUCCESS" -> {
                    // Seats are subtracted before removeAt because afterwards index would point at
                    // a different order. For example, 5 occupied seats minus an order of 2
                    // passengers leaves 3.
                    viewModel.feedRouteModel.count_seats_occupied -=
                        viewModel.feedRouteModel.orders?.get(index)?.passengers!!
                    viewModel.feedRouteModel.orders?.removeAt(index)
                    if (viewModel.feedRouteModel.orders?.size == 0) {
                        PreferenceStore(context).setSaveFeedDeleteOrder(
                            viewModel.gson.toJson(
                                viewModel.feedRouteModel
                            )
                        )
                        viewModel.events.value = DetailsEvent.OrdersEmpty
                    } else {
                        // STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS is reported to the screen as
                        // "create"; any other state passes through unchanged.
                        val status =
                            if (viewModel.feedRouteModel.state == "STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS") "create" else viewModel.feedRouteModel.state
                        viewModel.events.value =
                            DetailsEvent.Success(
                                viewModel.feedRouteModel,
                                status
                            )
                    }
                }
            }
        }
    }

    override fun onFailure(
        statusCode: Int,
        headers: Array<Header>?,
        responseString: String?,
        throwable: Throwable
    ) {
        var errorText: String =
            context.getString(R.string.error_try_later)
        // A non-empty response body is shown instead of the generic retry-later text.
        if (!responseString.isNullOrEmpty()) {
            errorText = responseString
        }
        ToastUtils.showToast(errorText)
        ServerUrls.switchServer()
    }
}
