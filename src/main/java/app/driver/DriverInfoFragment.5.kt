package app.driver

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.andexert.library.RippleView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams

import cz.msebera.android.httpclient.Header

import api.ApiClientProvider
import api.ApiService

import app.device.ApiClient
import app.ui.EndpointAdapter
import app.ui.StringListAdapter
import app.common.PreferenceStore
import app.common.ServerUrls
import app.common.SqlStore
import app.common.ToastUtils

import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.model.quanetroDatabae.EventData
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.companions.CompanionOrderApi
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.SnackbarHelper

/**
 * Fragment that handles clicks and score-item checks itself, as the listener for both.
 */
class DriverInfoFragment : Fragment(), View.OnClickListener, ScoreItemsAdapter.OnScoreItemCheckedListener {
    private val database: SqlStore
    private var gson = GsonBuilder().f().b()
    private var api: ApiService? = null

    private var titleView: TextView? = null
    private var fab: FloatingActionButton? = null
    private var arguments: Bundle? = null
    private var blackListLayout: LinearLayout? = null
    private var footerLayout2: LinearLayout? = null
    private var callToClientLayout: LinearLayout? = null
    private var containerLayout: LinearLayout? = null
    private var auctionRipple: RippleView? = null
    private var cancelRipple: RippleView? = null
    private var endpoints : List<FeedOrderModel.Endpoint>? = null
    private var container: LinearLayout? = null

    companion object

    private lateinit var session: PreferenceStore
    private var taxiOrderId: String? = null
    private var alertDialog: AlertDialog? = null
    private var authToken: String? = null
    private var cookieExtra: String? = null
    private var userAgent = ""
    private var order: FeedOrderModel? = null
    private var endpointAdapter: EndpointAdapter? = null
    private var endpointListener: StringListAdapter? = null
    private var apiConfig = ServerUrls()
    private var endpointsDialog: AlertDialog? = null
    private var snackbarReceiver: BroadcastReceiver? = null
    private var invalidAddressDialog: AlertDialog? = null
    private var navigatorDialog: AlertDialog? = null
    private var confirmShown: Boolean = false

