package app.driver

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.andexert.library.RippleView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.graphhopper.GHRequest
import com.graphhopper.GHResponse
import com.graphhopper.PathWrapper
import app.device.DeviceUtils
import app.device.FeedHelper
import java.text.NumberFormat
import java.util.Locale
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.services.DriverFeedService
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.NotificationHelper
import kz.valtavan.aparupassenger.utils.SnackbarHelper
import retrofit2.Retrofit
import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ServerUrls
import app.common.ServiceLauncher

class DriverInfoFragment : Fragment(), View.OnClickListener, ScoreItemsAdapter.OnScoreItemCheckedListener  {


    private lateinit var session: PreferenceStore

    lateinit var profile: Retrofit


    private var snackbarReceiver: BroadcastReceiver? = null




    private var orderTypeCode: Int? = null

    private var arguments: Bundle? = null




    private var order: FeedOrderModel? = null

    private var alertDialog: AlertDialog? = null

    private var fromLayout: LinearLayout? = null

    private var footerLayout: LinearLayout? = null

    private var likeDislikeLayout: LinearLayout? = null

    private var callToClientLayout: LinearLayout? = null

    private var driverFeedConnection: ServiceConnection? = null

    private var routeRequest: GHRequest? = null

    private var routeResponse: GHResponse? = null

    private var routePath: PathWrapper? = null

    private var fab: FloatingActionButton? = null

    private var hourlyText: TextView? = null

    private var invalidAddressDialog: AlertDialog? = null

    private var blackListLayout: LinearLayout? = null

    private var auctionHintLayout: LinearLayout? = null

    private var auctionPriceText: TextView? = null

    private var auctionRipple: RippleView? = null

    private lateinit var orderRepository:  NotificationHelper

    private var apiConfig = ServerUrls()

    private var anotherEditText: EditText? = null

    private var progressDialog: ProgressDialog? = null

    private var taxiOrderId: String? = null


    private var driverInfoReceiver: DriverInfoReceiver? = null

    companion object

    fun showOptionsDialog() {
        val currentOrder = order
        // Order type 3 is passed as the dialog's third flag. With no order loaded the flag is
        // false.
        val boolean: Boolean = currentOrder != null && currentOrder.ordertypeid == 3
        val dialog = DialogHelper.createEvaluateDialog(context, true, boolean)
        val listView: ListView? = dialog.findViewById<ListView>(R.id.checkBoxesListView)
        
        anotherEditText = dialog.findViewById<EditText>(R.id.anotherEditText)
        val progressBar: ProgressBar? = dialog.findViewById(R.id.checkBoxesProgressBar)
        val reestablishLayout: Button? = dialog.findViewById<Button>(R.id.reestablishLayout)
        val addToBlackListSwitch: Switch? = dialog.findViewById<Switch>(R.id.addToBlackListSwitch)
        reestablishLayout?.let {
            val fragment = this
            val switch2 = addToBlackListSwitch
            it.setOnClickListener { view -> onConfirmClick(fragment, switch2, dialog, view) }
        }
        val view = dialog.findViewById<LinearLayout>(R.id.close)
        if (view != null) {
            val closeDialog = dialog
            view.setOnClickListener(View.OnClickListener { view ->
                dismissIfShowing(closeDialog, view)
            })
        }
        // Nothing is loaded without an order id, so the list stays empty. A non-empty id must be a
        // decimal integer, since toInt throws otherwise.
        if ((this.taxiOrderId == "" || this.taxiOrderId == null)) return
        val orderId: Int? = this.taxiOrderId?.toInt()
        if (orderId == null) return
        loadData(listView, progressBar, orderId)
    }

    // Pads the layout by the card's shadow insets
    fun applyCardPadding(card: CardView?) {
        if (card == null) return
        val maxElev = card.getMaxCardElevation()
        val radius = card.radius

        // With cos 45° ≈ 0.7071, each offset adds about 0.29 × radius. For example, maxElev 4 and
        // radius 8 give elevOff (4 + 2.34) → 6 and verOff (6 + 2.34) → 8.
        val cosPi4 = Math.cos(Math.toRadians(45.0))
        val elevOff: Int = (maxElev + (1 - cosPi4) * radius).toInt()
        val verOff: Int = ((maxElev * 1.5) + (1 - cosPi4) * radius).toInt()

        // Truncation to Int can give 0 for a flat, square card. In that case the existing padding
        // is kept rather than zeroed.
        if (elevOff == 0 || verOff == 0) return

        likeDislikeLayout?.setPadding(elevOff, verOff, elevOff, verOff)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is cleared on every attach, so state from an earlier attachment is not
        // reused.
        getViewModel().clear()
    }

