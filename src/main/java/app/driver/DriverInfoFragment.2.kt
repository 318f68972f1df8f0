package app.driver

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import api.ApiService
import app.common.ErrorReporter
import app.common.ServerUrls
import app.common.Session
import app.common.SqlStore
import app.common.ToastUtils
import retrofit2.Retrofit
import app.device.ApiClient
import app.sydazo.QuanetroEventViewModel
import app.tracking.LocationFilter
import app.tracking.QuanetroSchemaConfig
import app.ui.EndpointAdapter
import app.ui.StringListAdapter
import com.andexert.library.RippleView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.graphhopper.GHRequest
import com.graphhopper.GHResponse
import com.graphhopper.GraphHopper
import com.graphhopper.PathWrapper
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.companions.CompanionOrderApi
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.services.DriverFeedService
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.CorpOrderView
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.NotificationHelper
import kz.valtavan.aparupassenger.utils.SnackbarHelper

/**
 * Screen with the details of one driver order. Handles its own clicks and the checked state of the
 * score items list.
 */
class DriverInfoFragment : Fragment(),
    View.OnClickListener,
    ScoreItemsAdapter.OnScoreItemCheckedListener {

    companion object

    private var apiConfig = ServerUrls()
    lateinit var profile: Retrofit
    private var orderId: Int = 0
    private var mapsDownloaded = false

    private var feedOrderIds: ArrayList<String>? = null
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

    private var endpointListener: StringListAdapter? = null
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
    private var deleteLayout: LinearLayout? = null
    private var phoneCell: String? = null
    private var phoneHome: String? = null
    private var phoneDriverNumberText: TextView? = null
    private var driverPhoneLayout: LinearLayout? = null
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
    private var statusText: String? = null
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
    private var toolbar: Toolbar? = null
    private var userAgent: String = ""

    private var quanetroButtonsCard: CardView? = null
    private var quanetroDoneButtonCard: CardView? = null
    private var titleView: TextView? = null

    private var driverPhone = ""
    private var footerLayout2: LinearLayout? = null

    private lateinit var session: Session
    private var gson: Gson = GsonBuilder().f().create()
    private var orderTypeCode: Int? = null
    private var taxiCallListener: ScoreItemsAdapter? = null
    private var companionListener: CompanionOrderApi.Listener? = null
    private var orderActions: DriverOrderActions? = null
    private var orderStatusReceiver: OrderStatusReceiver? = null
    private var snackbarReceiver: BroadcastReceiver? = null
    private var routeChecker = LocationFilter()
    private val database = SqlStore(ValtavanApplication.getContext(), QuanetroSchemaConfig())
    private val viewModel by activityViewModels<QuanetroEventViewModel>()
    private var driverFeedConnection: ServiceConnection? = null
    private var feedService: DriverFeedService? = null
    private val orderRepository: NotificationHelper = NotificationHelper.getInstance()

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
        selectEndpoint(item as FeedOrderModel.Endpoint)
    }

    private fun onEndpointsDialogCloseClick(view: View?) {
        if (endpointsDialog?.isShowing == true) {
            endpointsDialog?.dismiss()
        }
    }

    // Validates the chosen remarks and notes, then sends them for the current order
    private fun onRemarkConfirmClick(remarkSwitch: Switch?, dialog: AlertDialog, view: View?) {
        // Without the adapter nothing is checked or sent, and the dialog stays open.
        val adapter = taxiCallListener ?: return
        // Rejects the form when no remark is checked and the switch is off. A null list from
        // checkedItems() does not count as empty here.
        if (adapter.checkedItems()?.size == 0 && remarkSwitch != null && !remarkSwitch.isChecked) {
            ToastUtils.showToast(getString(R.string.empty_remark))
            return
        }
        // Choosing "Другое" requires the notes field to have text.
        if (taxiCallListener?.checkedItems()?.contains("Другое") == true) {
            if ((notesEdit?.text).toString().length == 0) {
                ToastUtils.showToast(getString(R.string.empty_notes))
                return
            }
        }
        // With no order id nothing is sent and the dialog stays open.
        if (taxiOrderId == "" || taxiOrderId == null) {
            return
        }
        // Null when checkedItems() returns null, and submitRemark then gets null remarks.
        val remarks = taxiCallListener?.checkedItems()?.let { buildRemarksMap(it) }
        // The remark is sent only when a switch exists. Without one, the dialog just closes.
        if (remarkSwitch != null) {
            val checked = remarkSwitch.isChecked
            // taxiOrderId must be numeric, otherwise toInt() throws before anything is sent.
            submitRemark(taxiOrderId?.toInt(), -1, (notesEdit?.text).toString(), remarks, checked)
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

        // Nothing is sent when K() returns null.
        val activity = K()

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

                                    if (w0()) openFinishQuanetro()
                                } else if (responseModel.code == "ERROR_CI_CONFIRM") {
                                    val s1 = getString(R.string.no)
                                    val s2 = getString(R.string.yes)
                                    val text = responseModel.text
                                    // Keeps the fragment reference, because inside the handler
                                    // object `this` means the handler.
                                    val b2 = this@DriverInfoFragment
                                    DialogHelper.showLinkifiedAlert(R.layout.twobutton_alert_dialog,
                                        s1,
                                        s2,
                                        text,
                                        { retryOrderUpdate(b2, orderId) }, activity)

                                } else {
                                    ToastUtils.showToast(responseModel.text)

                                    // The server does not know the order, so it is dropped locally
                                    // too and the finish screen opens regardless of w0().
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
                        responseString: String,
                        throwable: Throwable
                    ) {
                        // The toast depends on w0(), but the server is always switched. The
                        // request is not retried here.
                        if (w0()) ToastUtils.showToast(getString(R.string.error_try_later))
                        ServerUrls.switchServer()
                    }

                    private fun retryOrderUpdate(
                        b: DriverInfoFragment,
                        orderId: Int
                    ) {

                        // The retry runs without the loading indicator.
                        b.cancelOrder(orderId, false)
                    }
                },
                showLoading
            )
        }
    }
}