    public inner class SnackbarReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the "SNACKBAR" action is handled; other intents are ignored.
            if (intent.action == "SNACKBAR") {
                val snackbar_msg = intent.getStringExtra("SNACKBAR_MSG")
                val snackbar_snd = intent.getStringExtra("SNACKBAR_SND")

                // Without a snackbarView the message and sound extras are dropped.
                if (snackbarView != null) {
                    SnackbarHelper.show(snackbar_msg, snackbar_snd, snackbarView).playSound()
                }
            }
        }
    }

    private fun showOrderUpdatedDialog() {
        // Only one of these dialogs is shown at a time; a new one is built only when none exists
        // yet or the previous one is no longer showing.
        if (navigatorDialog == null || navigatorDialog?.isShowing == false) {
            val builder = context?.let { AlertDialog.Builder(it) }

            if (builder != null) {
                builder.o(ValtavanApplication.getContext().getString(R.string.attention))
                builder.d(true)
                builder.g(ValtavanApplication.getContext().getString(R.string.order_updated))
                builder.k(resources.getString(R.string.OK)) { dialogInterface, i -> cancelDialog(dialogInterface, i) }
                navigatorDialog = builder.a()
                navigatorDialog?.show()
            }

        }
    }

    /**
     * The view argument is unused; this only dismisses the transfer dialog if one exists.
     */
    private fun dismissNotificationDialog(view: View?) {
        invalidAddressDialog?.dismiss()
    }

    private fun showTransferOrderDialog() {
        invalidAddressDialog = context?.let { AlertDialog.Builder(it).a() }
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.transfer_order_notification, null)
        invalidAddressDialog?.h(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        // Both auto-take flags are cleared before the redirect; taxiOrderId must be a decimal
        // integer string, since toInt throws on anything else.
        okButton.setOnClickListener {
            invalidAddressDialog?.dismiss()
            session.autoTakeShow = false
            session.autoTakeStart = false

            taxiOrderId?.let { redirectOrder(it.toInt()) }
            resetSessionFlags()
        }

        cancelButton.setOnClickListener {
            invalidAddressDialog?.dismiss()
        }

        // A failure to show the dialog is reported rather than allowed to crash the fragment.
        try {
            invalidAddressDialog?.show()
        } catch(e : Exception){
            app.common.ErrorReporter.reportError(e)
        }
    }

    private fun checkOrderConfirmation() {
        // A null or empty id returns before any database query or request.
        if (taxiOrderId == null || taxiOrderId == "") return
        // A null result or any matching row sends the order at once; the distance check runs only
        // when the query returns an empty result.
        if (database.query("order_id = ?", arrayOf(taxiOrderId + ""), EventData::class.java) == null) {
            sendOrderRequest()
        } else if (database.query("order_id = ?", arrayOf(taxiOrderId + ""), EventData::class.java).size > 0) {
            sendOrderRequest()
        } else {
            // A distance of 0 skips the confirmation and sends the order directly.
            val metres = calculateDistanceMeters()
            if (metres != 0) {
                if (order != null) {
                    if (order!!.rate != null) {
                        // Past the tariff's threshold the driver is asked to confirm before the order is sent
                        if (metres >= order!!.rate!!.confirm_trashhold.toInt()) {
                            val yesText = ValtavanApplication.getContext().getString(R.string.yes)
                            val noText = ValtavanApplication.getContext().getString(R.string.no)
                            val textMsg = context?.resources?.getString(R.string.system_detected)
                                    ?.let { String.format(it, metres) }

                            // sendOrderRequest runs only from the "yes" callback, so declining the
                            // dialog sends nothing.
                            DialogHelper.showEditAlertWithClose(R.layout.twobutton_alert_dialog,
                                    yesText,
                                    noText,
                                    textMsg, {
                                sendOrderRequest()
                            }, context)


                            // The threshold report goes out right after the dialog is shown,
                            // without waiting for the answer, and only when latitude, longitude
                            // and accuracy are all present.
                            if (session.latitude != null &&
                                    session.longitude != null &&
                                    session.lastLocationAccuracy != null) {
                                sendConfirmTrashholdMeters(order?.taxiorderid.toString(), session.latitude!!.toDouble(), session.longitude!!.toDouble(), metres, session.lastLocationAccuracy!!.toDouble())
                            }
                        } else {
                            sendOrderRequest()
                        }
                    }
                }
            } else {
                sendOrderRequest()
            }
        }
    }

    fun showEndpointsDialog() {
        if (endpoints == null) {
            ToastUtils.showToast(getString(R.string.error_try_later))
            return
        }
        // A null or empty list shows the same toast and opens no dialog.
        if (endpoints?.isEmpty()!!) {
            ToastUtils.showToast(getString(R.string.error_try_later))
            return
        }

        endpointsDialog = context?.let { AlertDialog.Builder(it).a() }
        endpointsDialog?.setCancelable(true)

        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.endpoints_alert_dialog, null)

        endpointsDialog?.h(dialogView)

        val backButton = dialogView.findViewById<Button>(R.id.backButton)
        val listView = dialogView.findViewById<ListView>(R.id.listView)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        val titleView = dialogView.findViewById<TextView>(R.id.titleTextView)

        endpointAdapter = EndpointAdapter()

        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onEndpointPicked(parent, view, position, id) }

        backButton.setOnClickListener { v -> onDismissDialogClick(v) }

        if (endpoints != null) {
            endpointAdapter?.setEndpoints(endpoints!!)
            listView.adapter = endpointAdapter
        }

        // The list is filled synchronously from endpoints above, so the spinner is hidden at once.
        progressBar.visibility = View.GONE
        endpointsDialog?.show()
    }

    /**
     * Dismisses alertDialog, which is a separate field from endpointsDialog.
     */
    private fun dismissEndpointDialog(v: View) {
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }
    }

    private fun onEndpointSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        alertDialog?.dismiss()

        // The local val below shadows this field, so the ApiSession goes to the API client while
        // the field keeps the new PreferenceStore.
        session = PreferenceStore(context)

        val session = CompanionOrderApi.ApiSession()

        api = ApiClientProvider.getClient(ServerUrls.baseUrl, session).b(ApiService::class.java)

        // The tapped position is passed as is, with false as the second argument.
        requestOrderAction(position, false)

        order?.taxiorderid
        endpointListener?.isLastPosition(position)
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }
    }

    private fun sendCancelRequest(reason: String?, comment: String) {
        // Without a reason no request is made at all.
        if (reason == null) return

        val client = ApiClient.getSharedClient()
        // 30000 ms is a 30-second response timeout.
        client.setResponseTimeout(30000)
        // The two values are joined as "authToken; cookieExtra" into one Cookie header.
        client.addHeader("Cookie", authToken + "; " + cookieExtra)
        client.addHeader("Accept-Language", session.languageOrDefault)
        client.setUserAgent(userAgent)
        val params = RequestParams()
        params.put("id", order?.taxiorderid)
        params.put("reason", reason)
        // The message parameter is sent only for a non-empty comment.
        if (comment.length != 0) {
            params.put("message", comment)
        }
        client.post(apiConfig.complaintOrderUrl, params, object : AsyncHttpResponseHandler() {
            override fun onStart() {
                progressDialog = ProgressDialog(context)
                progressDialog?.setTitle(getString(R.string.sending_request))
                progressDialog?.setMessage(getString(R.string.please_wait))
                progressDialog?.setCancelable(false)
                try {
                    progressDialog?.show()
                } catch (e: Exception) {
                    app.common.ErrorReporter.reportError(e)
                }
                super.onStart()
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                // With no progress dialog the response body is not parsed at all.
                if (progressDialog == null) return
                if (progressDialog!!.isShowing) {
                    progressDialog!!.hide()
                }
                var response: ResponseModel? = null;
                try {
                    // On a parse failure the raw body is reported, response stays null and nothing
                    // is shown to the user.
                    response = gson.fromJson(String(responseBody, Charsets.UTF_8), ResponseModel::class.java)
                } catch (e: Exception) {
                    app.common.ErrorReporter.reportError(e, String(responseBody, Charsets.UTF_8))
                }
                if (response != null) {
                    // Codes other than SUCCESS and ERROR are ignored silently.
                    if (response.code == "SUCCESS") {
                        showAppealDialog()
                    } else if (response.code == "ERROR") {
                        ToastUtils.showToast(response.text)
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable) {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.hide()
                    }
                }
                // Every failure, whatever its status code, calls ServerUrls.switchServer().
                ServerUrls.switchServer()
            }
        })
    }
}
