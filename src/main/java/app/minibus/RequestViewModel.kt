/*
 * Keeps the state of a minibus request screen: a feed update with its orders, the user's last
 * position, and one LiveData stream of RequestState values that the UI observes. restoreState
 * parses saved JSON into feedUpdate and posts Success. Toggling orders then recomputes the totals
 * and posts Checked. requestMinibusRoute sends the chosen orders through ApiClient, and the
 * response code picks which state to post. feedUpdate starts null, so order selection only has
 * data after a restore.
 */
package app.minibus

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ErrorReporter
import app.common.ServerUrls
import app.common.ToastUtils
import app.device.ApiClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedModelKt
import kz.valtavan.aparupassenger.model.FeedRouteModel
import kz.valtavan.aparupassenger.model.FeedUpdateModel
import kz.valtavan.aparupassenger.model.ResponseModel

class RequestViewModel : ViewModel() {

    /**
     * Set only by restoreState. While it is null, selectOrder toggles nothing and countTookRequest
     * posts Checked(0, 0, 0.0).
     */
    var feedUpdate: FeedUpdateModel? = null
        private set
    private val scope = viewModelScope
    private var requestJson: String = ""
    /**
     * Written by restoreState and read when an ERROR_BUSY answer builds UpdateMinibusDetailModel.
     * The value stays 0.0 until a restore happens.
     */
    var currentLatitude: Double = 0.0
    var currentLongitude: Double = 0.0


    /**
     * One stream serves every outcome. Each assignment replaces the previous value, so an observer
     * that becomes active later sees only the latest state.
     */
    private val state = MutableLiveData<RequestState>(RequestState.Idle)

    /**
     * Flips isChecked on every order whose taxiorderid, as a Long, equals orderid. An order with a
     * null id never matches. Calling this twice with the same id restores the original flags, and
     * the totals are recomputed either way.
     */
    fun selectOrder(orderid: Long) {

        feedUpdate?.orders?.let {
            it.forEach {
                if (it.taxiorderid?.toLong() == orderid)
                    it.isChecked = !it.isChecked
            }
        }
        countTookRequest();
    }

    /**
     * Counts the checked orders, adds up their positive passenger counts and adds up their
     * positive preferfee values. Example: checked orders (2 passengers, fee 500.0) and (3
     * passengers, fee 0.0) give Checked(2, 5, 500.0).
     */
    private fun countTookRequest() {
        var tookRequest: Int = 0
        var inCountPlaces: Int = 0
        var price: Double = 0.0


        feedUpdate?.let { fl ->
            fl.orders?.let {
                it.forEach {
                    if (it.isChecked) {
                        tookRequest += 1
                        // Elvis binds tighter than the comparison, so this reads as (passengers ?:
                        // 0) > 0.
                        if (it.passengers ?: 0 > 0) {
                            inCountPlaces += it.passengers ?: 0
                        }

                        if (it.preferfee ?: 0.0 > 0.0 && it.passengers!! >= 0) {
                            price += it.preferfee!!
                        }
                    }

                }
            }
        }
        state.value = RequestState.Checked(tookRequest, inCountPlaces, price)
    }

    /**
     * Works on the model passed in, not on the field. It posts only the checked orders, and
     * nothing at all when the order list is empty.
     */
    fun onFeedUpdated(feedUpdate: FeedUpdateModel) {
        if (feedUpdate.orders.size > 0) {
            state.value = RequestState.TakeFormFlight(feedUpdate.id, feedUpdate.orders.filter { it.isChecked })
        }
    }

    fun restoreState(bundle: Bundle) {
        // viewModelScope runs on the main thread, which is why state.value can be assigned here
        // directly.
        scope.launch {

            // A missing key gives an empty string. Gson parses that to null, so no Success is
            // posted.
            requestJson = bundle.getString("MinibusRequestBundle", "")
            currentLatitude = bundle.getDouble("MinibusRequestCurrentLatitude")
            // These keys differ in letter case and must match exactly the keys used when the
            // bundle was written.
            currentLongitude = bundle.getDouble("MinibusRequestcurrentLongitude")

            feedUpdate = Gson().fromJson(requestJson, FeedUpdateModel::class.java)

            feedUpdate?.let {
                state.value = RequestState.Success(feedUpdateModel = it, currentLatitude, currentLongitude)
            }

        }
    }

