package app.driver

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import app.device.ApiClient
import app.device.FeedHelper
import app.ui.StringListAdapter
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.services.DriverFeedService
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.SnackbarHelper
import api.ApiService
import app.sydazo.QuanetroEventViewModel
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.Response
import com.google.gson.internal.LinkedTreeMap
import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ResultCallback
import app.common.ServerUrls
import app.common.ToastUtils
import events.EventAction
import events.EventSource

class DriverInfoFragment : Fragment(), View.OnClickListener, ScoreItemsAdapter.OnScoreItemCheckedListener {

    private var autoClassLayout: LinearLayout? = null
    private var driverFeedConnection: ServiceConnection? = null
    private var feedService: DriverFeedService? = null
    private lateinit var toolbar: Toolbar
    private var containerLayout: LinearLayout? = null
    private var container: LinearLayout? = null
    private var arguments: Bundle? = null
    private var progressDialog: ProgressDialog? = null
    private var alertDialog: AlertDialog? = null
    private var activeDialog: AlertDialog? = null
    lateinit var retrofitClient: Retrofit
    private var api: ApiService? = null
    private var fab: FloatingActionButton? = null
    private var blackListLayout: LinearLayout? = null
    private var taxiCallListener: ScoreItemsAdapter? = null
    private var endpointListener: StringListAdapter? = null
    private var titleView: TextView? = null
    private var orderUpdated = false
    private var gson = GsonBuilder().f().b()
    private var actImage: ImageView? = null
    private var order: FeedOrderModel? = null
    private lateinit var session: PreferenceStore
    private var phoneNumbersRoot: View? = null
    private var confirmShown = false

    /**
     * activityViewModels scopes the view model to the host activity, so events posted here reach
     * other fragments of that activity.
     */
    private val viewModelLazy: Lazy<QuanetroEventViewModel> = activityViewModels()

    private fun openFinishQuanetro() {
        getViewModel().postEvent(
            EventSource.SOURCE_DRIVER_INFO_ORDER_SECOND.getValue(),
            EventAction.FINISH_QUANETRO_FRAGMENT.getValue(),
            null,
            true
        )
    }

