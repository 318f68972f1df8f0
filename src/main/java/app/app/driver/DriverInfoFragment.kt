package app.driver

import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.graphhopper.GraphHopper
import app.device.DistanceUtils
import java.io.File
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.DialogHelper
import api.ApiService
import app.tracking.LocationFilter
import app.common.ErrorReporter
import app.common.GraphHopperHolder
import app.common.PreferenceStore
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class DriverInfoFragment : Fragment(), View.OnClickListener, ScoreItemsAdapter.OnScoreItemCheckedListener {

    // State
    private var part2alertDialog: AlertDialog? = null
    private var part2Order: FeedOrderModel? = null
    private var part2fab: FloatingActionButton? = null
    private var part2mapsDownloaded = false
    private lateinit var routeChecker: LocationFilter
    private var part2api: ApiService? = null
    private lateinit var session: PreferenceStore
    private var part2myDialog: AlertDialog? = null
    private var part2dialog: AlertDialog? = null
    private var part2graphHopper: GraphHopper? = null
    private var part2blackListLayout: LinearLayout? = null
    private var part2container: LinearLayout? = null

    /**
     * Returns 0 when there is no order, no stored position, a position of exactly 0.0, no order
     * coordinates, or a fix whose accuracy routeChecker rejects, so 0 also means "unknown".
     */
    private fun calculateDistanceMeters(): Int {
        val order = part2Order ?: return 0
        val sessionLat = session.latitude ?: return 0
        val sessionLng = session.longitude ?: return 0
        if (sessionLat == 0.0 || sessionLng == 0.0) return 0
        val orderLat = order.lat ?: return 0
        val orderLng = order.lng ?: return 0
        if (!routeChecker.accept(session.lastLocationAccuracy)) return 0
        // "K" asks for kilometres. For example, 1.2345 km becomes 1235 m after rounding.
        val km = DistanceUtils.distance(sessionLat, sessionLng, orderLat.toDouble(), orderLng.toDouble(), "K")
        return Math.round(km * 1000).toInt()
    }

    /**
     * Adds up the natural height of every row. Each row is inflated fresh because no convertView
     * is passed. It returns 0 for a null list or an empty adapter.
     */
    private fun measureList(listView: ListView?): Int {
        val adapter = listView?.adapter ?: return 0
        var total = 0
        for (i in 0 until adapter.count) {
            val v = adapter.getView(i, null, listView)
            try {
                v.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
            } catch (e: Exception) {
                // A row that fails to measure is reported with the row count. It still adds
                // whatever measuredHeight it holds.
                ErrorReporter.reportError(e, adapter.count)
            }
            total += v.measuredHeight
        }
        return total
    }

    private fun loadData(listView: ListView?, progressBar: ProgressBar?, taxiOrderId: Int) {
        // The list stays hidden behind the progress bar until ScoreItemsCallback, which gets both
        // views, handles the response.
        listView?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        part2api?.getScoreItems(taxiOrderId)?.N(ScoreItemsCallback(listView, progressBar, this@DriverInfoFragment))
    }

    private fun initGraphHopper() {
        try {
            // The flag is cleared first so that a missing city folder leaves offline routing off.
            part2mapsDownloaded = false
            // Maps are looked up per city under filesDir, for example "gh-5/maps" for city 5.
            val cityFolder = "/gh-${session.cityId}/maps"
            val city = ValtavanApplication.getContext().filesDir
            if (File(city, cityFolder).exists()) {
                part2mapsDownloaded = true
                part2graphHopper = GraphHopperHolder.load(session.cityId)
            }
        } catch (e: Exception) {
            // Offline routing simply stays unavailable
        }
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_phone_order -> {
                part2showPhonesDialog()
                true
            }
            R.id.payCompMenu -> {
                DialogHelper.showPayCompDialog(part2Order?.taxiorderid, context)
                true
            }
            else -> super.Z0(item)
        }
    }

    private fun sendAcceptBroadcast(view: View) {
        // Notifies listeners registered for the "DRIVER_FRAGMENT" action that the accepted order
        // changed, then opens the quanetro finish screen.
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(
            Intent("DRIVER_FRAGMENT").putExtra("type", "update_accept_order")
        )
        openFinishQuanetro()
    }

    private fun onRouteClick(view: View) {
        part2showEndpointsDialog()
    }

    private fun onRefreshClick(view: View) {
        part2showInvalidAddressDialog()
    }

    private fun showOrderDetails(view: View) {
        DialogHelper.showMessageDialog(
            R.layout.standart_alert_dialog,
            getString(R.string.close),
            getString(R.string.reg_time) + '\n' + part2Order?.createdon,
            null,
            context
        )
    }

    private fun onCloseDialogClick(view: View) {
        part2myDialog?.dismiss()
    }

    private fun onCancelOrderClick(view: View) {
        // Sends code 2 with false. The decline dialog sends 0 and the no-answer dialog sends 1
        // with true.
        part2Order?.taxiorderid?.let { part2fetchOrders(it.toInt(), 2, false) }
        resetSessionFlags()
    }

    /**
     * part2myDialog is shared by several dialogs. Each call replaces it, so the close handlers act
     * only on the latest one.
     */
    private fun showDeclineDialog() {
        part2myDialog = context?.let { AlertDialog.Builder(it).create() }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.client_decline_notification, null)
        part2myDialog?.setView(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        okButton.setOnClickListener {
            session.setAutoTakeShow(false)
            session.setAutoTakeStart(false)
            part2myDialog?.dismiss()
            // Here flags are reset before the request. The no-answer dialog resets them after it.
            resetSessionFlags()
            part2Order?.taxiorderid?.let { part2fetchOrders(it.toInt(), 0, false) }
        }

        cancelButton.setOnClickListener {
            part2myDialog?.dismiss()
        }

        // Showing can throw once the host window is gone. The failure is reported instead of
        // crashing the screen.
        try {
            part2myDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    private fun showDidntAnswerDialog() {
        part2myDialog = context?.let { AlertDialog.Builder(it).create() }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.client_didnt_answer_notification, null)
        part2myDialog?.setView(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        okButton.setOnClickListener {
            session.setAutoTakeShow(false)
            session.setAutoTakeStart(false)
            part2myDialog?.dismiss()
            part2Order?.taxiorderid?.let { part2fetchOrders(it.toInt(), 1, true) }
            resetSessionFlags()
        }

        cancelButton.setOnClickListener {
            part2myDialog?.dismiss()
        }

        try {
            part2myDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    private fun onRetryClick(type: Int, view: View) {
        part2requestOrderAction(type, true)
    }

    private fun onSendReportClick(adapter: RecordRadioAdapter, view: View) {
        // Auto-take is switched off even when no record is selected.
        session.setAutoTakeShow(false)
        session.setAutoTakeStart(false)
        val selected = adapter.getSelectedRecord()
        if (selected != null) {
            // A missing with_message is treated as true, so the user is asked for details.
            if (selected.with_message == null || selected.with_message == true) {
                // The selection is read again when the input completes, not when the button was
                // pressed.
                val onComplete = DialogHelper.StringCallback { part2sendCancelRequest(adapter.getSelectedRecord()!!.recordKey, it)
                    resetSessionFlags()}
                DialogHelper.showInputDialog(
                    R.layout.required_error_details,
                    getString(R.string.send),
                    getString(R.string.cancel),
                    "",
                    onComplete, context
                )
            } else {
                // Records that need no message are sent with an empty string.
                part2sendCancelRequest(selected.recordKey, "")
                resetSessionFlags()
            }
        }
    }

    private fun onDismissClick(view: View) {
        part2alertDialog?.dismiss()
    }

    private fun onCloseErrorClick(view: View) {
        part2alertDialog?.dismiss()
    }

    private fun onCloseClick(view: View) {
        part2myDialog?.dismiss()
    }

    private fun showTariffDialog() {
        // Nothing is shown without a context.
        val dialog = context?.let { AlertDialog.Builder(it).create() } ?: return
        dialog.setCancelable(true)

        val rootView = LayoutInflater.from(context).inflate(R.layout.tariff_layout, null)
        dialog.setView(rootView)

        val textView = rootView.findViewById<TextView>(butterknife.R.id.text)
        textView.setText(Html.fromHtml(part2Order?.rate?.details))

        val okTextView = rootView.findViewById<TextView>(R.id.okTextView)
        okTextView.setOnClickListener {
            // Dismissing is guarded so a repeat tap after closing does nothing.
            if (dialog.isShowing) dialog.dismiss()
        }

        dialog.show()
    }

    private fun showOrderDoneDialog() {
        part2myDialog = context?.let { AlertDialog.Builder(it).create() }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.order_done_notification, null)
        part2myDialog?.setView(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        okButton.setOnClickListener {
            part2myDialog?.dismiss()
            resetSessionFlags()
            // Flags are reset before the order state is restored.
            part2restoreFailedOrderState(false, false)
        }

        cancelButton.setOnClickListener { dismissNotificationDialog(it) }

        try {
            part2myDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    companion object
}
