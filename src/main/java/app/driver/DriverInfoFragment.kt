package app.driver

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.IBinder
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.ApiClientProvider
import api.ApiService
import app.common.ErrorReporter
import app.common.GraphHopperHolder
import app.common.MapNavigator
import app.common.OrderActions
import app.common.PreferenceStore
import app.common.QuanetroBridge
import app.common.ResultCallback
import app.common.ServerUrls
import app.common.ServiceLauncher
import app.common.SqlStore
import app.common.ToastUtils
import app.device.ApiClient
import app.device.ClipboardUtils
import app.device.DeviceUtils
import app.device.DistanceUtils
import app.device.FeedHelper
import app.device.MetricaEvents
import app.device.ResultCodes
import app.device.TextFormatter
import app.sydazo.QuanetroEventViewModel
import app.tracking.LocationFilter
import app.tracking.OrderSyncManager
import app.tracking.QuanetroSchemaConfig
import app.ui.EndpointAdapter
import app.ui.StringListAdapter
import com.andexert.library.RippleView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.graphhopper.GHRequest
import com.graphhopper.GHResponse
import com.graphhopper.GraphHopper
import com.graphhopper.PathWrapper
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import app.data.EventAction
import app.data.EventSource
import java.io.File
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.companions.CompanionOrderApi
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.RecordModel
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.model.ScoreItemsModel
import kz.valtavan.aparupassenger.model.Wp
import kz.valtavan.aparupassenger.model.quanetroDatabae.EventData
import kz.valtavan.aparupassenger.model.quanetroDatabae.FailureStateData
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity
import kz.valtavan.aparupassenger.services.DriverFeedService
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.AchievementsActivity
import kz.valtavan.aparupassenger.utils.CorpOrderView
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.NotificationHelper
import kz.valtavan.aparupassenger.utils.SnackbarHelper
import kz.valtavan.aparupassenger.utils.WebViewActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit


/**
 * Screen with the details of one driver order. Handles its own clicks and the checked state of the
 * score items list.
 *
 * Fragment that handles clicks and score-item checks itself, as the listener for both.
 *
 * Shows a single feed order taken from the "feedOrder" argument, with its route, prices,
 * timestamps and action buttons. The fragment registers itself as the click listener for most of
 * those buttons.
 *
 * Driver-side screen that handles clicks for its own buttons and score items, and builds the
 * order-related dialogs it shows on top.
 */
