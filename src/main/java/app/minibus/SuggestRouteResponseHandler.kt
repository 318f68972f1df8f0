/*
 * Refreshes the cached route from the route history requested by DetailsViewModel.suggestRoute.
 * The reply is parsed as a list of FeedRouteModel, and the entry whose id matches minibusId
 * replaces viewModel.feedRouteModel. The screen then gets Success or OrdersEmpty, depending on
 * whether that route has orders. When no entry matches, a SharedViewModelUpdate for the current
 * route is sent instead.
 */
package app.minibus

import android.content.Context
import android.util.Log
import app.common.ErrorReporter
import app.common.ToastUtils
import app.minibus.DetailsViewModel.DetailsEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedRouteModel

class SuggestRouteResponseHandler(
    private val context: Context,
    private val viewModel: DetailsViewModel,
    private val minibusId: Long
) :
    TextHttpResponseHandler() {

    /**
     * Keeps the ArrayList<FeedRouteModel> type argument at runtime so Gson can build list elements
     * of the right class.
     */
    class FeedRouteListToken : TypeToken<ArrayList<FeedRouteModel>>()

    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
        val feedRouteModelAr: ArrayList<FeedRouteModel>?

        try {
            feedRouteModelAr = Gson().fromJson(responseString, FeedRouteListToken().type)
        } catch (pe: Exception) {
            ErrorReporter.reportError(pe, responseString)
            return
        }

        try {
            if (feedRouteModelAr != null && feedRouteModelAr.size >= 0) {
                // fr?.id tolerates null list entries. For example, minibusId 42 with ids [17, 42]
                // selects the second entry, and the first match wins if ids repeat.
                val routeModel = feedRouteModelAr.firstOrNull { fr -> fr?.id == minibusId }

                if (routeModel != null) {
                    // The locally held count_seats_auto overrides the server's value, so it must
                    // be copied before the old model is replaced.
                    routeModel.count_seats_auto = viewModel.feedRouteModel.count_seats_auto
                    viewModel.feedRouteModel = routeModel

                    if (viewModel.feedRouteModel.orders != null && viewModel.feedRouteModel.orders!!.size > 0) {
                        viewModel.events.value = DetailsEvent.Success(
                            viewModel.feedRouteModel,
                            viewModel.feedRouteModel.state
                        )
                    } else {
                        viewModel.events.value = DetailsEvent.OrdersEmpty
                    }
                } else {
                    // Uses the id of the model still held and the status stored by
                    // loadRouteDriver.
                    viewModel.events.value =
                        DetailsEvent.SharedViewModelUpdate(
                            viewModel.feedRouteModel.id,
                            true,
                            viewModel.status,
                            true
                        )
                }
            }
        } catch (throwable: Exception) {
            // Failures while applying the result are only logged by message, and no event is sent.
            throwable.message?.let { Log.e("SUGGEST_ACTIVITY", it) }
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
