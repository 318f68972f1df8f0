package app.driver

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import api.ApiService
import api.ApiClientProvider
import app.device.ApiClient
import app.device.ClipboardUtils
import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ServerUrls
import app.common.ServiceLauncher
import app.common.SqlStore
import app.common.QuanetroBridge
import app.common.ToastUtils
import app.tracking.OrderSyncManager
import app.tracking.QuanetroSchemaConfig
import app.ui.EndpointAdapter
import app.ui.StringListAdapter
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.model.quanetroDatabae.FailureStateData
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.AchievementsActivity
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.WebViewActivity

/**
 * Driver-side screen that handles clicks for its own buttons and score items, and builds the
 * order-related dialogs it shows on top.
 */
class DriverInfoFragment : Fragment(), View.OnClickListener,
    ScoreItemsAdapter.OnScoreItemCheckedListener {

    private var api: ApiService? = null
    private lateinit var fab: FloatingActionButton
    private var alertDialog: AlertDialog? = null
    private var activeDialog: AlertDialog? = null
    private var blackListLayout: LinearLayout? = null
    private var invalidAddressDialog: AlertDialog? = null
    private lateinit var session: PreferenceStore
    private var snackbarReceiver: BroadcastReceiver? = null
    private var confirmShown = false
    private var container: LinearLayout? = null
    private var containerLayout: LinearLayout? = null
    private lateinit var titleView: TextView
    private var listIndex: Int = 0
    private var arguments: Bundle? = null
    private var endpointListener: StringListAdapter? = null
    private var endpointAdapter: EndpointAdapter? = null
    private var feedOrderIds: ArrayList<String>? = null
    /**
     * Held as a string and parsed with toInt() where an order id number is needed, so it must hold
     * digits or toInt() throws.
     */
    private var taxiOrderId: String? = null
    private var driverPhone: String? = ""
    private var apiConfig = ServerUrls()

    companion object

    fun showCallOrderDialog(line: String?, result: String, serialNumber: Int) {
        activeDialog = context?.let { AlertDialog.Builder(it).create() }
        activeDialog?.setCancelable(true)

        val layout = LayoutInflater.from(requireContext()).inflate(R.layout.call_order_dialog, null)
        activeDialog?.setView(layout)

        layout.findViewById<TextView>(R.id.contentTextView).text = line

        val sendButton = layout.findViewById<Button>(R.id.sendButton)
        val closeButton = layout.findViewById<LinearLayout>(R.id.close)
        val closeText = layout.findViewById<TextView>(R.id.closeText)

        // Only a price error gives a yes/no choice. Yes retries with serialNumber. Any other
        // result gets a single OK and the close control is hidden.
        if (result == "ERROR_PRICE") {
            sendButton.text = getString(R.string.yes)
            sendButton.setOnClickListener { onRetryClick(serialNumber, it) }
            closeText.text = getString(R.string.no)
            closeButton.setOnClickListener { onDismissClick(it) }
        } else {
            sendButton.text = "OK"
            sendButton.setOnClickListener { onCloseErrorClick(it) }
            closeButton.visibility = View.GONE
        }

        activeDialog?.show()
    }

    fun showInvalidAddressDialog() {
        invalidAddressDialog = context?.let { AlertDialog.Builder(it).create() }

        val layout =
            LayoutInflater.from(requireContext()).inflate(R.layout.invalid_address_notification, null)
        invalidAddressDialog?.setView(layout)

        val okButton = layout.findViewById<TextView>(R.id.ok)
        val cancelButton = layout.findViewById<TextView>(R.id.cancel)
        val progressBar = layout.findViewById<ProgressBar>(R.id.progressBar)
        val messageLayout = layout.findViewById<LinearLayout>(R.id.itemsLayout)
        val listView = layout.findViewById<ListView>(R.id.listView)
        val adapter = RecordRadioAdapter(context)

        okButton.setOnClickListener { onSendReportClick(adapter, it) }
        cancelButton.setOnClickListener { onCloseClick(it) }
        // The list starts loading before the dialog is shown, and the adapter is filled into the
        // dialog's own views.
        loadListPage(listView, messageLayout, progressBar, adapter)

        // A failure from show() is reported instead of crashing the screen.
        try {
            invalidAddressDialog?.show()
        } catch (t: Exception) {
            ErrorReporter.reportError(t)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return

        when (v.id) {
            R.id.bonusOrder -> {
                val intent = Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("title", getString(R.string.what_is_bonus))
                    putExtra("url", apiConfig.bonusInfoUrl())
                }
                startActivity(intent)
            }
            R.id.cardInfoLayout -> {
                val intent = Intent(context, WebViewActivity::class.java).apply {
                    putExtra("title", getString(R.string.card_qiwi_info))
                    putExtra("url", apiConfig.getQiwiInfoLink())
                }
                startActivity(intent)
            }
            R.id.clientDeclineButton -> showDeclineDialog()
            R.id.clientDontRespondButton -> showDidntAnswerDialog()
            R.id.closeStopAuto -> {
                // Both auto-take flags are cleared locally before the server is told "off", and
                // the done dialog follows whatever the request returns.
                session.setAutoTakeShow(false)
                session.setAutoTakeStart(false)
                api?.setAutoTake("off")?.N(ApiClientProvider.EmptyCallback())
                showOrderDoneDialog()
            }
            R.id.dislikeButton -> showOptionsDialog()
            R.id.fireIcon -> {
                DialogHelper.showOkAlert(
                    context?.resources?.getString(R.string.selected_order),
                    { emptyAction() },
                    context
                )
            }
            R.id.likeButton -> {
                // A rating needs an order id. An empty or null id only shows a retry-later toast.
                if (taxiOrderId == "" || taxiOrderId == null) {
                    ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later))
                    return
                }
                // Value 1 is sent as the positive rating, with no reason list and an empty extra
                // map.
                submitRating(taxiOrderId?.toInt(), 1, null, HashMap(), false)
            }
            R.id.phoneDriverNumberTextView -> {
                // Copies only when a number is present. The field starts as an empty string.
                if (!driverPhone.isNullOrEmpty()) {
                    ClipboardUtils.copy(driverPhone)
                }
            }
            R.id.secondButton -> {
                // The flag is set before the check runs so that checkOrderConfirmation sees it.
                confirmShown = true
                checkOrderConfirmation()
            }
            R.id.stockLayout -> startActivity(Intent(context, AchievementsActivity::class.java))
            R.id.tariffButton -> showTariffDialog()
            R.id.thirdButton -> showOrderDoneDialog()
            R.id.transferOrderButton -> showTransferOrderDialog()
            else -> { }
        }
    }

    /**
     * Synchronized so two callers cannot both read and send the same queued failure state. Only
     * the first queued entry is sent per call.
     */
    @Synchronized
    fun restoreFailedOrderState(isAccepted: Boolean, isOnline: Boolean) {
        try {
            val sqlStore = SqlStore(ValtavanApplication.getContext(), QuanetroSchemaConfig())
            val queuedState = sqlStore.query(null, null, FailureStateData::class.java)

            // With nothing queued there is nothing to replay. When offline, the current order is
            // cancelled and the service relaunched instead.
            if (queuedState == null || queuedState.size == 0 || queuedState[0] == null) {
                if (!isOnline) {
                    taxiOrderId?.let { cancelOrder(it.toInt(), true) }
                    ServiceLauncher.launch()
                }
                return
            }

            val gson = Gson()
            val stateData = queuedState[0] as FailureStateData?
            val state =
                gson.fromJson(stateData?.data, QuanetroBridge.QuanetroState::class.java)

            // The callback receives the store and the queried rows so the sent entry can be
            // removed after the request.
            api?.sendFailureState(OrderSyncManager.buildFailureRequest(state, isAccepted))
                ?.N(DeleteFailureCallback(sqlStore, queuedState, this, state))
        } catch (t: Exception) {
            // Any failure while reading or sending falls back to the same path as an empty queue
            // when offline: cancel the order and relaunch the service.
            ErrorReporter.reportError(t)
            taxiOrderId?.let { cancelOrder(it.toInt(), true) }
            ServiceLauncher.launch()
        }
    }

    fun showPhonesDialog() {
        alertDialog = context?.let { AlertDialog.Builder(it).create() }
        alertDialog?.setCancelable(true)

        val layout = LayoutInflater.from(requireContext())
            .inflate(R.layout.phones_order_alert_dialog, null)
        alertDialog?.setView(layout)

        val backButton = layout.findViewById<Button>(R.id.backButton)
        val listView = layout.findViewById<ListView>(R.id.listView)
        val progressBar = layout.findViewById<ProgressBar>(R.id.progressBar)
        layout.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.call_passenger_title)

        endpointListener = StringListAdapter()
        listView.setOnItemClickListener { parent, view, position, id ->
            onEndpointSelected(parent, view, position, id)
        }
        backButton.setOnClickListener { dismissEndpointDialog(it) }
        // Items come from feedOrderIds at once, so the progress bar is hidden straight away.
        endpointListener?.setItems(feedOrderIds)
        listView.adapter = endpointListener
        progressBar.visibility = View.GONE

        alertDialog?.show()
    }

    fun resetSessionFlags() {
        session.setLastSelectedTariffIndex(0)
        session.setDriverAcceptedOrdersPrice(null)
        // The auto-take panel is shown again only when auto-take was started.
        if (session.isAutoTakeStart == true) {
            session.setAutoTakeShow(true)
        }
    }

    private fun dismissIfShowing(dialog: AlertDialog, action: View) {
        // cancel() is called only on a dialog that is currently showing.
        if (dialog.isShowing) dialog.cancel()
    }

    private fun redirectOrder(orderId: Int) {
        ApiClient.sendIdFetch(
            context,
            true,
            getString(R.string.redirect_order),
            getString(R.string.please_wait),
            orderId,
            object : TextHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String,
                    throwable: Throwable
                ) {
                    ToastUtils.showToast(getString(R.string.error_try_later))
                    // A failed request also switches the server, so the next request goes to the
                    // other address.
                    ServerUrls.switchServer()
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String
                ) {
                    // An unparsable response is reported and then ignored, with no toast shown.
                    val responseModel = try {
                        gson.fromJson(responseString, ResponseModel::class.java)
                    } catch (t: Exception) {
                        ErrorReporter.reportError(t)
                        null
                    } ?: return

                    // Codes other than ERROR and SUCCESS are ignored.
                    when (responseModel.code) {
                        "ERROR" -> {
                            ToastUtils.showToast(responseModel.text)
                            return
                        }
                        "SUCCESS" -> {
                            // With no cached accepted orders there is nothing to prune, so the
                            // quanetro finish screen opens straight away.
                            if (session.driverAcceptedOrder == null ||
                                session.driverAcceptedOrder.length == 0
                            ) {
                                openFinishQuanetroFor()
                                return
                            }

                            val orders = try {
                                gson.fromJson<Any?>(
                                    session.driverAcceptedOrder,
                                    object : TypeToken<ArrayList<FeedOrderModel>>() {}.type
                                ) as ArrayList<FeedOrderModel>?
                            } catch (t: Exception) {
                                // The raw cached JSON is sent with the error. The finish screen
                                // still opens even though the cache cannot be read.
                                ErrorReporter.reportError(t, session.driverAcceptedOrder)
                                null
                            } ?: return openFinishQuanetroFor()

                            // Drop the redirected order from the cached accepted orders
                            var removeIndex = -1
                            // Stops at the first order whose id matches, so only one copy is
                            // removed if ids repeat.
                            for (i in 0..orders.size - 1) {
                                if (i <= orders.size && orders[i].taxiorderid != null &&
                                    orders[i].taxiorderid == orderId
                                ) {
                                    removeIndex = i
                                    break
                                }
                                if (i == orders.size - 1) break
                            }

                            // The cache is rewritten and the view model cleared only when a match
                            // was removed. The finish screen opens in both cases.
                            if (removeIndex >= 0) {
                                orders.remove(orders[removeIndex])
                                session.setDriverAcceptedOrder(gson.toJson(orders))
                                getViewModel().clear()
                            }
                            openFinishQuanetroFor()
                        }
                    }
                }
            }
        )
    }

    private fun sendConfirmTrashholdMeters(
        cost: String,
        lat: Double,
        lng: Double,
        orderId: Int,
        distance: Double
    ) {
        // The command name is passed as a literal string, and the result only goes to LogCallback.
        api?.executeCommand(
            "ConfirmTrashholdMetersExec",
            cost,
            lat,
            lng,
            orderId,
            distance
        )?.N(LogCallback())
    }

}