    /**
     * Sends a call check for callCheckId. On success or ERROR_NO_ORDER, that order is removed from
     * the accepted orders held in the PreferenceStore.
     */
    private fun fetchOrders(callCheckId: Int, respType: Int, isApplied: Boolean) {

        ApiClient.sendCallCheck(
            K(),
            false,
            getString(R.string.close_done),
            getString(R.string.please_wait),
            callCheckId,
            respType,
            isApplied,
            object : TextHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseString: String,
                    throwable: Throwable
                ) {
                    // An empty error body gets the generic try-later text instead of an empty
                    // toast.
                    val message = if (responseString.isEmpty()) {
                        getString(R.string.error_try_later)
                    } else {
                        responseString
                    }
                    ToastUtils.showToast(message)
                    // Every failed request moves to the other server before the next attempt,
                    // whatever the status code.
                    ServerUrls.switchServer()
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header?>?, responseString: String) {
                    FeedHelper.loadBalance()

                    var updatedOrders: ArrayList<FeedOrderModel>? = null
                    // The stored accepted orders are parsed before the response is examined. If
                    // the JSON fails to parse, the error is reported and updatedOrders stays null,
                    // which later clears the stored value.
                    if (session.getDriverAcceptedOrder() != null && !session.getDriverAcceptedOrder().isNullOrEmpty()) {
                        try {
                            // The token declares ArrayList as its type, so Gson builds an
                            // ArrayList and this cast holds.
                            updatedOrders = gson.fromJson<List<FeedOrderModel>>(
                                session.getDriverAcceptedOrder(),
                                PendingOrderListToken().f()
                            ) as ArrayList<FeedOrderModel>?
                        } catch (e: Exception) {
                            ErrorReporter.reportError(e, session.getDriverAcceptedOrder())
                        }

                        // Drop the checked order from the stored list of accepted orders
                        updatedOrders?.let { list ->
                            val indexToRemove = list.indexOfLast { it.taxiorderid == callCheckId }
                            // indexOfLast returns -1 when no stored order has this id. In that
                            // case the list is kept unchanged.
                            if (indexToRemove >= 0) {
                                list.remove(list[indexToRemove])
                            }
                        }
                    }

                    var response: ResponseModel? = null
                    try {
                        response = gson.fromJson(responseString, ResponseModel::class.java)
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e)
                    }

                    // A body that is null or can't be parsed ends here. The stored orders are then
                    // left as they were, even though the balance was already requested.
                    if (response == null) return

                    when (response.code) {
                        "ERROR" -> {
                            ToastUtils.showToast(response.text)
                        }

                        "ERROR_FREE_MINUTE" -> {
                            var txt = response.text
                            DialogHelper.showTwoButtonDialog(
                                R.layout.twobutton_orange_alert_dialog,
                                e0().getString(R.string.no),
                                e0().getString(R.string.yes),
                                txt,
                                DialogHelper.ActionCallback {
                                    // Repeat the request once the free minute has been confirmed
                                    orderUpdated = true
                                    fetchOrders(callCheckId, respType, false)
                                },
                                DialogHelper.ActionCallback { },
                                K()
                            )
                        }

                        "SUCCESS" -> {
                            // A null updatedOrders means there were no stored orders or they
                            // failed to parse. Either way the stored value is cleared rather than
                            // kept.
                            restoreFailedOrderState(true, orderUpdated)
                            if (updatedOrders != null) {
                                session.setDriverAcceptedOrder(gson.toJson(updatedOrders))
                            } else {
                                session.setDriverAcceptedOrder(null)
                            }

                            FeedHelper.loadBalance()
                            // Return so that a successful check only closes the quanetro screen
                            // and never falls through to rebinding the feed.
                            openFinishQuanetro()
                            return
                        }

                        "ERROR_NO_ORDER" -> {
                            // The server no longer knows this order, so the local list loses it
                            // too. The feed service is then bound again.
                            if (updatedOrders != null) {
                                session.setDriverAcceptedOrder(gson.toJson(updatedOrders))
                            } else {
                                session.setDriverAcceptedOrder(null)
                            }

                            bindDriverFeed()
                        }

                        else -> {}
                    }
                }
            }
        )
    }

    private fun loadListPage(
        listView: ListView,
        emptyLayout: LinearLayout,
        progressBar: ProgressBar,
        adapter: RecordRadioAdapter
    ) {

        ApiClient.sendBasicRequest(
            null,
            null,
            null,
            null,
            RecordResponseHandler(progressBar, emptyLayout, adapter, listView)
        )
    }

    private fun requestOrderAction(callCheckId: Int, errorType: Boolean) {
        val apiService = api
        // With no ApiService set, nothing is sent and no feedback is shown.
        if (apiService != null) {
            val apiCall = apiService.sendOrderItem(
                order?.taxiorderid,
                endpointListener?.getItem(callCheckId),
                errorType
            )
            if (apiCall != null) {
                apiCall.enqueue(object : ResultCallback<Any> {
                    override fun onResponse(call: Call<Any>, res: Response<Any>) {
                        // Responses other than 200 are ignored silently, and any open dialog stays
                        // up.
                        if (res.code() == 200) {
                            if (getActiveDialog() != null && getActiveDialog()?.isShowing == true) {
                                val dialog = getActiveDialog()
                                dialog?.dismiss()
                            }
                            if (res.body() != null) {
                                // Kotlin's toString on a null value gives the string "null". A
                                // missing "text" or "code" key therefore reaches the dialog as
                                // "null".
                                val map = res.body() as LinkedTreeMap<*, *>?
                                val responseText = (map?.get("text")).toString()
                                val mapCode = res.body() as LinkedTreeMap<*, *>?
                                val responseCode = (mapCode?.get("code")).toString()
                                showCallOrderDialog(responseText, responseCode, callCheckId)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Sends a rating. On SUCCESS it shows the server text, or a fixed thank-you text when that is
     * null or empty, and then reloads the order state.
     */
    fun rateOrder(rating: Int?, order: Int?, orderNumber: String?, token: Map<String, String>?, isGood: Boolean) {
        val apiService = api
        if (apiService != null) {
            val apiCall = apiService.sendRating(rating, order, orderNumber, token, isGood)
            if (apiCall != null) {
                apiCall.enqueue(object : ResultCallback<ResponseModel> {
                    override fun onResponse(
                        call: Call<ResponseModel>,
                        res: Response<ResponseModel>
                    ) {
                        // Any failed, non-200 or bodiless response ends in the generic try-later
                        // toast. Codes other than SUCCESS and ERROR return without feedback.
                        if (res.code() == 200 && res.isSuccessful() && res.body() != null) {
                            val code = res.body()?.code
                            if (code == "SUCCESS") {
                                val text = if (res.body()?.text != null && res.body()?.text != "") {
                                    res.body()?.text
                                } else {
                                    "Благодарим за оценку"
                                }
                                val dialog = DialogHelper.createStandardAlert(K(), text)
                                dialog.show()
                                // The last mark is stored only when a rating was given, so a null
                                // rating keeps the previous value.
                                if (rating != null) {
                                    session.setLastMarkOrder(rating)
                                }
                                reloadOrderState()
                            } else if (code == "ERROR") {
                                ToastUtils.showToast(res.body()?.text)
                            }
                            return
                        }
                        ToastUtils.showToast(
                            ValtavanApplication.getContext().getString(R.string.error_try_later)
                        )
                    }
                })
            }
        }
    }


    fun setTaxiCallListener(taxiCallListener: ScoreItemsAdapter?) {
        this.taxiCallListener = taxiCallListener
    }

    fun setProgressDialog(progressDialog: ProgressDialog?) {
        this.progressDialog = progressDialog
    }

    fun getActiveDialog(): AlertDialog? {
        return this.activeDialog
    }

    fun getSnackbarView(): View? {
        return this.phoneNumbersRoot
    }

    fun getTaxiCallListener(): ScoreItemsAdapter? {
        return this.taxiCallListener
    }

    fun getProgressDialog(): ProgressDialog? {
        return this.progressDialog
    }

    fun getViewModel(): QuanetroEventViewModel {
        return this.viewModelLazy.value
    }


    fun setupToolbarMenu() {
        toolbar.setOnMenuItemClickListener { item -> handleMenuItem(item) }
    }

    inner class DriverInfoReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.extras
            val action = intent.action

            // Intents without extras, with another action, or without a "type" extra are dropped.
            // Types other than "finish" and "update" are ignored as well.
            if (data == null || action != "DRIVER_INFO_SECOND_ACTIVITY" || data.getString("type") == null) {
                return
            }

            if (data.getString("type") == "finish") {
                openFinishQuanetro()

            } else if (data.getString("type") == "update") {
                var order: FeedOrderModel? = null
                try {
                    order = gson.fromJson(
                        data.getString("order"),
                        FeedOrderModel::class.java
                    )
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, data.getString("order"))
                }

                // An order that can't be parsed keeps the previous order, but the state is still
                // reloaded and rebound.
                if (order != null) {
                    this@DriverInfoFragment.order = order
                }

                reloadOrderState()
                bindOrder()
            }
        }
    }

    inner class SnackbarReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("SNACKBAR" == intent.action) {
                val msg = intent.getStringExtra("SNACKBAR_MSG")
                val sound = intent.getStringExtra("SNACKBAR_SND")
                // The snackbar needs phoneNumbersRoot as its anchor, so messages that arrive
                // before it is set are dropped.
                if (getSnackbarView() != null) {
                    SnackbarHelper.show(msg, sound, getSnackbarView()).playSound()
                }
            }
        }
    }

    companion object {

        /**
         * A TypeToken subclass keeps the generic list type at runtime, which Gson needs in order
         * to deserialize the list elements.
         */
        private class PendingOrderListToken : TypeToken<ArrayList<FeedOrderModel?>?>()
    }
}