    fun bindDriverFeed() {
        driverFeedConnection = object : ServiceConnection {
            // The service is bound only to switch its feed off. The connection is unbound right
            // after, whether or not setActive throws.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val binder = service as DriverFeedService.LocalBinder
                feedService = binder.getService()
                try {
                    val localFeedService = feedService
                    localFeedService?.setActive(false)
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, session.getAccountId())
                }
                val connection = driverFeedConnection
                connection?.let { context?.unbindService(it) }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                val connection = driverFeedConnection
                connection?.let { context?.unbindService(it) }
            }
        }
        val intent = Intent(activity, DriverFeedService::class.java)
        val connection = driverFeedConnection
        // BIND_AUTO_CREATE starts DriverFeedService if it is not already running, so the
        // deactivation always reaches a live instance.
        connection?.let { context?.bindService(intent, it, Context.BIND_AUTO_CREATE) }
    }

    /**
     * Produces indexed form keys, e.g. ["a", "b"] → {"recs[0]"="a", "recs[1]"="b"}. An empty list
     * gives an empty map.
     */
    fun buildRecsParams(recs: List<String>): Map<String, String> {
        val options: MutableMap<String, String> = HashMap()
        val len = recs.size
        for (i in 0 until len) {
            options[("recs[" + i + "]")] = recs[i]
        }
        return options
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.driver_info2, container, false)
    }

    override fun onDestroy() {
        try {
            if (driverInfoReceiver != null && context != null) {
                LocalBroadcastManager.getInstance(
                    context as Context
                )
                    .unregisterReceiver((driverInfoReceiver)!!)
            }
            if (snackbarReceiver != null && context != null) {
                LocalBroadcastManager.getInstance(
                    (context as Context?)!!
                )
                    .unregisterReceiver((snackbarReceiver)!!)
            }
        } catch (e: Exception) {
            // A failed unregister is reported. The dialog dismissals below still run.
            ErrorReporter.reportError(e, driverInfoReceiver)
        }

        // Dialogs are dismissed before super.onDestroy so their windows do not outlive the
        // fragment.
        progressDialog?.dismiss()
        invalidAddressDialog?.dismiss()

        super.onDestroy()
    }

    inner class SnackbarReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter already limits the action. This check also guards against other intents
            // delivered to the same receiver.
            if (intent.action != "SNACKBAR") return
            val snackbarMessage = intent.getStringExtra("SNACKBAR_MSG")
            val snackbarSound = intent.getStringExtra("SNACKBAR_SND")
            val view = getSnackbarView()

            // With no view to anchor to, the message is dropped.
            if (view != null) {
                val snackbar = SnackbarHelper.show(snackbarMessage, snackbarSound, view)
                snackbar.show()
            }
        }
    }

    fun resetRoute() {
        routeRequest = GHRequest()
        // Turn-by-turn instructions are switched off, so routing returns only the path.
        routeRequest?.hints?.put("instructions", "false")
        routeResponse = GHResponse()
        routePath = PathWrapper()
    }

    fun refreshOrder() {
        order?.let {
            // The repository is reset before each display, so the order is shown from a cleared
            // state. With no order, nothing happens.
            orderRepository.reset()
            orderRepository.showOrder(it)
        }
    }

    override fun onSelectionChanged(optionId: String, checked: Boolean) {
        // The option id is ignored. Checking any item shows the free-text field, and unchecking
        // any item hides it.
        anotherEditText?.visibility =
            if (checked) View.VISIBLE else View.GONE
    }

    fun showAppealDialog() {
        // Any dialog still showing is closed before the reference is replaced, so only one appeal
        // dialog is on screen and none is left unreachable.
        invalidAddressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        invalidAddressDialog = context?.let { AlertDialog.Builder(it).create() }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.invalid_address_appeal_confirmed_notification, null)
        invalidAddressDialog?.setView(view)

        val ok = view.findViewById<AppCompatButton>(R.id.ok)
        ok.setOnClickListener(View.OnClickListener { view ->
            onCloseDialogClick(this, view)
        })
        val cancel = view.findViewById<AppCompatButton>(R.id.cancel)
        cancel.setOnClickListener(View.OnClickListener { view ->
            onCancelOrderClick(this, view)
        })

        // Showing can throw if the host window is gone. The error is reported instead of crashing
        // the fragment.
        try {
            invalidAddressDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    override fun onStart() {
        // Receivers are created once and reused on later starts. onDestroy unregisters the same
        // instances.
        if (driverInfoReceiver == null) {
            driverInfoReceiver = DriverInfoReceiver()
        }
        val headerFilter = IntentFilter()
        headerFilter.addAction("DRIVER_INFO_SECOND_ACTIVITY")
        context?.let {
            headerFilter.let { filter ->
                driverInfoReceiver?.let { receiver ->
                    LocalBroadcastManager.getInstance(it).registerReceiver(receiver, filter)
                }
            }
        }

        if (snackbarReceiver == null) {
            snackbarReceiver = SnackbarReceiver()
        }
        val snackbarFilter = IntentFilter("SNACKBAR")
        context?.let {
            snackbarFilter.let { filter ->
                snackbarReceiver?.let { receiver ->
                    LocalBroadcastManager.getInstance(it).registerReceiver(receiver, filter)
                }
            }
        }


        ServiceLauncher.startLocationTracking()
        if (order?.isauction == true) {
            auctionHintLayout?.visibility = View.GONE

            // Просто напомнить настройки цены
            if (order?.preferfee != null) {
                // Russian locale grouping, e.g. 1500 → "1 500" with a no-break space separator.
                val numberFormat = NumberFormat.getInstance(Locale("ru", "RU"))
                val price = numberFormat.format(order?.preferfee)

                // The price is shown only when the text view exists and the order carries a
                // preferred fee.
                if (auctionPriceText != null) {
                    auctionPriceText?.visibility = View.VISIBLE
                    auctionPriceText?.text = this.getString(R.string.auct_price_holder, price)
                }
            }
        }

        // Location settings and connectivity are checked on every start, so a driver returning to
        // the screen is prompted again.
        if (!DeviceUtils.isLocationEnabled(context)) {
            FeedHelper.requestLocationSettings(activity)
        }
        if (!DeviceUtils.isNetworkAvailable(context)) {
            FeedHelper.showInternetWindow(activity)
        }
        FeedHelper.requestLocationPermission(activity)
        super.onStart()
    }



    override fun onResume() {
        super.onResume()
        // The flag is true only between onResume and onPause.
        session.setIsActiveDriverInfoOrderSecondFragment(true)
    }

    override fun onPause() {

        super.onPause()

        // The progress dialog is hidden and the reference dropped on pause. A later screen must
        // create a new one.
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.hide()
            progressDialog = null
        }
        session.setIsActiveDriverInfoOrderSecondFragment(false)
    }


}