class DriverInfoFragment : Fragment(),
    View.OnClickListener,
    ScoreItemsAdapter.OnScoreItemCheckedListener {
    companion object


    private var apiConfig = ServerUrls()
    lateinit var retrofit: Retrofit
    private var orderId: Int = 0
    private var mapsDownloaded = false

    private var phoneNumbers: ArrayList<String>? = null
    private var invalidAddressDialog: AlertDialog? = null
    private var remarkDialog: AlertDialog? = null
    private var confirmDialog: AlertDialog? = null
    private var callDialog: AlertDialog? = null
    private var progressDialog: ProgressDialog? = null
    private var confirmShown = false
    private var endpoints: List<FeedOrderModel.Endpoint> = arrayListOf()
    private var api: ApiService? = null
    private var fab: FloatingActionButton? = null
    private var footerLayout: LinearLayout? = null
    private var fireIcon: ImageView? = null
    private var regImage: ImageView? = null
    private var actImage: ImageView? = null
    private var dispatchText: TextView? = null
    private var bonusOrderText: TextView? = null
    private var acceptedAtText: TextView? = null

    private var phoneListAdapter: StringListAdapter? = null
    private var endpointAdapter: EndpointAdapter? = null

    private var graphHopper: GraphHopper = GraphHopper().forMobile()
    private var routeRequest: GHRequest? = null
    private var routeResponse: GHResponse? = null
    private var routePath: PathWrapper? = null

    private var readyForOrder = false
    private var nightModeText: TextView? = null

    private var remarkBox: LinearLayout? = null
    private var intercityModeText: TextView? = null
    private var cardInfoLayout: LinearLayout? = null
    private var transferText: TextView? = null
    private var amountValueText: TextView? = null
    private var meetingLayout: LinearLayout? = null
    private var deliveryLayout: LinearLayout? = null
    private var phoneCell: String? = null
    private var phoneHome: String? = null
    private var phoneDriverNumberText: TextView? = null
    private var driverPhoneLayout: RelativeLayout? = null
    private var autoClassLayout: LinearLayout? = null
    private var stockLayout: LinearLayout? = null
    private var auctionHintLayout: LinearLayout? = null
    private var markupLayout: RelativeLayout? = null
    private var headerLayout: RelativeLayout? = null
    private var phoneNumbersRoot: View? = null
    private var autoPaymentLayout: LinearLayout? = null
    private var passengerLayout: LinearLayout? = null
    private var kaspiGoldLayout: LinearLayout? = null
    private var stockText: TextView? = null
    private var clientNameText: TextView? = null
    private var regTimeText: TextView? = null
    private var likeLayout: LinearLayout? = null
    private var autoClassText: TextView? = null
    private var destLayout: LinearLayout? = null
    private var priceText: TextView? = null
    private var tariffButton: RippleView? = null
    private var cancelRipple: RippleView? = null
    private var clearRipple: RippleView? = null
    private var auctionRipple: RippleView? = null
    private var clientDeclineButton: RippleView? = null
    private var clientDontRespondButton: RippleView? = null
    private var secondButton: RippleView? = null
    private var thirdButton: RippleView? = null

    private var bundle: Bundle? = null
    private var containerLayout: LinearLayout? = null
    private var likeButton: LinearLayout? = null
    private var dislikeButton: LinearLayout? = null
    private var likeIcon: ImageView? = null
    private var dislikeIcon: ImageView? = null
    private var complaintLayout: LinearLayout? = null
    private var commentLayout: LinearLayout? = null
    private var routeLayout: LinearLayout? = null
    private var paymentLayout: LinearLayout? = null

    private var order: FeedOrderModel? = null
    private var descriptionLayout: LinearLayout? = null
    private var descText: TextView? = null
    private var passengerCountText: TextView? = null
    private var hourlyText: TextView? = null
    private var meetingTimeText: TextView? = null
    private var luggageText: TextView? = null
    private var markupText: TextView? = null
    private var markup2Text: TextView? = null
    private var autoClass: String? = null
    private var auctionPriceText: TextView? = null
    private var classIcon: ImageView? = null
    private var commentText: TextView? = null
    private var distanceText: TextView? = null
    private var paymentTypeText: TextView? = null
    private var orderNumberText: TextView? = null
    private var waitingTimeText: TextView? = null
    private var cityText: TextView? = null

    private var orderUpdated = false

    private var corpOrderView: CorpOrderView? = null
    private var likeDislikeLayout: LinearLayout? = null
    private var endpointsDialog: AlertDialog? = null
    private var preferFee: Double? = null

    private var isAuction = true
    private var markupLabelText: TextView? = null
    private var fromText: TextView? = null
    private var toText: TextView? = null
    private var whereCallTo: String? = null
    private var taxiOrderId: String? = null
    private var blackListLayout: LinearLayout? = null
    private var regularClientLayout: LinearLayout? = null
    private var cashlessIcon: ImageView? = null
    private var notesEdit: EditText? = null

    private var createdOnText: TextView? = null
    private var createdOn: String? = null
    private var acceptedAt: String? = null
    private var meetingTime: String? = null

    private var menu: Menu? = null
    private lateinit var toolbar: Toolbar
    private var userAgent: String = ""

    private var quanetroButtonsCard: CardView? = null
    private var quanetroDoneButtonCard: CardView? = null
    private var titleView: TextView? = null

    private var driverPhone = ""
    private var footerLayout2: LinearLayout? = null

    private lateinit var session: PreferenceStore
    private var gson: Gson = GsonBuilder().setLenient().create()
    private var orderTypeCode: Int? = null
    private var scoreItemsAdapter: ScoreItemsAdapter? = null
    private var orderActions: OrderActions? = null
    private var orderStatusReceiver: DriverInfoReceiver? = null
    private var snackbarReceiver: BroadcastReceiver? = null
    private var locationFilter = LocationFilter()
    private val database = SqlStore(ValtavanApplication.getContext(), QuanetroSchemaConfig())
    private var driverFeedConnection: ServiceConnection? = null
    private var feedService: DriverFeedService? = null
    private val notificationHelper: NotificationHelper = NotificationHelper.getInstance()

    private val economClassId: Int = 1

    private var businessClassId: Int = 6

    private val economPlusClassId: Int = 4

    private val comfortClassId: Int = 3

    private val comfortAltClassId: Int = 5

    /**
     * Reacts only to the "SNACKBAR" action. Both extras may be null, and they are passed on as
     * they are.
     */
    inner class SnackbarReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == "SNACKBAR") {
                val message = intent.getStringExtra("SNACKBAR_MSG")
                val sound = intent.getStringExtra("SNACKBAR_SND")
                // The snackbar is shown only while getSnackbarView() returns a view, so a
                // broadcast that arrives without one is dropped.
                if (getSnackbarView() != null) {
                    SnackbarHelper.show(message, sound, getSnackbarView()).playSound()
                }
            }
        }
    }

    // Picks the clicked endpoint from the endpoints dialog
    private fun onEndpointItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The cast needs endpointAdapter to be set and the item at this position to be an
        // Endpoint. A null item makes the cast throw.
        endpointsDialog?.dismiss()
        val item = endpointAdapter?.getItem(position)
        openNavigator(item as FeedOrderModel.Endpoint)
    }

    private fun onEndpointsDialogCloseClick(view: View?) {
        if (endpointsDialog?.isShowing == true) {
            endpointsDialog?.dismiss()
        }
    }

    // Validates the chosen remarks and notes, then sends them for the current order
    private fun onRemarkConfirmClick(remarkSwitch: Switch?, dialog: AlertDialog, view: View?) {
        // Without the adapter nothing is checked or sent, and the dialog stays open.
        val adapter = scoreItemsAdapter ?: return
        // Rejects the form when no remark is checked and the switch is off. A null list from
        // selectedKeys does not count as empty here.
        if (adapter.selectedKeys?.size == 0 && remarkSwitch != null && !remarkSwitch.isChecked) {
            ToastUtils.showToast(getString(R.string.empty_remark))
            return
        }
        // Choosing "Другое" requires the notes field to have text.
        if (scoreItemsAdapter?.selectedKeys?.contains("Другое") == true) {
            if ((notesEdit?.text).toString().length == 0) {
                ToastUtils.showToast(getString(R.string.empty_notes))
                return
            }
        }
        // With no order id nothing is sent and the dialog stays open.
        if (taxiOrderId == "" || taxiOrderId == null) {
            return
        }
        // Null when selectedKeys returns null, and submitRemark then gets null remarks.
        val remarks = scoreItemsAdapter?.selectedKeys?.let { buildRecsParams(it) }
        // The remark is sent only when a switch exists. Without one, the dialog just closes.
        if (remarkSwitch != null) {
            val checked = remarkSwitch.isChecked
            // taxiOrderId must be numeric, otherwise toInt() throws before anything is sent.
            rateOrder(taxiOrderId?.toInt(), -1, (notesEdit?.text).toString(), remarks, checked)
        }
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Sends the order id to the server. On success it updates the accepted orders list stored in
     * the session. A retry from the confirmation dialog passes showLoading = false.
     */
    private fun cancelOrder(orderId: Int, showLoading: Boolean) {

        // Nothing is sent when context returns null.
        val activity = context

        if (activity != null) {
            ApiClient.sendIdWithFlag(
                activity,
                false,
                getString(R.string.order_done),
                getString(R.string.please_wait),
                orderId,
                object : TextHttpResponseHandler() {

                    override fun onSuccess(
                        statusCode: Int,
                        headers: Array<Header>?,
                        responseString: String
                    ) {
                        // If parsing fails, the error is reported, responseModel stays null and
                        // the response is ignored.
                        var responseModel: ResponseModel? = null
                        try {
                            responseModel = gson.fromJson(
                                responseString,
                                ResponseModel::class.java
                            )
                        } catch (e: Exception) {
                            ErrorReporter.reportError(e, responseString)
                        }

                        if (responseModel != null) {
                            // The empty list is replaced right away. Gson yields null for a null
                            // or empty stored string, which leads to the branch that only opens
                            // the finish screen.
                            var feedOrders: ArrayList<FeedOrderModel>? = ArrayList()
                            feedOrders =
                                gson.fromJson(
                                    session.getDriverAcceptedOrder(),
                                    object : TypeToken<ArrayList<FeedOrderModel>>() {}.type
                                ) as ArrayList<FeedOrderModel>?
                            if (feedOrders != null) {
                                // The loop keeps the last matching index, so only one entry with
                                // this id is removed. Earlier duplicates stay.
                                var indx = -1
                                for (i in 0 until feedOrders.size) {
                                    if (feedOrders[i].taxiorderid != null && feedOrders[i].taxiorderid == orderId) {
                                        indx = i
                                    }
                                }
                                if (indx >= 0) {
                                    // This removal only changes the local copy. It is saved back
                                    // to the session only for SUCCESS and ERROR_NO_ORDER, so other
                                    // codes leave the stored list unchanged.
                                    feedOrders.remove(feedOrders[indx])
                                }
                                if (responseModel.code == "SUCCESS") {

                                    session.setDriverAcceptedOrder(
                                        gson.toJson(
                                            feedOrders
                                        )
                                    )

                                    // The order is done: its taximeter ends.
                                    QuanetroBridge.finish()
                                    if (isAdded) openFinishQuanetro()
                                } else if (responseModel.code == "ERROR_CI_CONFIRM") {
                                    val noText = getString(R.string.no)
                                    val yesText = getString(R.string.yes)
                                    val text = responseModel.text
                                    // Keeps the fragment reference, because inside the handler
                                    // object `this` means the handler.
                                    val fragment = this@DriverInfoFragment
                                    DialogHelper.showLinkifiedAlert(R.layout.twobutton_alert_dialog,
                                        noText,
                                        yesText,
                                        text,
                                        { retryOrderUpdate(fragment, orderId) }, activity)

                                } else {
                                    ToastUtils.showToast(responseModel.text)

                                    // The server does not know the order, so it is dropped locally
                                    // too and the finish screen opens regardless of isAdded.
                                    if (responseModel.code == "ERROR_NO_ORDER") {
                                        session.setDriverAcceptedOrder(
                                            gson.toJson(
                                                feedOrders
                                            )
                                        )
                                        openFinishQuanetro()

                                    }

                                }
                            } else {

                                // With no stored list there is nothing to remove, so the session
                                // is left as it is.
                                openFinishQuanetro()

                            }
                        }
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<Header>?,
                        responseString: String?,
                        throwable: Throwable
                    ) {
                        // The toast depends on isAdded, but the server is always switched. The
                        // request is not retried here.
                        if (isAdded) ToastUtils.showToast(getString(R.string.error_try_later))
                        ServerUrls.switchServer()
                    }

                    private fun retryOrderUpdate(
                        fragment: DriverInfoFragment,
                        orderId: Int
                    ) {

                        // The retry runs without the loading indicator.
                        fragment.cancelOrder(orderId, false)
                    }
                },
                showLoading
            )
        }
    }


    /**
     * These use the activity's store and factory, so ViewModels are shared across its fragments.
     * requireActivity throws when the fragment is not attached.
     */
    class ViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
    }

    class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    /**
     * Each empty subclass fixes one generic list type, and its type is passed to Gson.fromJson as
     * the target type.
     */
    class WpListToken : TypeToken<List<Wp?>?>()

    class FeedOrderListToken : TypeToken<ArrayList<FeedOrderModel?>?>()

    class PendingOrderListToken : TypeToken<ArrayList<FeedOrderModel?>?>()

    class HistoryOrderListToken : TypeToken<ArrayList<FeedOrderModel?>?>()

    class EndpointListToken : TypeToken<List<FeedOrderModel.Endpoint?>?>()

    class DeleteFailureCallback(
        private val db: SqlStore,
        private val failureState: List<FailureStateData?>,
        private val fragment: DriverInfoFragment,
        private val taxiState: QuanetroBridge.QuanetroState
    ) : Callback<Void?> {
        override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
            if (!response.isSuccessful) {
                // Refused: the row stays queued, and the order ends as after the last queued row.
                fragment.taxiOrderId?.let { fragment.cancelOrder(it.toInt(), true) }
                ServiceLauncher.launch()
                return
            }
            // Only the first entry is deleted; an empty list throws here before anything is
            // deleted.
            val failureStateData: FailureStateData? = failureState[0]
            db.deleteById(failureStateData?.id, FailureStateData::class.java)
            fragment.restoreFailedOrderState(true, false)
        }

        override fun onFailure(call: Call<Void?>, t: Throwable) {
            // On failure the stored row is kept and the running flag is passed on. On success
            // false is always passed.
            fragment.restoreFailedOrderState(true, taxiState.running)
            ServerUrls.switchServer()
        }
    }

    class ScoreItemsListToken : TypeToken<List<ScoreItemsModel?>?>()

    class ScoreItemsCallback(
        private val listScore: ListView?,
        private val progressBar: ProgressBar?,
        private val fragment: DriverInfoFragment
    ) : ResultCallback<String?> {
        override fun onResponse(call: Call<String?>, response: Response<String?>) {
            // Parsing is skipped only when isSuccessful() is false and the status is not 200. Both
            // paths show the list and hide the spinner.
            if (!response.isSuccessful() && response.code() != 200) {
                listScore?.setVisibility(View.VISIBLE)
                progressBar?.setVisibility(View.GONE)
                return
            }
            listScore?.setVisibility(View.VISIBLE)
            progressBar?.setVisibility(View.GONE)
            val list = Gson().fromJson<List<ScoreItemsModel?>?>(response.body(), ScoreItemsListToken().type)
            if (list != null) {
                fragment.scoreItemsAdapter = ScoreItemsAdapter(fragment.context, list, true, fragment)
                listScore?.adapter = fragment.scoreItemsAdapter
                // Resize the list so that every row is shown without scrolling
                val itemHeight = if (list.isEmpty()) 0 else fragment.measureList(listScore) / list.size
                // The list must sit in a LinearLayout. The cast throws for other parents, and also
                // when listScore is null.
                val params = listScore?.layoutParams as LinearLayout.LayoutParams
                // With a measured height of 610 for 4 rows, itemHeight is 152 and the height
                // becomes 608, because integer division drops the remainder. An empty list gets
                // height 0.
                params.height = list.size * itemHeight
                listScore?.layoutParams = params
            }
        }
    }

    class LogCallback : ResultCallback<Void?> {
        override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
            Log.d("TEST", response.message())
        }
    }

    class RecordResponseHandler(
        private val progressBar: ProgressBar,
        private val detailLayout: LinearLayout,
        private val fragment: DriverInfoFragment,
        private val listDialogRecords: RecordRadioAdapter?,
        private val listRecords: ListView
    ) : TextHttpResponseHandler() {
        class RecordListToken : TypeToken<List<RecordModel?>?>()

        override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
            progressBar.visibility = View.GONE
            detailLayout.visibility = View.VISIBLE
            /**
             * Malformed JSON is reported with the raw body and then handled like an empty reply.
             */
            val list: List<RecordModel?>? = try {
                fragment.gson.fromJson<List<RecordModel?>?>(responseString, RecordListToken().type)
            } catch (e: Exception) {
                ErrorReporter.reportError(e, responseString)
                null
            }
            /**
             * With no records, the existing adapter and height are left unchanged.
             */
            if (list != null && list.size > 0) {
                listDialogRecords?.setRecords(list)
                listRecords.adapter = listDialogRecords
                val params = listRecords.layoutParams as LinearLayout.LayoutParams
                if (listDialogRecords != null) {
                    params.height = listDialogRecords.getTotalHeight()
                }
                listRecords.layoutParams = params
            }
        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
            progressBar.visibility = View.GONE
            ServerUrls.switchServer()
        }
    }


    private var listIndex = 0

    private var container: LinearLayout? = null
    private var navigatorDialog: androidx.appcompat.app.AlertDialog? = null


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
            memNav.set(isChecked)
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
        super.onStart()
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


     private var intermediate1Text: TextView? = null
    private var intermediate2Text: TextView? = null
    private var intermediate3Text: TextView? = null
    private var fromLayout: LinearLayout? = null
    private var intermediatePoints1Layout: LinearLayout? = null
    private var intermediatePoints2Layout: LinearLayout? = null
    private var alertDialog: AlertDialog? = null
    private var callToClientLayout : LinearLayout? = null
    private var auctionText: TextView? = null
    private var driverLike: Boolean = false
    private var adapter: PhoneNumbersAdapter? = null


    /**
     * Fills every view from the current order. Does nothing when order is null. The views used
     * with !! must already be assigned, or this throws a NullPointerException.
     */
    private fun bindOrder() {
        val jobObject = order
        if (jobObject != null) {

            // Hides all route rows first so a rebind with fewer points leaves none of the earlier
            // rows showing. A list with a null entry or more than five points matches no branch
            // below and keeps every row hidden.
            fromLayout!!.visibility = View.GONE
            intermediatePoints1Layout!!.visibility = View.GONE
            intermediatePoints2Layout!!.visibility = View.GONE
            destLayout!!.visibility = View.GONE
            container!!.visibility = View.GONE

            // Any exception while reading or showing the waypoints lands in the catch below, which
            // shows empty from and to rows instead of a partial route.
            try {
                val orderWp : List<Wp?>

                orderWp = gson.fromJson(jobObject.wp, WpListToken().type
                )

                Log.d("TEST", "orderWp_str:"+orderWp)
                // The first point always goes to "from" and the last to "to". Points in between
                // fill intermediate 1, 2, then 3 (container). For example, three points give from,
                // intermediate 1 and to.
                if (orderWp.isNotEmpty()) {
                    //заполняем поле "от"
                    if (orderWp.size == 1 && null != orderWp[0]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str
                    } else if (orderWp.size == 2 && null != orderWp[0] && null != orderWp[1]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[1]!!.str

                        intermediatePoints1Layout!!.visibility = View.GONE
                        intermediatePoints2Layout!!.visibility = View.GONE
                        container!!.visibility = View.GONE
                    } else if (orderWp.size == 3 && null != orderWp[0] && null != orderWp[1] && null != orderWp[2]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str

                        intermediatePoints1Layout!!.visibility = View.VISIBLE
                        intermediate1Text!!.text = orderWp[1]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[2]!!.str

                        intermediatePoints2Layout!!.visibility = View.GONE
                        container!!.visibility = View.GONE
                    } else if (orderWp.size == 4 && null != orderWp[0] && null != orderWp[1] && null != orderWp[2] && null != orderWp[3]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str

                        intermediatePoints1Layout!!.visibility = View.VISIBLE
                        intermediate1Text!!.text = orderWp[1]!!.str
                        intermediatePoints2Layout!!.visibility = View.VISIBLE
                        intermediate2Text!!.text = orderWp[2]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[3]!!.str

                        container!!.visibility = View.GONE
                    } else if (orderWp.size == 5 && null != orderWp[0] && null != orderWp[1] && null != orderWp[2] && null != orderWp[3] && null != orderWp[4]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str

                        intermediatePoints1Layout!!.visibility = View.VISIBLE
                        intermediate1Text!!.text = orderWp[1]!!.str
                        intermediatePoints2Layout!!.visibility = View.VISIBLE
                        intermediate2Text!!.text = orderWp[2]!!.str
                        container!!.visibility = View.VISIBLE
                        intermediate3Text!!.text = orderWp[3]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[4]!!.str
                    }
                }
            } catch (e: Exception) {
                fromLayout!!.visibility = View.VISIBLE
                destLayout!!.visibility = View.VISIBLE
                fromText!!.text = ""
                toText!!.text = ""
            }


            // isAuction keeps its previous value, initially true, when the order carries no
            // auction flag.
            if (jobObject.isauction != null) {
                isAuction = jobObject.isauction
            }

            if (!isAuction) {
                auctionRipple?.visibility = View.VISIBLE
            }
            // The fab shows only when endpoints is non-null and non-empty. cancelRipple is shown
            // together with it.
            if (endpoints != null) {
                if (endpoints!!.size != 0) {
                    fab?.visibility = View.VISIBLE
                    cancelRipple?.visibility = View.VISIBLE
                } else {
                    fab?.visibility = View.GONE
                }
            }
            else {
                fab?.visibility = View.GONE
            }


            if(jobObject.ordertypeid == 4) {
                footerLayout2?.visibility = View.VISIBLE
            }
            else{
                footerLayout2?.visibility = View.GONE
            }


            // Checked in order. An exact "kaspi_gold" wins over any method containing "card". When
            // payment_method fails isValid, neither layout is touched.
            if(ResultCodes.isValid(jobObject.payment_method)){
                if(jobObject.payment_method == "kaspi_gold"){
                    kaspiGoldLayout?.visibility = View.VISIBLE
                }
                else if(jobObject.payment_method.contains("card")){
                    cardInfoLayout?.visibility = View.VISIBLE
                }
                else{
                    kaspiGoldLayout?.visibility = View.GONE
                    cardInfoLayout?.visibility = View.GONE
                }
            }

            // A held amount shows the card block whatever the payment method. The amount uses
            // Russian grouping, so 12500 becomes "12 500" with a space-like separator.
            if(jobObject.held_amount != null){
                cardInfoLayout?.visibility = View.VISIBLE
                val numberFormat = NumberFormat.getInstance(Locale("ru", "RU"))
                amountValueText?.visibility = View.VISIBLE
                val spanna = SpannableString(getString(R.string.amount_value_text_2, numberFormat.format(jobObject.held_amount.toDouble())))
                // The span ends at the length of the same formatted string, so the whole text is
                // underlined.
                spanna.setSpan(UnderlineSpan(), 0, getString(R.string.amount_value_text_2, numberFormat.format(jobObject.held_amount.toDouble())).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                amountValueText?.text = spanna
            }
            else{
                amountValueText?.visibility = View.GONE
            }


            //set working hours mode
            if (jobObject.trf !=null && jobObject.trf == "night"){
                nightModeText?.visibility = View.VISIBLE
            }
            else{
                nightModeText?.visibility = View.GONE
            }


            // orderTypeCode is 1 only for ordertypeid 2 and 0 for every other type.
            if (jobObject.ordertypeid == 2) {
                intercityModeText?.visibility = View.VISIBLE
                orderTypeCode = 1
            } else {
                intercityModeText?.visibility = View.GONE
                orderTypeCode = 0
            }

            if (jobObject.ordertypeid == 3) {
                deliveryLayout?.visibility = View.VISIBLE
            } else {
                deliveryLayout?.visibility = View.GONE
            }
            if (jobObject.isauction) {
                auctionText?.visibility = View.VISIBLE
            } else {
                auctionText?.visibility = View.GONE
            }
            // A null or zero passenger count leaves the passenger row as it was. It is not hidden
            // here.
            if (jobObject.passengers != null && jobObject.passengers != 0) {
                passengerLayout?.visibility = View.VISIBLE
                passengerCountText?.text =
                    getString(R.string.passengers) + ": " + jobObject.passengers
            }
            if (jobObject.regularclient) {
                regularClientLayout?.visibility = View.VISIBLE
            }
            else{
                regularClientLayout?.visibility = View.GONE
            }

            // corpOrderView is only ever made visible here. The else branch hides the cashless
            // icon alone.
            if (jobObject.iscashless != null && jobObject.iscashless) {
                corpOrderView?.visibility = View.VISIBLE
                cashlessIcon?.visibility = View.VISIBLE
            } else {
                cashlessIcon?.visibility = View.GONE
            }
            if (jobObject.isBonus != null && jobObject.isBonus) {
                bonusOrderText?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
                bonusOrderText?.visibility = View.VISIBLE
            } else {
                bonusOrderText?.visibility = View.GONE
            }
            // The markup rows show only when markup.toInt() is above zero.
            if (jobObject.markup != null && jobObject.markup.toInt() > 0) {
                markupText?.visibility = View.VISIBLE
                markupLayout?.visibility = View.VISIBLE
                markupText?.text = getString(R.string.markup_label_2, jobObject.markup)
                markupLabelText?.text = getString(R.string.markup, jobObject.markup)
            } else {
                markupText?.visibility = View.GONE
                markupLayout?.visibility = View.GONE
            }
            if (jobObject.isstock) {
                stockLayout?.visibility = View.VISIBLE
                stockText?.text = Html.fromHtml(getString(R.string.stock_order))
            } else {
                stockLayout?.visibility = View.GONE
            }
            preferFee = jobObject.preferfee
            acceptedAt = jobObject.accepted_at
            createdOn = jobObject.createdon
            phoneCell = jobObject.phonecell
            phoneHome = jobObject.phonehome
            whereCallTo = jobObject.wherecallto
            // Stored as the text of the integer value, so 1234.0 becomes "1234".
            taxiOrderId = "" + jobObject.taxiorderid.toInt()


            // A null or zero class id hides the class row, and so does an id that matches none of
            // the known classes. The two comfort ids share one icon and label.
            if(jobObject.autoclassid != null && jobObject.autoclassid != 0){
                autoClassLayout?.visibility = View.VISIBLE

                when (jobObject.autoclassid) {
                    economPlusClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_econom_plus, null)
                        )
                        autoClassText?.text = getString(R.string.class_econom_plus)
                    }
                    comfortClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_comfort, null)
                        )
                        autoClassText?.text = getString(R.string.class_comfort)
                    }
                    comfortAltClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_comfort, null)
                        )
                        autoClassText?.text = getString(R.string.class_comfort)
                    }
                    businessClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_business, null)
                        )
                        autoClassText?.text = getString(R.string.class_business)
                    }
                    else -> {
                        autoClassLayout?.visibility = View.GONE
                    }
                }
            }
            else{
                autoClassLayout?.visibility = View.GONE
            }

            if (jobObject.meetingdatetime != null && jobObject.meetingdatetime.isNotEmpty()) {
                meetingLayout?.visibility = View.VISIBLE
                meetingTimeText?.text =
                    (ValtavanApplication.getContext().getString(R.string.supply_auto)
                            + TextFormatter.formatDate(jobObject.meetingdatetime))
                jobObject.meetingdatetime.substring(jobObject.meetingdatetime.indexOf(" ") + 1)
            }

            // transferaccount holds a label and a phone together. For "Driver 8 (701) 123-45-67",
            // the label keeps "Driver" and the phone keeps "8 (701) 123-45-67". Characters such as
            // "+" are dropped from the phone.
            if (jobObject.transferaccount != null && jobObject.transferaccount.isNotEmpty()) {
                try {
                    driverPhoneLayout?.visibility = View.VISIBLE
                    transferText?.apply {
                        text =
                            (ValtavanApplication.getContext().getString(R.string.order_transferred_by)
                                    + "${jobObject.transferaccount.replace("[\\d()-]+".toRegex(), "").trim { it <= ' ' }}")
                    }

                    driverPhone = jobObject.transferaccount.replace("[^\\s\\d()-]+".toRegex(), "").trim { it <= ' ' }
                    phoneDriverNumberText?.text = driverPhone

                    // The underline covers the whole number. TextUtils.concat returns a spanned
                    // CharSequence, so the underline survives and replaces the plain text set just
                    // above.
                    val spanna = SpannableString(driverPhone)
                    spanna.setSpan(UnderlineSpan(), 0, spanna.length, 0)

                    phoneDriverNumberText?.text = TextUtils.concat("", spanna)
                } catch (e: Exception) {
                    ErrorReporter.reportError(e)
                }
            }

            // Text that is only whitespace or control characters counts as empty.
            if (jobObject.desc != null && jobObject.desc.isNotEmpty() && jobObject.desc.trim { it <= ' ' }.isNotEmpty()) {
                descText?.visibility = View.VISIBLE
                descText?.text = "\"" + jobObject.desc.trim { it <= ' ' } + "\""
            }

            // details writes into the same descText as desc. When both are present, details is the
            // text shown.
            if (jobObject.details != null && jobObject.details.isNotEmpty() && jobObject.details.trim { it <= ' ' }.isNotEmpty()) {
                descriptionLayout?.visibility = View.VISIBLE
                descText?.text = "\"" + jobObject.details.trim { it <= ' ' } + "\""
            }

            if (jobObject.clientname != null && jobObject.clientname.isNotEmpty()) {
                clientNameText?.text = jobObject.clientname
                clientNameText?.visibility = View.VISIBLE
            }

            if (jobObject.luggage != null && jobObject.luggage.isNotEmpty()) {
                luggageText?.visibility = View.VISIBLE
                luggageText?.text =
                    ValtavanApplication.getContext().getString(R.string.luggage) + jobObject.luggage
            }

            // The price shows only for non-auction orders with a fee. It is printed as whole
            // tenge, so 1500.7 shows as 1500.
            if (preferFee != null) {
                if (!jobObject.isauction) {
                    var first = ValtavanApplication.getContext()
                        .getString(R.string.not_specified)
                    if (jobObject.preferfee != null) {
                        first =
                            jobObject.preferfee.toInt()
                                .toString() + ValtavanApplication.getContext()
                                .getString(R.string.tenge)
                    }
                    priceText?.text =
                        ValtavanApplication.getContext().getString(R.string.price_1) + first

                } else {
                    // The black list row is hidden for auction orders and for orders without a
                    // fee.
                    blackListLayout?.visibility = View.GONE
                }
            } else {
                blackListLayout?.visibility = View.GONE
            }


            if(jobObject.perhour){
                hourlyText?.visibility = View.VISIBLE
                hourlyText?.text = ValtavanApplication.getContext().getString(R.string.hourly_yes)
            }
            else{
                hourlyText?.visibility = View.GONE
            }

            if (jobObject.partner !=null && jobObject.partner.isNotEmpty()){
                dispatchText?.visibility = View.VISIBLE
            }
            else{
                dispatchText?.visibility = View.GONE
            }

            // With no acceptance time, a "time not specified" text is shown instead of leaving the
            // old value.
            if(acceptedAt != null) {
                val acceptMsg =
                    getString(R.string.accepted_for_execution)
                acceptedAtText?.text = acceptMsg + TextFormatter.formatDate(acceptedAt);
            }

            else{
                val acceptMsg =
                    ValtavanApplication.getContext().getString(R.string.time_not_specified)
                acceptedAtText?.text = acceptMsg;
            }

            if(createdOn != null) {
                val createdMsg = getString(R.string.registered)
                createdOnText?.text = createdMsg + TextFormatter.formatDate(createdOn);
            }

            // Rebuilt on every bind. Order of entries: cell phone, home phone, then wherecallto.
            // Null and empty values are skipped.
            phoneNumbers = ArrayList()

            // Собираем номера телефонов заказа
            phoneCell?.let {
                if (it.isNotEmpty()) {
                    phoneNumbers?.add(it)
                }
            }

            phoneHome?.let {
                if (it.isNotEmpty()) {
                    phoneNumbers?.add(it)
                }
            }

            whereCallTo?.let {
                if (it.isNotEmpty()) {
                    phoneNumbers?.add(it)
                }
            }

            // Guarantees the list is never empty, so the adapter always has at least one row and
            // the driver_like check below always sees a non-empty list.
            if (phoneNumbers?.size == 0) {
                phoneNumbers?.add(ValtavanApplication.getContext()
                    .getString(R.string.phone_not_specified))
            }

            //Проверяем на дополнительные опции
            val constraints = ArrayList<String>()

            // pref flags read here: "driver_like", "no_payment_complaint" and "urg". Unknown flags
            // are ignored.
            if (jobObject.pref != null) {
                constraints.addAll(jobObject.pref)
            }

            if (constraints.contains("driver_like") && phoneNumbers?.size != 0) {
                driverLike = true
            }
            if (constraints.contains("no_payment_complaint")) {
                complaintLayout?.visibility = View.VISIBLE
            } else {
                complaintLayout?.visibility = View.GONE
            }
            if (constraints.contains("urg")) {
                fireIcon?.visibility = View.VISIBLE
            } else {
                fireIcon?.visibility = View.GONE
            }
            // Only an explicit false shows the call-to-client row. A null value hides it like
            // true.
            if (jobObject.isonline == false) {
                callToClientLayout?.visibility = View.VISIBLE
            } else {
                callToClientLayout?.visibility = View.GONE
            }

            //Добавляем телефоны к списку
            adapter =
                PhoneNumbersAdapter(activity, phoneNumbers, jobObject, driverLike)
            val adapterCount = adapter!!.getCount()
            if (adapterCount != null) {
                // Clears earlier rows so rebinding does not duplicate phone entries. One row is
                // added per entry of phoneNumbers, and no recycled view is passed.
                footerLayout?.removeAllViews()
                for (i in 0 until adapterCount) {
                    footerLayout?.addView(adapter?.getView(i, null, null))
                }
            }

            // Always hidden once an order has been bound.
            clearRipple?.visibility = View.GONE
        }
    }



    private var arguments: Bundle? = null


    private var sessionCookie: String? = null
    private var tokenCookie: String? = null


    private fun showOrderUpdatedDialog() {
        // Only one of these dialogs is shown at a time; a new one is built only when none exists
        // yet or the previous one is no longer showing.
        if (navigatorDialog == null || navigatorDialog?.isShowing == false) {
            val builder = context?.let { AlertDialog.Builder(it) }

            if (builder != null) {
                builder.setTitle(ValtavanApplication.getContext().getString(R.string.attention))
                builder.setCancelable(true)
                builder.setMessage(ValtavanApplication.getContext().getString(R.string.order_updated))
                builder.setPositiveButton(resources.getString(R.string.OK)) { dialogInterface, i -> cancelDialog(dialogInterface, i) }
                navigatorDialog = builder.create()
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
        invalidAddressDialog = context?.let { AlertDialog.Builder(it).create() }
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.transfer_order_notification, null)
        invalidAddressDialog?.setView(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        // Both auto-take flags are cleared before the redirect; taxiOrderId must be a decimal
        // integer string, since toInt throws on anything else.
        okButton.setOnClickListener {
            invalidAddressDialog?.dismiss()
            session.setAutoTakeShow(false)
            session.setAutoTakeStart(false)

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
                    } else {
                        sendOrderRequest()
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

        endpointsDialog = context?.let { AlertDialog.Builder(it).create() }
        endpointsDialog?.setCancelable(true)

        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.endpoints_alert_dialog, null)

        endpointsDialog?.setView(dialogView)

        val backButton = dialogView.findViewById<Button>(R.id.backButton)
        val listView = dialogView.findViewById<ListView>(R.id.listView)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        val titleView = dialogView.findViewById<TextView>(R.id.titleTextView)

        endpointAdapter = EndpointAdapter()

        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onEndpointItemClick(parent, view, position, id) }

        backButton.setOnClickListener { v -> onEndpointsDialogCloseClick(v) }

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

        api = ApiClientProvider.getClient(ServerUrls.baseUrl, session).create(ApiService::class.java)

        // The tapped position is passed as is, with false as the second argument.
        requestOrderAction(position, false)

        order?.taxiorderid
        phoneListAdapter?.isLastPosition(position)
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
        // The two values are joined as "sessionCookie; tokenCookie" into one Cookie header.
        client.addHeader("Cookie", sessionCookie + "; " + tokenCookie)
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


    private var anotherEditText: EditText? = null


    private var driverInfoReceiver: DriverInfoReceiver? = null


    fun showOptionsDialog() {
        val currentOrder = order
        // Order type 3 is passed as the dialog's third flag. With no order loaded the flag is
        // false.
        val isDeliveryOrder: Boolean = currentOrder != null && currentOrder.ordertypeid == 3
        val dialog = DialogHelper.createEvaluateDialog(context, true, isDeliveryOrder)
        val listView: ListView? = dialog.findViewById<ListView>(R.id.checkBoxesListView)
        
        anotherEditText = dialog.findViewById<EditText>(R.id.anotherEditText)
        notesEdit = anotherEditText
        val progressBar: ProgressBar? = dialog.findViewById(R.id.checkBoxesProgressBar)
        val reestablishLayout: Button? = dialog.findViewById<Button>(R.id.reestablishLayout)
        val addToBlackListSwitch: Switch? = dialog.findViewById<Switch>(R.id.addToBlackListSwitch)
        reestablishLayout?.let {
            it.setOnClickListener { view -> onRemarkConfirmClick(addToBlackListSwitch, dialog, view) }
        }
        val view = dialog.findViewById<LinearLayout>(R.id.close)
        if (view != null) {
            view.setOnClickListener(View.OnClickListener { view ->
                dismissIfShowing(dialog, view)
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
                feedService = binder.getServerInstance()
                try {
                    val localFeedService = feedService
                    localFeedService?.setFeedEnabled(false, false)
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


    fun resetRoute() {
        routeRequest = GHRequest()
        // Turn-by-turn instructions are switched off, so routing returns only the path.
        routeRequest?.hints?.put("instructions", "false")
        routeResponse = GHResponse()
        routePath = PathWrapper()
    }

    fun refreshOrder() {
        order?.let {
            // The notification helper is reset before each display, so the order is shown from a
            // cleared state. With no order, nothing happens.
            notificationHelper.reset()
            notificationHelper.showOrder(it)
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
            onCloseDialogClick(view)
        })
        val cancel = view.findViewById<AppCompatButton>(R.id.cancel)
        cancel.setOnClickListener(View.OnClickListener { view ->
            onCancelOrderClick(view)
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
                    LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver)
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
                    LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver)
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

        // The progress dialog is dismissed and the reference dropped on pause. A later screen must
        // create a new one.
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
        session.setIsActiveDriverInfoOrderSecondFragment(false)
    }




    private var actTimeText: TextView? = null
    private var quanetroButtonsLayout: LinearLayout? = null
    private var likeDislikeRipple: RippleView? = null
    private var disLikeLayout: LinearLayout? = null


    private var moneyLayout: LinearLayout? = null
    private var soberLayout: LinearLayout? = null


    private var perHourSecondTextView: TextView? = null

    private  var newMarkupText: TextView? = null
    private  var closeStopAuto: TextView? = null
    private var thirdButtonText: TextView? = null


    private  var confirm = false


    private var map_list_index = 0;

    private var orderNote: String? = null

    private var auth: CompanionOrderApi.ApiSession? = null

    /**
     * Assigned only from a wp string longer than one character; until then reading it throws
     * UninitializedPropertyAccessException.
     */


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When this check fails nothing below runs, so the lateinit session and toolbar stay unset
        // and any member that reads them will throw.
        if (!isAdded) return
        session = PreferenceStore(context)
        // The dark-theme preference is read again below to choose drawables, so the two checks
        // must stay on the same flag.
        if (session.isDarkTheme()) {
            context?.setTheme(R.style.nLiveoDrawer_Dark)
        } else {
            context?.setTheme(R.style.nLiveoDrawer)
        }


        val homeIcon = resources.getDrawable(R.drawable.back_icon)
        // SRC_ATOP paints only the icon's opaque pixels white, keeping its outline on the toolbar.
        homeIcon.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        toolbar = view.findViewById(R.id.toolbar_driver2)
        toolbar.setNavigationIcon(homeIcon)
        toolbar.setTitle(resources.getString(R.string.driver_detail))
        toolbar.setTitleTextColor(Color.WHITE)

        toolbar.inflateMenu(R.menu.payment_complainment_menu)

        menu = toolbar.getMenu()
        setupToolbarMenu()

        toolbar.setNavigationOnClickListener{ sendAcceptBroadcast(it) }


        arguments = super.getArguments()
        if (arguments != null) {
            // A malformed "feedOrder" string is reported together with its raw text and "statusId"
            // instead of being rethrown. order then stays null and the null check below handles
            // it, the same as when the key is absent.
            try {
                order = gson.fromJson(
                    arguments!!.getString("feedOrder"),
                    FeedOrderModel::class.java
                )
            } catch (e: Exception) {
                ErrorReporter.reportError(
                    e,
                    arguments!!.getString("feedOrder"),
                    arguments!!.getString("statusId")
                );
            }
            // Only the exact value "update" opens the updated-order dialog; an absent or different
            // value does nothing.
            if (arguments!!.getString("alert") != null && arguments!!.getString("alert") == "update") {
                showOrderUpdatedDialog()
            }
            // The flag defaults to false, so the order is refreshed only when the caller sets it
            // explicitly.
            if (arguments!!.getBoolean("createNotification", false)) {
                refreshOrder()
            }
        }
        // Without a parsed order there is nothing to show, so the feed is reloaded and the
        // quanetro finish path runs. All view lookups and listeners after this point are skipped,
        // which leaves every view field null.
        if (order == null) {
            FeedHelper.loadFeedOrdersDefault()
            openFinishQuanetro()
            return
        }

        // endpoints is lateinit and is set only when wp has more than one character, so a null,
        // empty or one-character wp leaves it unset and any later read throws. Two characters is
        // the shortest JSON array, "[]", which gives an empty list.
        if (order!!.wp != null) {
            if (order!!.wp!!.length > 1) {
                endpoints = gson.fromJson<List<FeedOrderModel.Endpoint>>(
                    order!!.wp,
                    object : TypeToken<List<FeedOrderModel.Endpoint>>() {}.type
                )
            }
        }

        sessionCookie = session.getSessionId()
        tokenCookie = session.getAtForm()
        userAgent = session.getUserAgent()

        // Surrounding whitespace is stripped from the stored token and cookie; null values stay
        // null.
        if (sessionCookie != null) {
            sessionCookie = sessionCookie?.trim()
        }
        if (tokenCookie != null) {
            tokenCookie = tokenCookie?.trim()
        }

        initGraphHopper()
        resetRoute()

        /* TEXT VIEWS */
        fromText = view.findViewById(R.id.fromTextView)
        toText = view.findViewById(R.id.toTextView)

        clientNameText = view.findViewById(R.id.clientNameTextView)

        priceText = view.findViewById(R.id.priceTextView)
        luggageText = view.findViewById(R.id.luggageTextView)
        transferText = view.findViewById(R.id.transferTextView)
        acceptedAtText = view.findViewById(R.id.registrationTextView)

        auctionPriceText = view.findViewById(R.id.auctionPriceTextView)
        auctionText = view.findViewById(R.id.auctionTextView)

        regTimeText = view.findViewById(R.id.regTime);
        actTimeText = view.findViewById(R.id.actTime);

        bonusOrderText = view.findViewById(R.id.bonusOrder)
        markupText = view.findViewById(R.id.markup)
        markup2Text = view.findViewById(R.id.markup2)
        meetingTimeText = view.findViewById(R.id.meetingTime)
        dispatchText = view.findViewById(R.id.dispetchTextView)
        phoneDriverNumberText = view.findViewById(R.id.phoneDriverNumberTextView)
        autoClassText = view.findViewById(R.id.autoClassText)
        autoPaymentLayout = view.findViewById(R.id.autoPaymentLayout)
        corpOrderView = view.findViewById(R.id.corpOrderView)
        createdOnText = view.findViewById(R.id.created_on)


        footerLayout = view.findViewById(R.id.phoneNumbersLayout)
        destLayout = view.findViewById(R.id.destLayout)
        passengerLayout = view.findViewById(R.id.passengerLayout)
        moneyLayout = view.findViewById(R.id.moneyLayout)
        meetingLayout = view.findViewById(R.id.meetingTimeLayout)
        autoClassLayout = view.findViewById(R.id.autoClassLayout)

        passengerCountText = view.findViewById(R.id.passenger_count)
        stockText = view.findViewById(R.id.stockTextView)

        driverPhoneLayout = view.findViewById(R.id.driverPhoneLayout)
        descriptionLayout = view.findViewById(R.id.descriptionLayout)
        regularClientLayout = view.findViewById(R.id.regularClientLayout)
        complaintLayout = view.findViewById(R.id.complaintlayout)
        callToClientLayout = view.findViewById(R.id.callToClientLayout)
        soberLayout = view.findViewById(R.id.soberLayout)
        stockLayout = view.findViewById(R.id.stockLayout)
        markupLayout = view.findViewById(R.id.markupLayout)
        fromLayout = view.findViewById(R.id.fromLayout)

        intermediatePoints1Layout = view.findViewById(R.id.intermediatePointsCL)
        intermediate1Text = view.findViewById(R.id.intermediate1TextView)
        intermediate2Text = view.findViewById(R.id.intermediate2TextView)
        intermediate3Text = view.findViewById(R.id.intermediate3TextView)

        intermediatePoints2Layout = view.findViewById(R.id.intermediatePoints2CL)
        container = view.findViewById(R.id.intermediatePoints3CL)
        descText = view.findViewById(R.id.descripTextView)
        perHourSecondTextView = view.findViewById(R.id.isPerHourSecond)
        clientDeclineButton = view.findViewById(R.id.clientDeclineButton)
        clientDontRespondButton = view.findViewById(R.id.clientDontRespondButton)

        auctionRipple = view.findViewById(R.id.transferOrderButton)
        secondButton = view.findViewById(R.id.secondButton)
        thirdButton = view.findViewById(R.id.thirdButton)
        tariffButton = view.findViewById(R.id.tariffButton)
        fab = view.findViewById(R.id.onMapImageView)
        cancelRipple = view.findViewById(R.id.invalid_address)

        hourlyText = view.findViewById(R.id.txtIntercityMode2)
        likeDislikeLayout = view.findViewById(R.id.likeDislikeLayout)
        likeDislikeRipple = view.findViewById(R.id.likeDislikeRippleView)
        likeLayout = view.findViewById(R.id.likeLayout)
        disLikeLayout = view.findViewById(R.id.disLikeLayout)

        likeButton = view.findViewById(R.id.likeButton)
        dislikeButton = view.findViewById(R.id.dislikeButton)
        likeIcon = view.findViewById(R.id.likeIcon)
        dislikeIcon = view.findViewById(R.id.disLikeIcon)
        quanetroButtonsCard = view.findViewById(R.id.quanetroButtonsCardView)
        quanetroDoneButtonCard = view.findViewById(R.id.quanetroDoneButtonCardView)
        nightModeText = view.findViewById(R.id.txtNightMode)
        quanetroButtonsLayout = view.findViewById(R.id.quanetroButtonsLayout)

        regImage=view.findViewById(R.id.regImage)
        actImage=view.findViewById(R.id.actImage)
        classIcon=view.findViewById(R.id.classIcon)
        cardInfoLayout=view.findViewById(R.id.cardInfoLayout)
        kaspiGoldLayout=view.findViewById(R.id.kaspiPayLayout)
        cashlessIcon=view.findViewById(R.id.corpClientImg)
        deliveryLayout=view.findViewById(R.id.delLayout)

        newMarkupText=view.findViewById(R.id.newMarkupText)
        closeStopAuto=view.findViewById(R.id.closeStopAuto)
        thirdButtonText=view.findViewById(R.id.thirdButtonText)
        amountValueText=view.findViewById(R.id.amountValueTextView)
        fireIcon=view.findViewById(R.id.fireIcon)


        secondButton?.setOnClickListener(this)
        thirdButton?.setOnClickListener(this)
        clientDeclineButton?.setOnClickListener(this)
        clientDontRespondButton?.setOnClickListener(this)
        auctionRipple?.setOnClickListener(this)
        tariffButton?.setOnClickListener(this)
        likeButton?.setOnClickListener(this)
        dislikeButton?.setOnClickListener(this)
        bonusOrderText?.setOnClickListener(this)
        bonusOrderText?.setOnClickListener(this)
        cardInfoLayout?.setOnClickListener(this)
        stockLayout?.setOnClickListener(this)
        closeStopAuto?.setOnClickListener(this)
        fireIcon?.setOnClickListener(this)

        // The visibility of closeStopAuto and the third-button label are chosen from the same
        // autotake flag, so both branches must change together.
        if(session.isAutoTakeStart() == true){
            closeStopAuto?.visibility = View.VISIBLE
            thirdButtonText?.setText(R.string.order_completed_auto)

        }else{
            closeStopAuto?.visibility = View.GONE
            thirdButtonText?.setText(R.string.order_is_fulfilled)
        }


        dislikeIcon?.setColorFilter(ResourcesCompat.getColor(resources,R.color.red_light,null))
        applyCardPadding(quanetroButtonsCard)
        // The same stored dark-theme flag chose the theme above, so the drawables picked here
        // match it.
        if (session.isDarkTheme()) {
            likeLayout?.setBackground(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.rectangle_button_like_full_baby_pink,
                    null
                )
            )

            disLikeLayout?.setBackground(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.rectangle_button_remark_full_pink,
                    null
                )
            )

            regImage?.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.gray_dark_watch,null))
        } else {
            likeLayout?.setBackground(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.rectangle_button_like_stroke_orange,
                    null
                )
            )
            disLikeLayout?.setBackground(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.rectangle_button_remark_store_red,
                    null
                )
            )
            regImage?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.gray_watch,null));
        }

        fab?.setOnClickListener { onRouteClick(it) }
        cancelRipple?.setOnClickListener { onRefreshClick(it) }
        // A single listener serves both the registration time and its icon, so tapping either has
        // the same effect.
        val listener = View.OnClickListener { showOrderDetails(it) }

        if(order!=null) {
            try {
                var parts =
                    order!!.createdon.split(" ").toTypedArray()
                // The time part follows the date, separated by a space
                if (parts.size > 1) {
                    regTimeText?.text = parts[1]
                }

                regTimeText?.setOnClickListener(listener);
                regImage?.setOnClickListener(listener);

            } catch (e: java.lang.Exception) {
                Log.e("DRIVER", "Registration get time")
            }
        }


        // A fresh ApiSession is made on every view creation and passed to the client that
        // is kept in retrofit.
        auth= CompanionOrderApi.ApiSession()
        retrofit = ApiClientProvider.getClient(
            ServerUrls.baseUrl,
            auth)

        api=retrofit.create(ApiService::class.java)

        if(api!=null){
            // taxiorderid is read through a safe call, so the request goes out with null if order
            // were null.
            val call=api?.getActualizationTime(order?.taxiorderid)

            call?.enqueue(object : ResultCallback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Only an HTTP 200 with a non-empty body updates anything. Other statuses and
                    // empty bodies leave the act-time label and its listeners untouched.
                    if(response.code()==200){
                        var parts: Array<String>? = null
                        if(response.body()!=null && response.body()!!.isNotEmpty()){
                            try {
                                parts =
                                    response.body()?.split(" ")?.toTypedArray()
                            } catch (e: java.lang.Exception) {
                                Log.e("DRIVER", "Actulization get time")
                            }
                            // The body is read the same way as createdon, with the second
                            // space-separated piece shown. A body without a space still gets the
                            // click listeners but keeps the label text.
                            if (parts != null && parts.size > 1) {
                                actTimeText?.text = parts[1]
                            }
                            // The act-time dialog is attached only once a non-empty body has
                            // arrived, so before that, tapping the label or icon does nothing.
                            val listener1 = View.OnClickListener { showActTimeDialog(this@DriverInfoFragment, it, response.body()) }
                            actTimeText?.setOnClickListener(listener1)
                            actImage?.setOnClickListener(listener1)

                        }

                    }
                }
            })

        }
        phoneDriverNumberText?.setOnClickListener(this)
        bindOrder()
        // rootView is the top of the whole hierarchy this layout belongs to, not
        // footerLayout itself.
        phoneNumbersRoot = footerLayout?.rootView
    }

    private fun showActTimeDialog(fragment: DriverInfoFragment, view: View, actTime: String?) {
        val title = fragment.getString(R.string.close);
        // The message puts the act-time label and the fetched actualization time on separate
        // lines.
        val message =
            fragment.getString(R.string.act_time) + '\n' + actTime
        DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, title, message, null, fragment.context)
    }



    private var activeDialog: AlertDialog? = null
    /**
     * Held as a string and parsed with toInt() where an order id number is needed, so it must hold
     * digits or toInt() throws.
     */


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
                    putExtra("url", apiConfig.bonusInfoUrl)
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
                api?.setAutoTake("off")?.enqueue(ApiClientProvider.EmptyCallback())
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
                rateOrder(taxiOrderId?.toInt(), 1, null, HashMap(), false)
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
            api?.sendFailureState(OrderSyncManager.buildOrderParams(state, isAccepted))
                ?.enqueue(DeleteFailureCallback(sqlStore, queuedState, this, state))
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

        phoneListAdapter = StringListAdapter()
        listView.setOnItemClickListener { parent, view, position, id ->
            onEndpointSelected(parent, view, position, id)
        }
        backButton.setOnClickListener { dismissEndpointDialog(it) }
        // Items come from phoneNumbers at once, so the progress bar is hidden straight away.
        phoneListAdapter?.setItems(phoneNumbers)
        listView.adapter = phoneListAdapter
        progressBar.visibility = View.GONE

        alertDialog?.show()
    }

    fun resetSessionFlags() {
        session.setLastSelectedTariffIndex(0)
        session.setDriverAcceptedOrdersPrice(null)
        // The auto-take panel is shown again only when auto-take was started.
        if (session.isAutoTakeStart() == true) {
            session.setAutoTakeShow(true)
        }
    }

    private fun dismissIfShowing(dialog: AlertDialog, action: View) {
        // cancel() is called only on a dialog that is currently showing.
        if (dialog.isShowing) dialog.cancel()
    }

    private fun redirectOrder(orderId: Int) {
        ApiClient.sendFeedTransferOrder(
            context,
            true,
            getString(R.string.redirect_order),
            getString(R.string.please_wait),
            orderId,
            object : TextHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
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
                                openFinishQuanetro()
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
                            } ?: return openFinishQuanetro()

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
                            openFinishQuanetro()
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
        )?.enqueue(LogCallback())
    }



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
            context,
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
                    responseString: String?,
                    throwable: Throwable
                ) {
                    // An empty error body gets the generic try-later text instead of an empty
                    // toast.
                    val message = if (responseString.isNullOrEmpty()) {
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
                                PendingOrderListToken().type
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
                                resources.getString(R.string.no),
                                resources.getString(R.string.yes),
                                txt,
                                DialogHelper.ActionCallback {
                                    // Repeat the request once the free minute has been confirmed
                                    orderUpdated = true
                                    fetchOrders(callCheckId, respType, false)
                                },
                                DialogHelper.ActionCallback { },
                                context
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
            RecordResponseHandler(progressBar, emptyLayout, this, adapter, listView)
        )
    }

    private fun requestOrderAction(callCheckId: Int, errorType: Boolean) {
        val apiService = api
        // With no ApiService set, nothing is sent and no feedback is shown.
        if (apiService != null) {
            val apiCall = apiService.sendOrderItem(
                order?.taxiorderid,
                phoneListAdapter?.getItem(callCheckId),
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
    fun rateOrder(orderId: Int?, score: Int?, comment: String?, items: Map<String, String>?, isGood: Boolean) {
        val apiService = api
        if (apiService != null) {
            val apiCall = apiService.sendRating(orderId, score, comment, items, isGood)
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
                                val dialog = DialogHelper.standartAlert(context, text)
                                dialog.show()
                                // The order id is stored as the last marked order only when it is
                                // known, so a null id keeps the previous value.
                                if (orderId != null) {
                                    session.setLastMarkOrder(orderId)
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


    fun setScoreItemsAdapter(scoreItemsAdapter: ScoreItemsAdapter?) {
        this.scoreItemsAdapter = scoreItemsAdapter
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

    fun getScoreItemsAdapter(): ScoreItemsAdapter? {
        return this.scoreItemsAdapter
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




    // State

    /**
     * Returns 0 when there is no order, no stored position, a position of exactly 0.0, no order
     * coordinates, or a fix whose accuracy locationFilter rejects, so 0 also means "unknown".
     */
    private fun calculateDistanceMeters(): Int {
        val order = order ?: return 0
        val sessionLat = session.latitude ?: return 0
        val sessionLng = session.longitude ?: return 0
        if (sessionLat == 0.0 || sessionLng == 0.0) return 0
        val orderLat = order.lat ?: return 0
        val orderLng = order.lng ?: return 0
        if (!locationFilter.isWithin100m(session.lastLocationAccuracy)) return 0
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
        api?.getScoreItems(taxiOrderId)?.enqueue(ScoreItemsCallback(listView, progressBar, this@DriverInfoFragment))
    }

    private fun initGraphHopper() {
        try {
            // The flag is cleared first so that a missing city folder leaves offline routing off.
            mapsDownloaded = false
            // Maps are looked up per city under filesDir, for example "gh-5/maps" for city 5.
            val cityFolder = "/gh-${session.cityId}/maps"
            val city = ValtavanApplication.getContext().filesDir
            if (File(city, cityFolder).exists()) {
                mapsDownloaded = true
                graphHopper = GraphHopperHolder.load(session.cityId)
            }
        } catch (e: Exception) {
            // Offline routing simply stays unavailable
        }
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_phone_order -> {
                showPhonesDialog()
                true
            }
            R.id.payCompMenu -> {
                DialogHelper.showNotPaidDialog(order?.taxiorderid, context)
                true
            }
            else -> super.onOptionsItemSelected(item)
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
        showEndpointsDialog()
    }

    private fun onRefreshClick(view: View) {
        showInvalidAddressDialog()
    }

    private fun showOrderDetails(view: View) {
        DialogHelper.showSimpleAlert(
            R.layout.standart_alert_dialog,
            getString(R.string.close),
            getString(R.string.reg_time) + '\n' + order?.createdon,
            null,
            context
        )
    }

    private fun onCloseDialogClick(view: View) {
        invalidAddressDialog?.dismiss()
    }

    private fun onCancelOrderClick(view: View) {
        // Sends code 2 with false. The decline dialog sends 0 and the no-answer dialog sends 1
        // with true.
        order?.taxiorderid?.let { fetchOrders(it.toInt(), 2, false) }
        resetSessionFlags()
    }

    /**
     * invalidAddressDialog is shared by several dialogs. Each call replaces it, so the close handlers act
     * only on the latest one.
     */
    private fun showDeclineDialog() {
        invalidAddressDialog = context?.let { AlertDialog.Builder(it).create() }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.client_decline_notification, null)
        invalidAddressDialog?.setView(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        okButton.setOnClickListener {
            session.setAutoTakeShow(false)
            session.setAutoTakeStart(false)
            invalidAddressDialog?.dismiss()
            // Here flags are reset before the request. The no-answer dialog resets them after it.
            resetSessionFlags()
            order?.taxiorderid?.let { fetchOrders(it.toInt(), 0, false) }
        }

        cancelButton.setOnClickListener {
            invalidAddressDialog?.dismiss()
        }

        // Showing can throw once the host window is gone. The failure is reported instead of
        // crashing the screen.
        try {
            invalidAddressDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    private fun showDidntAnswerDialog() {
        invalidAddressDialog = context?.let { AlertDialog.Builder(it).create() }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.client_didnt_answer_notification, null)
        invalidAddressDialog?.setView(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        okButton.setOnClickListener {
            session.setAutoTakeShow(false)
            session.setAutoTakeStart(false)
            invalidAddressDialog?.dismiss()
            order?.taxiorderid?.let { fetchOrders(it.toInt(), 1, true) }
            resetSessionFlags()
        }

        cancelButton.setOnClickListener {
            invalidAddressDialog?.dismiss()
        }

        try {
            invalidAddressDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    private fun onRetryClick(type: Int, view: View) {
        requestOrderAction(type, true)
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
                val onComplete = DialogHelper.StringCallback { sendCancelRequest(adapter.getSelectedRecord()!!.recordKey, it)
                    resetSessionFlags()}
                DialogHelper.showInputDialogWithCancel(
                    R.layout.required_error_details,
                    getString(R.string.send),
                    getString(R.string.cancel),
                    "",
                    onComplete, context
                )
            } else {
                // Records that need no message are sent with an empty string.
                sendCancelRequest(selected.recordKey, "")
                resetSessionFlags()
            }
        }
    }

    private fun onDismissClick(view: View) {
        activeDialog?.dismiss()
    }

    private fun onCloseErrorClick(view: View) {
        activeDialog?.dismiss()
    }

    private fun onCloseClick(view: View) {
        invalidAddressDialog?.dismiss()
    }

    private fun showTariffDialog() {
        // Nothing is shown without a context.
        val dialog = context?.let { AlertDialog.Builder(it).create() } ?: return
        dialog.setCancelable(true)

        val rootView = LayoutInflater.from(context).inflate(R.layout.tariff_layout, null)
        dialog.setView(rootView)

        val textView = rootView.findViewById<TextView>(R.id.text)
        textView.setText(Html.fromHtml(order?.rate?.details))

        val okTextView = rootView.findViewById<TextView>(R.id.okTextView)
        okTextView.setOnClickListener {
            // Dismissing is guarded so a repeat tap after closing does nothing.
            if (dialog.isShowing) dialog.dismiss()
        }

        dialog.show()
    }

    private fun showOrderDoneDialog() {
        invalidAddressDialog = context?.let { AlertDialog.Builder(it).create() }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.order_done_notification, null)
        invalidAddressDialog?.setView(dialogView)

        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)

        okButton.setOnClickListener {
            invalidAddressDialog?.dismiss()
            resetSessionFlags()
            // Flags are reset before the order state is restored.
            restoreFailedOrderState(false, false)
        }

        cancelButton.setOnClickListener { dismissNotificationDialog(it) }

        try {
            invalidAddressDialog?.show()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    // Positive button of the order-updated dialog: it only closes the dialog.
    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    // The fire-icon hint needs no action when it is closed.
    private fun emptyAction() {
    }

    /**
     * Re-reads the route points of the current order, the same way onViewCreated does, after the
     * order was replaced or rated.
     */
    private fun reloadOrderState() {
        val wp = order?.wp ?: return
        if (wp.length > 1) {
            endpoints = gson.fromJson<List<FeedOrderModel.Endpoint>>(
                wp,
                object : TypeToken<List<FeedOrderModel.Endpoint>>() {}.type
            )
        }
    }
}
