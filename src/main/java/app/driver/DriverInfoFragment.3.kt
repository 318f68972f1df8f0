package app.driver

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.common.ErrorReporter
import app.common.MapNavigator
import app.common.PreferenceStore
import app.common.ServiceLauncher
import app.device.MetricaEvents
import app.ui.EndpointAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemAdapter
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity
import java.util.concurrent.atomic.AtomicBoolean

class DriverInfoFragment : Fragment(), View.OnClickListener, ScoreItemAdapter.OnScoreItemCheckedListener {

    private lateinit var session: PreferenceStore
    private var fab: FloatingActionButton? = null

    private var order: FeedOrderModel? = null
    private var stockText: TextView? = null
    private var listIndex = 0

    private var container: LinearLayout? = null
    private var orderTypeCode: Int? = null
    private var endpointAdapter: EndpointAdapter? = null
    private var gson = GsonBuilder()
            .f()
            .create()
    private var navigatorDialog: androidx.appcompat.app.AlertDialog? = null

    private var progressDialog: ProgressDialog? = null

    companion object

    /**
     * A navigator saved earlier opens directly and skips the picker. Any other saved value, or
     * none, shows the picker dialog.
     */
    private fun openNavigator(endpoint: FeedOrderModel.Endpoint) {
        val savedNav = session.userNav
        // The click listeners below share this flag, so it must be a mutable holder rather than a
        // local var.
        val memNav = AtomicBoolean(false)
        if (savedNav == getString(R.string.twogis)) {
            val lat = endpoint.lat
            val lng = endpoint.lng
            MapNavigator.openDgisRoute(lat.toDouble(), lng.toDouble(), context, session)
            return
        }

        if (savedNav == getString(R.string.mapsme)) {
            val lat = endpoint.lat
            val lng = endpoint.lng
            MapNavigator.openMapsWithMeRoute(lat.toDouble(), lng.toDouble(), context)
            return
        }
        if (savedNav == getString(R.string.aparutaxi)) {
            // Without an order id this returns with nothing opened and no dialog shown.
            val orderId = order?.taxiorderid?.toInt() ?: return
            val lat = endpoint.lat
            val lng = endpoint.lng
            MapNavigator.openRouteScreen(lat.toDouble(), lng.toDouble(), context, orderId)
            return
        }


        val dialogContext = context
        var alertDialog: androidx.appcompat.app.AlertDialog? = null
        // With no context the dialog is never built, and every later alertDialog call does
        // nothing.
        if (dialogContext != null) {
            alertDialog = AlertDialog.Builder(dialogContext).create()
        }
        alertDialog?.setCancelable(true)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.navigator_list_alert, null)
        alertDialog?.setView(dialogView)
        dialogView.findViewById<TextView>(R.id.header).visibility = View.VISIBLE
        dialogView.findViewById<TextView>(R.id.subheader).setText(R.string.pick_nav)
        dialogView.findViewById<CheckBox>(R.id.rememberNav).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                memNav.set(true)
            }
        }
        dialogView.findViewById<LinearLayout>(R.id.twoGisLayout).setOnClickListener { view: View ->
            MetricaEvents.reportNavigatorOrderChoice(getString(R.string.twogis))
            val lat = endpoint.lat
            val lng = endpoint.lng
            // The choice is remembered only when the route actually opened and the remember box
            // was ticked.
            if (MapNavigator.openDgisRoute(lat.toDouble(), lng.toDouble(), context, session) && memNav.get()) {
                session.userNav = getString(R.string.twogis)
            }

            alertDialog?.dismiss()
        }
        dialogView.findViewById<LinearLayout>(R.id.mapsmeLayout).setOnClickListener { view: View ->
            MetricaEvents.reportNavigatorOrderChoice(getString(R.string.mapsme))
            val lat = endpoint.lat
            val lng = endpoint.lng
            if (MapNavigator.openMapsWithMeRoute(lat.toDouble(), lng.toDouble(), context) && memNav.get()) {
                session.userNav = getString(R.string.mapsme)
            }

            alertDialog?.dismiss()
        }
        dialogView.findViewById<LinearLayout>(R.id.valtavanLayout).setOnClickListener { view: View ->
            MetricaEvents.reportNavigatorOrderChoice(getString(R.string.aparutaxi))
            order?.taxiorderid?.toInt()?.let {
                val lat = endpoint.lat
                val lng = endpoint.lng
                MapNavigator.openRouteScreen(lat.toDouble(), lng.toDouble(), context, it)
            }

            // Unlike the other two options, the choice is saved here even when there is no order
            // id to open.
            if (memNav.get()) {
                session.userNav = getString(R.string.aparutaxi)
            }

            alertDialog?.dismiss()
        }

        alertDialog?.show()
    }

    /**
     * Sends the driver's request for this order and moves on to the second order screen.
     */
    private fun sendOrderRequest() {

        ServiceLauncher.stopLocationTracking()
        // One progress dialog is kept and reused across repeated requests.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
        }
        progressDialog?.setTitle(getString(R.string.sending_request))
        progressDialog?.setMessage(getString(R.string.please_wait))
        progressDialog?.setCancelable(false)
        try {
            progressDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
        super.i1()
        listIndex++
        val intent = Intent(context, DriverInfoOrderSecondActivity::class.java)
        val bundle = Bundle()
        // If order or its id is null, this puts the text "null".
        bundle.putString("orderId", "${order?.taxiorderid}" + "")
        bundle.putString("order", gson.toJson(order))
        bundle.putString("trf", order?.trf)
        bundle.putBoolean("isPressButtonGo", true)
        // The tariffIndex extra is left out when no order type code is set.
        orderTypeCode?.let { bundle.putInt("tariffIndex", it) }
        intent.putExtras(bundle)
        startActivity(intent)

    }
}