    /**
     * Sends the feed update id and the selected order ids. The handler below turns the server's
     * answer into a posted state.
     */
    fun requestMinibusRoute(context: Context, feedUpdateId: Long, orders: ArrayList<Long>) {

        val gson = GsonBuilder().create()

        ApiClient.sendTaxiWithList(
            context,
            null,
            null,
            null,
            feedUpdateId,
            orders,
            object : TextHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                    // A null body is ignored. A parse failure is reported together with the raw
                    // body and leaves responseModel null, so no state is posted.
                    responseString?.let {
                        var responseModel: ResponseModel? = null
                        try {
                            responseModel = gson.fromJson(responseString, ResponseModel::class.java)
                        } catch (e: Exception) {
                            ErrorReporter.reportError(e, it)
                        }
                        responseModel?.let { answer ->

                            val code = answer.code
                            // SUCCESS and SUCCESS_QUESTION_MEET_PLACE both parse answer.value as a
                            // FeedRouteModel. They differ only in the status string passed on.
                            if (code == "SUCCESS") {
                                state.value = RequestState.CallMinibusDetailFragment(
                                    feedRouteModel = gson.fromJson(answer.value, FeedRouteModel::class.java),
                                    text = answer.text!!,
                                    code = answer.code!!,
                                    status = "STATUS_CREATE_MINIBUS",
                                    idRoute = feedUpdateId
                                )
                            } else if (code == "SUCCESS_QUESTION_MEET_PLACE") {
                                state.value = RequestState.CallMinibusDetailFragment(
                                    feedRouteModel = gson.fromJson(answer.value, FeedRouteModel::class.java),
                                    text = answer.text!!,
                                    code = answer.code!!,
                                    status = "STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS",
                                    idRoute = feedUpdateId
                                )
                            } else if (code == "ERROR_NOTIF_CLOSE") {
                                // ERROR_NOTIF_CLOSE leads to the offer dialog, while ERROR and
                                // ERROR_BUSY lead to the alert dialog.
                                state.value = RequestState.ShowOffertDialog(
                                    text = answer.text!!
                                )
                            } else if (code == "ERROR") {
                                state.value = RequestState.ShowAllertDialog(
                                    text = answer.text!!
                                )
                            } else if (code == "ERROR_BUSY") {
                                // Two states are posted back to back. Active observers receive
                                // both, but an inactive observer later receives only
                                // UpdateMinibusDetailModel.
                                state.value = RequestState.ShowAllertDialog(
                                    text = answer.text!!
                                )
                                state.value = RequestState.UpdateMinibusDetailModel(
                                    currentLatitude = currentLatitude,
                                    currentLongitude = currentLongitude
                                )
                            } else {

                                // Any other code is only logged, and the current state stays as it
                                // was.
                                Log.v("log_app_driver", "else ")
                            }
                        }
                    }
                }

                // A failed request shows a toast and switches the server. No state is posted.
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                    ToastUtils.showToast(context.getString(R.string.error_try_later))
                    ServerUrls.switchServer()
                }
            }
        )
    }

    /**
     * Exposes the stream read-only, so only this class can post states.
     */
    fun getState(): LiveData<RequestState> = state

    /**
     * Each subclass is one event or result for the UI, told apart by its type.
     */
    sealed class RequestState {
        object Idle : RequestState()

        data class TakeFormFlight(
            val feedUpdateId: Long,
            val newOrders: List<FeedModelKt>
        ) : RequestState()

        data class CallMinibusDetailFragment(
            val feedRouteModel: FeedRouteModel,
            val text: String,
            val code: String,
            val status: String,
            val idRoute: Long
        ) : RequestState()

        data class ShowOffertDialog(
            val text: String
        ) : RequestState()

        data class SetUpdateFeedRoute(
            var id: Long,
            var isUpdateFeedRoute: Boolean,
            var operation: String,
            var isFinish: Boolean
        ) : RequestState()

        data class Error(
            var error: String
        ) : RequestState()

        data class ShowAllertDialog(
            val text: String
        ) : RequestState()

        data class UpdateMinibusDetailModel(
            val currentLatitude: Double,
            val currentLongitude: Double
        ) : RequestState()

        data class Success(
            val feedUpdateModel: FeedUpdateModel,
            val currentLatitude: Double,
            val currentLongitude: Double
        ) : RequestState()

        /**
         * Holds the totals from countTookRequest: how many orders are checked, their seats and the
         * sum of their preferred fees.
         */
        data class Checked(
            val tookRequest: Int, val inCountPlaces: Int, val price: Double
        ) : RequestState()
    }
}
