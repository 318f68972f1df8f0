/*
 * Shows a driver one minibus route and lets them act on it: start and end points, departure time,
 * seat counts and passenger orders, with actions to depart, complete or delete the route, change
 * seats, set a collection point and handle single orders. Data arrives as DetailsViewModel events,
 * either after loadRouteDriver and suggestRoute or from a local broadcast whose JSON
 * MessageReceiver turns into a Success event. onStateChanged sends each event to a binding or
 * dialog method. bindRoute picks the screen mode from a status string and builds a MinibusAdapter
 * whose row callbacks come back to onClientAction and callPhone. Leaving the screen goes through
 * postOperation on the activity-scoped DriverSharedViewModel, and address choices come back
 * through onActivityResult with request codes 500 and 501, which reopen the collection-point
 * dialog.
 */
package app.dates

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import app.common.MapNavigator
import app.common.PicassoProvider
import app.common.PreferenceStore
import app.common.ServerUrls
import app.common.ToastUtils
import app.device.ClipboardUtils
import app.device.ImageUtils
import app.device.MetricaEvents
import app.device.ResultCodes
import app.minibus.DetailsViewModel
import app.minibus.DriverSharedViewModel
import app.ui.EndpointAdapter

import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.driver.minibus.DriverMinibusActivity
import kz.valtavan.aparupassenger.model.FeedModelKt
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.FeedRouteModel
import kz.valtavan.aparupassenger.passenger.calltaxi.AddressListActivity
import kz.valtavan.aparupassenger.passenger.calltaxi.AddressMapActivity
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.WebViewActivity

/**
 * Two view models work together here: routeViewModel is shared through the activity and only
 * receives operations, while minibusDetailModel belongs to this fragment and holds the route, the
 * status, the seat count and the chosen meeting place that the dialogs read and write.
 */
class MinibusDetailFragment : Fragment() {

    private lateinit var toolbar: Toolbar

    private lateinit var fromValueMD: TextView
    private lateinit var toValueMD: TextView

    private lateinit var departureValueMD: TextView

    private lateinit var totalSeatsValueMD: TextView
    /**
     * Seat-count control. A click opens showSeatsPicker, and bindRoute hides it for history
     * routes.
     */
    private lateinit var totalSeatsButtonMD: TextView

    private lateinit var alreadyTakenValueMD: TextView

    /**
     * Label and click action are set per status in bindRoute: confirmLeaving for new and formed
     * routes, confirmFlightCompleted for routes on the way.
     */
    private lateinit var flightButtonMD: Button
    private lateinit var transferFlightButton: Button
    private lateinit var deleteButtonMD: Button

    private lateinit var listViewMD: RecyclerView

    /**
     * Created in onCreateView before anything reads it, because applyKeepScreenOn reads its
     * wake-lock and driver flags and is first called right after.
     */
    private lateinit var session: PreferenceStore

    /**
     * activityViewModels returns the same instance to every fragment of the hosting activity. Back
     * navigation, route deletion and SharedViewModelUpdate events all hand their operation to it
     * through postOperation.
     */
    val routeViewModel: DriverSharedViewModel by activityViewModels()


    // manage seat count
    private var seatsAutoApplied: Boolean = false

    private lateinit var takeParcelsCheckBoxDetails: SwitchCompat

    /**
     * Built from this fragment's own viewModelStore, so it lives as long as the fragment and is
     * not shared with the activity. NewInstanceFactory needs DetailsViewModel to have a
     * no-argument constructor.
     */
    val minibusDetailModel: DetailsViewModel by lazy {
        ViewModelProvider(this@MinibusDetailFragment.viewModelStore, ViewModelProvider.NewInstanceFactory()).get(DetailsViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated and unregistered from LocalBroadcastManager in onDestroyView, so
     * registration follows the view's lifetime.
     */
    private lateinit var messageReceiver: MessageReceiver

    /**
     * Nullable so that onDestroyView unregisters only a receiver that registerMessageReceiver
     * actually registered. It is cleared after unregistering.
     */
    private var snackbarReceiver: BroadcastReceiver? = null

    /**
     * One slot shared by the collection-point dialog and the payment alert. Each of them dismisses
     * the previous occupant before replacing it, and setSeatsText closes whatever is held here.
     */
    private var dialog: AlertDialog? = null

    /**
     * Runs on the main dispatcher and is cancelled in onDestroy.
     */
    private var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must come before applyKeepScreenOn on the next line, which reads the lateinit session.
        session = PreferenceStore(requireContext())

        applyKeepScreenOn()

        return inflater.inflate(R.layout.minibus_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the same window flag again. Adding a flag that is already set has no further
        // effect.
        applyKeepScreenOn()

        val args = arguments
        if (args != null) {
            // Loads the route from the fragment arguments before the views are looked up. LiveData
            // keeps its latest value and delivers it once the view lifecycle is started, so an
            // event set here still reaches onStateChanged after the observer below is registered.
            minibusDetailModel.loadRouteDriver(args)
        }

        fromValueMD = view.findViewById<View>(R.id.fromValueMD) as TextView
        toValueMD = view.findViewById<View>(R.id.toValueMD) as TextView

        departureValueMD = view.findViewById<View>(R.id.departureValueMD) as TextView

        totalSeatsValueMD = view.findViewById<View>(R.id.totalSeatsValueMD) as TextView
        alreadyTakenValueMD = view.findViewById<View>(R.id.alreadyTakenValueMD) as TextView

        totalSeatsButtonMD = view.findViewById<View>(R.id.totalSeatsButtonMD) as TextView

        flightButtonMD = view.findViewById<View>(R.id.flightButtonMD) as Button
        deleteButtonMD = view.findViewById<View>(R.id.deleteButtonMD) as Button

        listViewMD = view.findViewById<View>(R.id.listViewMD) as RecyclerView
        transferFlightButton = view.findViewById<View>(R.id.transferFlightButton) as Button
        toolbar = view.findViewById<View>(R.id.toolbar_minibus_detail) as Toolbar

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // events never touch views from a destroyed layout.
        minibusDetailModel.eventsLiveData.observe(viewLifecycleOwner, ::onStateChanged)

        registerMessageReceiver(view)

        takeParcelsCheckBoxDetails = view.findViewById<View>(R.id.takeParcelsCheckBoxDetails) as SwitchCompat

        // The back icon is tinted white with SRC_ATOP so that only its opaque pixels take the
        // colour.
        val backIcon = resources.getDrawable(R.drawable.back_icon)
        backIcon.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.navigationIcon = backIcon
        toolbar.setNavigationOnClickListener {
            // Back navigation posts an operation instead of popping the fragment. Which id is sent
            // depends on the status that bindRoute last stored: minibusId for the
            // formed-with-details status, otherwise the route's own id.
            if(minibusDetailModel.status == "STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS") {
                routeViewModel.postOperation(minibusDetailModel.minibusId, true, "STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS", true)
            } else {
                routeViewModel.postOperation(minibusDetailModel.feedRouteModel.id, true, "STATUS_MINIBUS_DETAILS", true)
            }
        }

        totalSeatsButtonMD.setOnClickListener {
            // showSeatsPicker needs a Context, so nothing happens while the fragment is detached.
            context?.let { ctx ->
                showSeatsPicker(ctx)
            }
        }

        // Reloads the route with the parcel flag. It reads isChecked from the switch instead of
        // the listener arguments, and it sends minibusId, not feedRouteModel.id.
        takeParcelsCheckBoxDetails.setOnCheckedChangeListener { _, _ ->
            context?.let { ctx ->
                minibusDetailModel.fetchRoute(ctx, minibusDetailModel.minibusId, takeParcelsCheckBoxDetails.isChecked)
            }
        }

        // Gets the view model rather than the fragment, so the receiver only sets events and
        // leaves all view work to onStateChanged.
        messageReceiver = MessageReceiver(minibusDetailModel)

        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_DRIVER_MINIBUS")
        context?.let {
            // Local broadcasts stay inside this app and are delivered on the main thread, which
            // the setValue calls in MessageReceiver rely on.
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(messageReceiver, intentFilter)
        }

    }

    /**
     * Only the request code and a non-null data Intent are checked; resultCode is not. Missing
     * coordinate extras become 0.0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            // 501 comes from openAddressMap. The chosen place is only passed to the dialog, which
            // stores it in the model if the address is longer than 2 characters. The seat count is
            // count_seats_auto when the auto-seat dialog was accepted, otherwise seatCount.
            if (requestCode == 501) {
                val latitude = data.getDoubleExtra("latitude", 0.0)
                val longitude = data.getDoubleExtra("longitude", 0.0)
                val address = data.getStringExtra("address")
                if (address != null) {
                    showCollectionPointDialog("", "", address, latitude, longitude,
                        if (seatsAutoApplied) minibusDetailModel.feedRouteModel.count_seats_auto else minibusDetailModel.seatCount)
                }
            } else if (requestCode == 500) {
                val address = data.getStringExtra("address")
                minibusDetailModel.latitude = data.getDoubleExtra("latitude", 0.0)
                minibusDetailModel.longitude = data.getDoubleExtra("longitude", 0.0)
                if (address != null) {
                    minibusDetailModel.meetPlace = address
                    // cityName and text are empty here, so the dialog falls back to its default
                    // prompt and shows the picked address as the point.
                    showCollectionPointDialog("", "", address,
                        minibusDetailModel.latitude, minibusDetailModel.longitude, minibusDetailModel.seatCount)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both conditions must hold: the wake-lock preference and the driver role. The flag is added
     * to the activity's window, so it covers the whole activity and not only this fragment.
     */
    private fun applyKeepScreenOn() {
        if (session.isWakeLock) {
            if (session.isDriver) {
                requireActivity().window
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }


    /**
     * Offers to switch to the automatic seat count. The flag is reset first, so it is true only
     * after Yes: Yes copies count_seats_auto into seatCount, sends it, then sets the flag that
     * onActivityResult reads for request 501. No changes nothing. pointName is not used.
     */
    fun showSeatsAutoDialog(text: String, pointName: String) {
        seatsAutoApplied = false
        val wrapper: Activity? = activity
        if (wrapper != null) {
            val clickActionYes = DialogHelper.ActionCallback {
                minibusDetailModel.seatCount = minibusDetailModel.feedRouteModel.count_seats_auto
                context?.let {
                    minibusDetailModel.routeTaxiChangeSeatCount(it, minibusDetailModel.seatCount)
                }
                seatsAutoApplied = true
            }
            val clickActionNo = DialogHelper.ActionCallback { }
            // text is rendered as HTML, so markup in the event text is shown formatted.
            DialogHelper.showActionDialog(
                R.layout.twobutton_orange_alert_dialog_revers_colors,
                getString(R.string.yes),
                getString(R.string.no),
                Html.fromHtml(text),
                clickActionNo,
                clickActionYes,
                context
            )
        }
    }

    /**
     * Unlike MessageReceiver, this one is registered with the activity's registerReceiver, not
     * LocalBroadcastManager, and only for the "SNACKBAR" action. The activity is needed again to
     * unregister it in onDestroyView.
     */
    fun registerMessageReceiver(view: View) {
        val messageReceiver = DriverMinibusActivity.SnackbarReceiver(view)
        snackbarReceiver = messageReceiver

        val intentFilter = IntentFilter()
        intentFilter.addAction("SNACKBAR")

        activity?.registerReceiver(messageReceiver, intentFilter)
    }

    /**
     * Dispatches one view-model event to the matching UI method. Idle only logs. Success binds the
     * full route with its status. OrdersEmpty switches to delete mode. The remaining events update
     * the seat text, show a toast or a dialog, or forward an operation to the shared view model.
     */
    fun onStateChanged(state: DetailsViewModel.DetailsEvent) {
        when (state) {
            is DetailsViewModel.DetailsEvent.Idle -> {
                Log.v("log_valtavan_driver", "MinibusDetails setState - Loading")
            }
            is DetailsViewModel.DetailsEvent.Success -> {
                bindRoute(state.feedRouteModel, state.status)
            }
            is DetailsViewModel.DetailsEvent.OrdersEmpty -> {
                bindDeleteMode()
            }
            is DetailsViewModel.DetailsEvent.ChangeTotalSeats -> {
                setSeatsText(state.seatCount)
            }
            is DetailsViewModel.DetailsEvent.ToastMessage -> {
                showToast(state.error)
            }
            is DetailsViewModel.DetailsEvent.ShowAlert -> {
                showSeatsAutoDialog(state.text, state.cityName)
            }
            is DetailsViewModel.DetailsEvent.ShowAlertSpecifyDialog -> {
                showCollectionPointDialog(
                    state.cityName,
                    state.text, state.pointName,
                    state.currentLatitude, state.currentLongitude, state.seat_count)
            }
            is DetailsViewModel.DetailsEvent.SharedViewModelUpdate -> {
                sendOperation(state.id, state.isUpdateFeedRoute, state.operation, state.isFinish)
            }
            is DetailsViewModel.DetailsEvent.ShowSuccessDialogOneButton -> {
                showPaymentCompletedAlert(state.text)
            }
        }
    }

    fun showToast(string: String) {
        Toast.makeText(activity, string,
            Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Mode for a route that has no orders: the depart and transfer buttons are hidden and delete
     * is offered. It is reached from OrdersEmpty and from bindRoute with the null-orders status.
     * The taken count is forced to "0" without reading the route.
     */
    fun bindDeleteMode() {
        toolbar.setTitle(R.string.minibus_detail_tool_info)
        flightButtonMD.visibility = View.GONE
        transferFlightButton.visibility = View.GONE
        deleteButtonMD.visibility = View.VISIBLE
        deleteButtonMD.setOnClickListener {
            confirmDeleteRoute()
        }
        totalSeatsButtonMD.visibility = View.VISIBLE
        takeParcelsCheckBoxDetails.visibility = View.VISIBLE
        // Shows "0" because this mode is used only when the route has no orders.
        alreadyTakenValueMD.text = "0"
    }

    fun setSeatsText(text: String) {
        totalSeatsValueMD.text = text

        // Closes whatever dialog is held in the shared slot. The collection-point dialog is not
        // cancelable and its Save button does not dismiss it, so this is how it closes once a
        // ChangeTotalSeats event arrives.
        dialog?.hide()
        dialog?.dismiss()
    }

    /**
     * Binds a route in four steps: it stores it in the model, picks buttons, title and listeners
     * from status, fills the text fields, then gives the orders to a fresh adapter and records
     * status in the model. The visibility defaults at the top apply to every status and are then
     * narrowed per case.
     */
    private fun bindRoute(route: FeedRouteModel, status: String) {
        flightButtonMD.visibility = View.VISIBLE
        transferFlightButton.visibility = View.VISIBLE
        totalSeatsButtonMD.visibility = View.VISIBLE
        minibusDetailModel.feedRouteModel = route

        // Setting isChecked runs the listener attached in onViewCreated whenever the value
        // actually changes, so binding a route whose parcel flag differs from the switch also
        // calls fetchRoute.
        takeParcelsCheckBoxDetails.isChecked = route.receive_parcels // устанавливаем значение чекбокса

        // Only the history branch yields true. Every branch sets its own title, buttons and
        // listeners, and an unrecognized status keeps the defaults from the top of this method
        // together with any listeners a previous bind attached.
        val isHistory = when (status) {
            "MinibusDetailsRequestOnway",
            "onway" -> {
                // Both "onway" spellings are written to the route as the longer status name.
                minibusDetailModel.feedRouteModel.state = "MinibusDetailsRequestOnway"
                toolbar.setTitle(R.string.minibus_detail_tool_info)
                flightButtonMD.visibility = View.VISIBLE
                transferFlightButton.visibility = View.VISIBLE
                flightButtonMD.text = context?.resources?.getString(R.string.flight_completed)
                deleteButtonMD.visibility = View.GONE

                // While on the way, the main button completes the trip instead of starting it.
                flightButtonMD.setOnClickListener { confirmFlightCompleted() }

                totalSeatsButtonMD.visibility = View.VISIBLE
                takeParcelsCheckBoxDetails.visibility = View.VISIBLE

                false
            }

            "MinibusDetailsRequestHistory" -> {
                toolbar.setTitle(R.string.minibus_orders)
                flightButtonMD.visibility = View.GONE
                transferFlightButton.visibility = View.GONE
                totalSeatsButtonMD.visibility = View.GONE
                flightButtonMD.visibility = View.GONE
                takeParcelsCheckBoxDetails.visibility = View.VISIBLE
                // The parcel switch stays visible so the value can be read, but it is disabled so
                // history cannot be changed.
                takeParcelsCheckBoxDetails.isEnabled = false

                applyKeepScreenOn()
                true
            }

            "MinibusDetailsRequestNullOrders" -> {
                bindDeleteMode()
                false
            }

            "create", "MinibusDetailsRequestCreate", "STATUS_MINIBUS_DETAILS", "STATUS_FORMED_ORDERS", "STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS" -> {

                toolbar.setTitle(R.string.minibus_detail_tool_info)
                flightButtonMD.visibility = View.VISIBLE
                transferFlightButton.visibility = View.VISIBLE
                deleteButtonMD.visibility = View.GONE
                flightButtonMD.text = context?.resources?.getString(R.string.flight_button_text)

                flightButtonMD.setOnClickListener { confirmLeaving() }

                transferFlightButton.setOnClickListener {
                    if (minibusDetailModel.feedRouteModel != null) {
                        // Uses the id of the route bound here, captured when the listener was
                        // created.
                        openTransferWebView(route.id)
                    }
                }

                totalSeatsButtonMD.visibility = View.VISIBLE
                takeParcelsCheckBoxDetails.visibility = View.VISIBLE

                false
            }

            else -> {
                false
            }
        }


        // The meeting place is added in brackets when present. Example: from_localityname "Town A"
        // and meet_place "Gate 3" give "Town A (Gate 3)"; a null or empty meet_place shows "Town
        // A".
        if (!route.meet_place.isNullOrEmpty()) {
            fromValueMD.text = route.from_localityname + " (" + route.meet_place + ")"
        } else {
            fromValueMD.text = route.from_localityname
        }
        toValueMD.text = route.to_localityname

        // isHistory is true only for "MinibusDetailsRequestHistory". So only history routes show
        // the exact departure time, and every other status shows datestart_trip_str or a fallback
        // text.
        if (isHistory) {
            // The raw datestart_trip is reformatted only when it is longer than 2 characters.
            // Shorter values fall back to datestart_trip_str or to a resource text.
            if ((route.datestart_trip?.length ?: 0) > 2) {
                val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val sdf1 = SimpleDateFormat("dd.MM.yyyy HH:mm")
                var datestartTripTrans: String? = route.datestart_trip
                // A "T" separator after position 0 is replaced with a space, so a value shaped
                // yyyy-MM-ddTHH:mm:ss matches sdf2. It is then shown as dd.MM.yyyy HH:mm, dropping
                // the seconds.
                val charIndTrans = datestartTripTrans?.indexOf("T") ?: -1
                if (charIndTrans > 0) {
                    datestartTripTrans = datestartTripTrans?.replace("T", " ")
                }
                if (datestartTripTrans != null) {
                    val date: Date = sdf2.parse(datestartTripTrans)
                    departureValueMD.text = sdf1.format(date)
                }
            } else {
                // The thresholds differ: datestart_trip needs more than 2 characters, while
                // datestart_trip_str is replaced only below 2. A 2-character string is therefore
                // shown as it is.
                val locDepartureValue =
                    if (route.datestart_trip_str.length < 2) context?.resources?.getText(
                        R.string.soon_near_future
                    ) else route.datestart_trip_str
                departureValueMD.setText(locDepartureValue)
            }
        } else {
            // Non-history routes use a different fallback resource (in_the_near_future) than the
            // history branch (soon_near_future).
            val inNearFuture =
                if (route.datestart_trip_str.length < 2) context?.resources?.getText(
                    R.string.in_the_near_future
                ) else route.datestart_trip_str
            departureValueMD.setText(inNearFuture)
        }

        totalSeatsValueMD.text = route.count_seats.toString()
        alreadyTakenValueMD.text = route.count_seats_occupied.toString()

        // A new layout manager and adapter are built on every bind. readOnly follows isHistory,
        // and the row callbacks point back to onClientAction and callPhone in this fragment.
        listViewMD.layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        val adapter = MinibusAdapter(readOnly = isHistory, someMenuItemClickListener = this::onClientAction, callListener = this::callPhone)
        listViewMD.adapter = adapter

        // Orders are passed on when the list is non-empty or the route is history. For a history
        // route with null orders, the return@let skips setOrders and the adapter stays empty. A
        // non-history route with 0 orders also keeps the empty adapter.
        if ((minibusDetailModel.feedRouteModel.orders?.size ?: 0) > 0 || isHistory) {
            (listViewMD.adapter as? MinibusAdapter)?.let { it.setOrders(minibusDetailModel.feedRouteModel.orders ?: return@let) }
        } else {
            // This path ends with the same three steps as the code after the if, then returns
            // early.
            minibusDetailModel.status = status
            minibusDetailModel.feedRouteModel.state = status
            minibusDetailModel.getTextAndCode(status)
            return
        }

        // The status stored here is what the toolbar's back handler compares to choose the id it
        // posts.
        minibusDetailModel.status = status
        minibusDetailModel.feedRouteModel.state = status
        minibusDetailModel.getTextAndCode(status)
    }

    /**
     * A nested class, so it holds no reference to the fragment, only to the view model. The
     * "minibus_update" extra is parsed with Gson as one FeedRouteModel, and Gson returns null for
     * a missing extra, in which case nothing is emitted.
     */
    class MessageReceiver (private val minibusDetailModel: DetailsViewModel) : BroadcastReceiver(
    ) {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && (intent.action == "ACTION_DRIVER_MINIBUS")) {
                val response = intent.getStringExtra("minibus_update")

                val gson = GsonBuilder().create()
                val model: FeedRouteModel? = gson.fromJson(response, FeedRouteModel::class.java)

                if (model != null) {
                    // A null or empty order list is sent with the null-orders status, so bindRoute
                    // shows delete mode whatever state the JSON carried. Any other list keeps
                    // model.state as the status.
                    if (model.orders == null || model.orders?.size == 0) {
                        minibusDetailModel.events.setValue(
                            DetailsViewModel.DetailsEvent.Success(model, "MinibusDetailsRequestNullOrders")
                        )
                    } else if (model.orders?.size ?: 0 > 0) {
                        minibusDetailModel.events.setValue(
                            DetailsViewModel.DetailsEvent.Success(model, model.state)
                        )
                    }
                }
            }
        }
    }

    /**
     * Asks to mark the trip completed. Yes calls routeTaxiDone with the bound route's id; No does
     * nothing. Nothing is shown if the fragment has no context or activity.
     */
    fun confirmFlightCompleted() {
        context?.resources?.getString(R.string.make_flight_completed)?.also { txt ->
            val wrapper: Activity? = activity
            if (wrapper != null) {
                val clickActionYes = DialogHelper.ActionCallback {
                    context?.let {
                        minibusDetailModel.routeTaxiDone(it, minibusDetailModel.feedRouteModel.id)
                    }
                }
                val clickActionNo = DialogHelper.ActionCallback { }

                DialogHelper.showActionDialog(
                    R.layout.twobutton_orange_alert_dialog_revers_colors,
                    getString(R.string.yes),
                    getString(R.string.no),
                    Html.fromHtml(txt),
                    clickActionNo,
                    clickActionYes,
                    context
                )
            }
        }
    }

    /**
     * Forwards a SharedViewModelUpdate event unchanged to the activity-scoped view model.
     */
    fun sendOperation(minibusId: Long, isUpdateFeedRoute: Boolean, operation: String, isFinish: Boolean) {
        routeViewModel.postOperation(minibusId, isUpdateFeedRoute, operation, isFinish)
    }

    /**
     * Same dialog pattern as confirmFlightCompleted, but Yes calls routeTaxiOnWay to start the
     * trip.
     */
    fun confirmLeaving() {
        context?.resources?.getString(R.string.you_are_leaving)?.also { txt ->
            val wrapper: Activity? = activity
            if (wrapper != null) {
                val clickActionYes = DialogHelper.ActionCallback {
                    context?.let {
                        minibusDetailModel.routeTaxiOnWay(it, minibusDetailModel.feedRouteModel.id)
                    }
                }
                val clickActionNo = DialogHelper.ActionCallback { }

                DialogHelper.showActionDialog(
                    R.layout.twobutton_orange_alert_dialog_revers_colors,
                    getString(R.string.yes),
                    getString(R.string.no),
                    Html.fromHtml(txt),
                    clickActionNo,
                    clickActionYes,
                    context
                )
            }
        }
    }


    /**
     * Replaces any dialog in the shared slot with a one-button alert. The text is HTML:
     * FROM_HTML_MODE_COMPACT is used from API 24 on, and the single-argument fromHtml before that.
     */
    fun showPaymentCompletedAlert(text: String) {
        dialog?.dismiss()
        activity?.let {
            dialog = AlertDialog.Builder(it).create()

            val inflater = it.layoutInflater
            val paymentCompletedView = inflater.inflate(R.layout.purse_alert_payment_completed, null)
            // dialog was assigned on the line above within the same let block.
            dialog!!.setView(paymentCompletedView)
            val titleTextView = paymentCompletedView.findViewById<TextView>(R.id.titleTextView)
            val closeText = paymentCompletedView.findViewById<TextView>(R.id.closeText)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleTextView.text =
                    Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
            } else {
                titleTextView.text = Html.fromHtml(text)
            }

            closeText.text = getString(R.string.OK)
            val closeButton = paymentCompletedView.findViewById<View>(R.id.close) as LinearLayout
            // The close control is a LinearLayout in the inflated layout, not a button, and it
            // only dismisses.
            closeButton.setOnClickListener { dialog?.dismiss() }
            dialog?.show()
        }
    }

    /**
     * The callbacks change minibusDetailModel.seatCount directly, and Yes sends its current value.
     * Minus stops at count_seats_occupied: with 3 occupied and seatCount 4, one minus gives 3 and
     * a second does nothing. Plus has no upper bound in this method.
     */
    fun showSeatsPicker(context: Context) {
        if (this.activity != null) {
            val clickActionYes = DialogHelper.ActionCallback {
                minibusDetailModel.routeTaxiChangeSeatCount(context, minibusDetailModel.seatCount)
            }

            val clickActionNo = DialogHelper.ActionCallback { }

            val clickActionPlus = DialogHelper.ActionCallback {
                minibusDetailModel.seatCount++
            }

            val clickActionMinus = DialogHelper.ActionCallback {
                if (minibusDetailModel.seatCount > minibusDetailModel.feedRouteModel.count_seats_occupied) {
                    minibusDetailModel.seatCount--
                }
            }

            DialogHelper.showSeatCountDialog(
                minibusDetailModel.seatCount,
                minibusDetailModel.feedRouteModel.count_seats_occupied,
                if (minibusDetailModel.feedRouteModel.count_seats_auto > 0) minibusDetailModel.feedRouteModel.count_seats_auto else minibusDetailModel.seatCount,
                clickActionYes,
                clickActionNo,
                clickActionPlus,
                clickActionMinus,
                context)
        }
    }

    /**
     * Looks up the order by adapter position in feedRouteModel.orders, the same list the adapter
     * was given, and calls closeOrder with code 0. confirmClientNoAnswer differs only in its
     * message and code 1.
     */
    fun showClientRefusedDialog(context: Context, position: Int) {
        if (this.activity != null) {
            val clickActionYes = DialogHelper.ActionCallback {
                minibusDetailModel.feedRouteModel.orders?.get(position)?.taxiorderid?.also {
                    minibusDetailModel.closeOrder(context, it.toInt(), 0, position)
                }
            }

            DialogHelper.showLinkifiedAlert(
                R.layout.twobutton_alert_dialog,
                context.resources.getString(R.string.no),
                context.resources.getString(R.string.yes),
                context.resources.getString(R.string.client_really_refused),
                clickActionYes,
                context)
        }
    }

    private fun confirmClientNoAnswer(context: Context, position: Int) {
        if (this.activity != null) {
            val clickActionYes = DialogHelper.ActionCallback {
                minibusDetailModel.feedRouteModel.orders?.get(position)?.taxiorderid?.also {
                    minibusDetailModel.closeOrder(context, it.toInt(), 1, position)
                }
            }

            DialogHelper.showLinkifiedAlert(
                R.layout.twobutton_alert_dialog,
                context.resources.getString(R.string.no),
                context.resources.getString(R.string.yes),
                context.resources.getString(R.string.attention_client_doesnt_answer_routeTrip),
                clickActionYes,
                context)
        }
    }

    fun openTransferWebView(routeId: Long) {
        // The Intent is built with the application context but started from this fragment. Only a
        // title and a URL built for the route id are passed.
        val intent = Intent(ValtavanApplication.getContext(), WebViewActivity::class.java)
        intent.putExtra("title", this.context?.getString(R.string.transfer_routeTrip_title))
        intent.putExtra("url", ServerUrls().getRouteTaxiTransferViewUrl(routeId))
        this.startActivity(intent)
    }

    /**
     * Address picker with arbitrary and accurate addresses turned off. Its result comes back to
     * onActivityResult under activityCode; the only caller here passes 500.
     */
    fun openAddressList(parent: String, activityCode: Int, currentLatitude: Double, currentLongitude: Double) {
        val intent = Intent(this.context, AddressListActivity::class.java)
        intent.putExtra("is_allow_arbitrary_address", false)
        intent.putExtra("accurate_place", false)
        intent.putExtra("parent", parent)
        intent.putExtra("latitude", currentLatitude)
        intent.putExtra("longitude", currentLongitude)
        this.startActivityForResult(intent, activityCode)
    }

    /**
     * Copies the number to the clipboard through ClipboardUtils.copyPhone. Empty strings are
     * ignored.
     */
    fun callPhone(phone: String) {
        if (phone.isNotEmpty()) {
            ClipboardUtils.copyPhone(phone)
        }
    }

    /**
     * Opens the map picker at the current coordinates. Request code 501 is hardcoded and handled
     * in onActivityResult.
     */
    fun openAddressMap(currentLatitude: Double, currentLongitude: Double) {
        val intent = Intent(activity, AddressMapActivity::class.java)
        intent.putExtra("source", "collectionPointMap")
        intent.putExtra("latitude", currentLatitude)
        intent.putExtra("longitude", currentLongitude)
        this.startActivityForResult(intent, 501)
    }

    /**
     * Collection-point dialog. Whatever the first if/else does, a fresh dialog replaces the slot
     * below it, and any earlier one is hidden and dismissed first. It is not cancelable, so it
     * stays until setSeatsText closes it or another dialog replaces it.
     */
    fun showCollectionPointDialog(cityName: String, text: String, pointName: String, currentLatitude: Double, currentLongitude: Double, current_count_seats: Int) {
        if (dialog == null) {
            dialog = context?.let { AlertDialog.Builder(it).create() }
        } else {
            dialog?.hide()
            dialog?.dismiss()
        }

        dialog = context?.let { AlertDialog.Builder(it).create() }
        dialog?.setCancelable(false)

        dialog?.apply {
            val inflater = LayoutInflater.from(this@MinibusDetailFragment.context)
            val viewSpecify: View = inflater.inflate(R.layout.dialog_specify, null)
            this.setView(viewSpecify)

            val textView: TextView = viewSpecify.findViewById(R.id.textSpecifyDialog)
            val saveButton: View = viewSpecify.findViewById(R.id.saveSpecifyDialog)
            val inMapButton: TextView = viewSpecify.findViewById(R.id.inMapButtonSpecifyDialog)
            val collectionPointTextView: TextView = viewSpecify.findViewById(R.id.collectionPointValueSpecifyDialog)

            // Strings of 2 characters or fewer count as empty here, both for the message and for
            // the point name.
            if (text.length > 2) {
                textView.text = text
            } else {
                textView.text = this@MinibusDetailFragment.context?.getString(R.string.specify_collection_point)
            }

            // A point name longer than 2 characters is shown and, with its coordinates, becomes
            // the model's pending meeting place. Otherwise the model keeps whatever place it held
            // before, and Save will use that.
            if (pointName.length > 2) {
                collectionPointTextView.text = pointName
                minibusDetailModel.latitude = currentLatitude
                minibusDetailModel.longitude = currentLongitude
                minibusDetailModel.meetPlace = pointName
            } else {
                // Avoids repeating the hint. With hint H and cityName "X" the label is "H X"; if
                // cityName already contains H, it is shown as it is.
                if (cityName.contains(this@MinibusDetailFragment.context?.getString(R.string.specify_collection_point_hint).toString())) {
                    collectionPointTextView.text = cityName
                } else {
                    collectionPointTextView.text = this@MinibusDetailFragment.context?.getString(R.string.specify_collection_point_hint) + " " + cityName
                }
            }

            // The map and list pickers both come back through onActivityResult, which calls this
            // method again with the picked address as pointName.
            inMapButton.setOnClickListener {
                openAddressMap(currentLatitude, currentLongitude)
            }

            collectionPointTextView.setOnClickListener {
                openAddressList("collectionPoint", 500, currentLatitude, currentLongitude)
            }

            // Copies the pending place into the route model before the seat-count call, so the
            // route holds the new place when that request is made. The seat count is the one
            // captured when the dialog opened.
            saveButton.setOnClickListener {
                minibusDetailModel.feedRouteModel.meet_place = minibusDetailModel.meetPlace
                minibusDetailModel.feedRouteModel.lat_meet_place = minibusDetailModel.latitude
                minibusDetailModel.feedRouteModel.lng_meet_place = minibusDetailModel.longitude
                this@MinibusDetailFragment.context?.also {
                    minibusDetailModel.routeTaxiChangeSeatCount(it, current_count_seats)
                }
            }

            this.show()
        }
    }

    /**
     * Routes row menu choices from MinibusAdapter to the confirm dialogs. Any other menu id is
     * ignored.
     */
    fun onClientAction(position: Int, menuItemId: Int) {
        when (menuItemId) {
            R.id.actionClientDecline -> {
                context?.also { showClientRefusedDialog(it, position) }
            }
            R.id.actionClientDontRespond -> {
                context?.also { confirmClientNoAnswer(it, position) }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first, with minibusId.
        context?.also { minibusDetailModel.suggestRoute(minibusDetailModel.minibusId, it) }
    }

    /**
     * Отмена маршрута
     */
    fun confirmDeleteRoute() {
        // Yes asks the shared view model to delete the route by id with the update and finish
        // flags set. This dialog uses the plain two-button layout, not the orange one used by the
        // trip confirmations.
        context?.resources?.getString(R.string.delete_route)?.also { txt ->
            val wrapper: Activity? = activity
            if (wrapper != null) {
                val clickActionYes = DialogHelper.ActionCallback {
                    routeViewModel.postOperation(
                        minibusDetailModel.feedRouteModel.id,
                        true,
                        "STATUS_FEED_ROUTE_DELETE",
                        true
                    )
                }
                val clickActionNo = DialogHelper.ActionCallback { }

                DialogHelper.showActionDialog(
                    R.layout.twobutton_alert_dialog,
                    getString(R.string.yes),
                    getString(R.string.no),
                    Html.fromHtml(txt),
                    clickActionNo,
                    clickActionYes,
                    context
                )
            }
        }
    }

    /**
     * readOnly comes from bindRoute's isHistory, so history rows hide the phone and the action
     * menu.
     */
    class MinibusAdapter(private val readOnly: Boolean,
                         private val someMenuItemClickListener: (Int, Int) -> Unit ,
                         private val callListener: (String) -> Unit)
        : RecyclerView.Adapter<MinibusAdapter.OrderViewHolder>() {

        /**
         * setOrders keeps the caller's list itself, here the model's feedRouteModel.orders. That
         * is why a row position passed to onClientAction indexes the same list in the fragment's
         * dialogs.
         */
        private var orders: ArrayList<FeedModelKt> = ArrayList()

        fun setOrders(orders: ArrayList<FeedModelKt>) {
            this.orders = orders

            // Redraws every row, since a whole new list is given at once.
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
            val order = getOrder(position)

            // The position given here is captured by the row's menu listener and later reported
            // back through someMenuItemClickListener.
            holder.bind(readOnly, itemFeedModel = order, position = position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.places_for_minibus_item_details, parent, false)

            return OrderViewHolder(view, someMenuItemClickListener, callListener)
        }

        fun getOrder(index: Int): FeedModelKt {
            return orders[index]
        }

        override fun getItemCount(): Int {
            return orders.size
        }
        
        /**
         * Looks up its views again on every bind and keeps per-row state: the parsed endpoints,
         * their adapter and the endpoints dialog.
         */
        class OrderViewHolder(itemView: View, private val someMenuItemClickListener: (Int, Int) -> Unit, private val callListener: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {

            private lateinit var numberTelephoneDetails: TextView

            private lateinit var priceOrderValueDetails: TextView
            private lateinit var paymentMethodView: ImageView
            private lateinit var countPlacesValueDetails: TextView

            private lateinit var placesTextMinibusItemDetails: TextView

            private lateinit var avatarImage: ImageView

            private lateinit var adressFromValueDetails: TextView
            private lateinit var noteMinibusItemDetails: TextView

            private var endpoints: List<FeedOrderModel.Endpoint> = ArrayList()

            private val urlBuilder: ServerUrls = ServerUrls()
            private var endpointsAdapter: EndpointAdapter? = null
            private lateinit var menuButton: View
            private var endpointsDialog: AlertDialog? = null

            @SuppressLint("SetTextI18n")
            fun bind(readOnly: Boolean, itemFeedModel: FeedModelKt, position: Int) {
                avatarImage = itemView.findViewById(R.id.avatarImageViewMinibusItemDetails) as ImageView

                numberTelephoneDetails = itemView.findViewById(R.id.numberTelephoneDetails) as TextView

                priceOrderValueDetails = itemView.findViewById(R.id.priceOrderValueDetails) as TextView
                paymentMethodView = itemView.findViewById(R.id.paymentMethodViewDetails) as ImageView
                countPlacesValueDetails = itemView.findViewById(R.id.countPlacesValueDetails) as TextView

                adressFromValueDetails = itemView.findViewById(R.id.adressFromValueDetails) as TextView
                noteMinibusItemDetails =  itemView.findViewById(R.id.noteMinibusItemDetails) as TextView
                placesTextMinibusItemDetails =  itemView.findViewById(R.id.placesTextMinibusItemDetails) as TextView
                menuButton = itemView.findViewById(R.id.viewManyPointDetails) as View

                numberTelephoneDetails.text = itemFeedModel.phone
                avatarImage.visibility = View.VISIBLE

                val mPicasso = PicassoProvider.getInstance(itemView.context).client
                // A missing preview gives a null URL. Picasso then makes no request and shows the
                // placeholder image.
                val urlImg = if (!itemFeedModel.cp_preview.isNullOrEmpty()) {
                    urlBuilder.baseUrl + itemFeedModel.cp_preview
                } else {
                    null
                }
                val picassoCreator = mPicasso.load(urlImg)
                        .placeholder(R.drawable.man)
                        .error(R.drawable.man)

                picassoCreator.into(avatarImage)

                // Cleared first because recycled rows keep old text, and both fields are filled
                // only when passengers is non-null.
                countPlacesValueDetails.text = ""
                priceOrderValueDetails.text = ""
                itemFeedModel.passengers?.also { passengers ->
                    val intPassengers: Int = passengers.toInt()
                    val ordertypeid: Int? = itemFeedModel.ordertypeid

                    // Zero passengers with order type 7 shows the request_package label instead of
                    // a count and hides the places caption. The price is formatted the same way in
                    // both branches.
                    if (intPassengers == 0 && ordertypeid?.toInt() == 7) {
                            placesTextMinibusItemDetails.visibility = View.GONE
                            countPlacesValueDetails.text = itemView.context.resources.getString(R.string.request_package)
                            itemFeedModel.preferfee?.also {
                                // The fee is cut to an integer, not rounded, then grouped in the
                                // Russian locale, for example 1499.9 becomes 1499 and is shown as
                                // "1 499" with a space-like separator. The result goes into the
                                // tenge_icon_count_21 format.
                                val value = it.toDouble()
                                val nf = NumberFormat.getInstance(Locale("ru", "RU"))
                                priceOrderValueDetails.text = String.format(
                                    Locale.US,
                                    itemView.context.resources.getString(R.string.tenge_icon_count_21),
                                    nf.format(value.toInt()) )
                            }
                    } else {
                        placesTextMinibusItemDetails.visibility = View.VISIBLE
                        countPlacesValueDetails.text = intPassengers.toString()
                        itemFeedModel.preferfee?.also {
                            val value: Double = it.toDouble()
                            val nf = NumberFormat.getInstance(Locale("ru", "RU"))
                            priceOrderValueDetails.text = String.format(
                                Locale.US,
                                itemView.context.resources.getString(R.string.tenge_icon_count_21),
                                nf.format(value.toInt())
                            )
                        }
                    }
                }

                val details = itemFeedModel.details
                // Only null hides the note; an empty string still shows an empty, visible view.
                if (details == null) {
                    noteMinibusItemDetails.text = ""
                    noteMinibusItemDetails.visibility = View.GONE
                } else {
                    noteMinibusItemDetails.text = itemFeedModel.details
                    noteMinibusItemDetails.visibility = View.VISIBLE
                }

                adressFromValueDetails.text = ""
                itemFeedModel.way?.also {
                    // Shows the text before the first rightwards arrow: "A → B" gives "A " with
                    // the trailing space kept. A value without an arrow is shown whole.
                    val index = it.indexOf('\u2192')

                    adressFromValueDetails.text = if (index == -1) {
                        it
                    } else {
                        it.substring(0, index)
                    }
                }

                // An exact match on the first literal gets its own icon, any other value
                // containing "card" gets the card icon, and everything else hides the icon.
                if (ResultCodes.companion.isNotEmpty(itemFeedModel.payment_method)) {
                    if (itemFeedModel.payment_method == "kaspi_gold") {
                        paymentMethodView.visibility = View.VISIBLE
                        paymentMethodView.setImageDrawable(
                            itemView.resources.getDrawable(R.drawable.kaspigold_pay))
                    } else {
                        if (itemFeedModel.payment_method?.contains("card") == true) {
                            paymentMethodView.visibility = View.VISIBLE
                            paymentMethodView.setImageDrawable(
                                itemView.resources.getDrawable(R.drawable.psg_credit_card_orange))
                        } else {
                            paymentMethodView.visibility = View.GONE
                        }
                    }
                } else {
                    paymentMethodView.visibility = View.GONE
                }

                avatarImage.setOnClickListener {
                    // Passes the raw cp_preview, without the base URL that the avatar load
                    // prepended.
                    ImageUtils.showPhotoDialog(itemView.context, itemFeedModel.cp_preview)
                }

                // Editable rows show the phone and the menu. Tapping the phone goes to
                // callListener, tapping the address lists the order's endpoints, and the menu
                // reports actions with this row's position.
                if (!readOnly) {
                    numberTelephoneDetails.visibility = View.VISIBLE
                    menuButton.visibility = View.VISIBLE

                    numberTelephoneDetails.setOnClickListener {
                        itemFeedModel.phone?.also(callListener)
                    }

                    adressFromValueDetails.setOnClickListener {
                        val gson = GsonBuilder().create()
                        // wp_str is parsed on each tap into a list of endpoints. A null wp_str
                        // gives null from Gson, which becomes an empty list, so showEndpoints then
                        // shows an error toast.
                        endpoints = gson.fromJson<List<FeedOrderModel.Endpoint>>(
                            itemFeedModel.wp_str,
                            object : TypeToken<List<FeedOrderModel.Endpoint?>?>() {}.type) ?: ArrayList()

                        itemFeedModel.taxiorderid?.let { showEndpoints(itemView.context, it.toInt(), endpoints = endpoints) }
                    }

                    menuButton.setOnClickListener {
                        // The popup opens only when the order has a taxiorderid.
                        itemFeedModel.taxiorderid?.let {
                            val orderId = it.toInt()
                            val ctx = itemView.context
                            PopupMenu(ctx, menuButton).apply {
                                this.inflate(R.menu.minibus_details_order_menu)

                                this.setOnMenuItemClickListener {
                                    when (it.itemId) {
                                        R.id.actionClientDecline -> {
                                            this@OrderViewHolder.someMenuItemClickListener.invoke(position, R.id.actionClientDecline)
                                        }
                                        R.id.actionClientDontRespond -> {
                                            this@OrderViewHolder.someMenuItemClickListener.invoke(position, R.id.actionClientDontRespond)
                                        }
                                    }
                                    // Returning true marks every item as handled, including ids
                                    // that neither branch matches.
                                    true
                                }
                            }.show()
                        }
                        }
                } else {
                    // INVISIBLE keeps the phone's space in the row layout, while the menu button
                    // is removed entirely.
                    numberTelephoneDetails.visibility = View.INVISIBLE
                    numberTelephoneDetails.text = " "
                    menuButton.visibility = View.GONE
                }
            }

            /**
             * Lists the order's endpoints in a dialog. An empty list only shows a toast. Tapping
             * an entry closes the dialog and opens a navigator to that point. The progress bar is
             * hidden right away because the data is already in hand.
             */
            fun showEndpoints(context: Context, orderId: Int, endpoints: List<FeedOrderModel.Endpoint>) {
                ServerUrls()

                if (endpoints.size == 0) {
                    ToastUtils.showToast(context.resources?.getString(R.string.error_try_later))
                    return
                }

                endpointsDialog = AlertDialog.Builder(context).create()
                endpointsDialog?.setCancelable(true)

                val endpointAlertView = LayoutInflater.from(context).inflate(R.layout.endpoints_alert_dialog, null)
                endpointsDialog?.setView(endpointAlertView)

                val backButton = endpointAlertView.findViewById<Button>(R.id.backButton)
                val endpointListView = endpointAlertView.findViewById<ListView>(R.id.listView)
                val progressView = endpointAlertView.findViewById<ProgressBar>(R.id.progressBar)

                endpointsAdapter = EndpointAdapter()

                endpointListView.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, position1: Int, l: Long ->
                    endpointsDialog?.dismiss()
                    openNavigator(
                        context, endpointsAdapter?.getItem(position1) as FeedOrderModel.Endpoint,
                        orderId
                    )
                }

                backButton.setOnClickListener {
                    if (endpointsDialog?.isShowing == true) {
                        endpointsDialog?.dismiss()
                    }
                }

                endpointsAdapter?.setEndpoints(endpoints)
                endpointListView.adapter = endpointsAdapter

                progressView.visibility = View.GONE
                endpointsDialog?.show()
            }

            /**
             * The saved navigator preference is compared with three string resources, and a match
             * opens that navigator directly. Any other value, including no choice yet, shows a
             * picker. There, "remember" stores the choice only if the box is checked, and for the
             * first two options only if opening succeeded; the third option's result is not
             * checked.
             */
            private fun openNavigator(context: Context, endpoint: FeedOrderModel.Endpoint, orderId: Int) {
                val session = PreferenceStore(context)
                val navigator = session.userNav
                // Serves as a mutable box that the checkbox listener and the click lambdas below
                // share.
                val remember = AtomicBoolean(false)
                if (navigator == context.resources.getString(R.string.twogis)) {
                    MapNavigator.openDgisRoute(
                        endpoint.lat.toDouble(),
                        endpoint.lng.toDouble(), context, session
                    )
                } else if (navigator == context.resources.getString(R.string.mapsme)) {
                    MapNavigator.openMapsWithMeRoute(endpoint.lat.toDouble(), endpoint.lng.toDouble(), context)
                } else if (navigator == context.resources.getString(R.string.aparutaxi)) {
                    MapNavigator.openRouteScreen(endpoint.lat.toDouble(), endpoint.lng.toDouble(), context, orderId)
                } else {
                    val alert = AlertDialog.Builder(context).create()
                    alert.setCancelable(true)
                    val navListAlert = LayoutInflater.from(context).inflate(R.layout.navigator_list_alert, null)
                    alert.setView(navListAlert)
                    val header = navListAlert.findViewById<TextView>(R.id.header)
                    header.visibility = View.VISIBLE
                    val subheader = navListAlert.findViewById<TextView>(R.id.subheader)
                    subheader.setText(R.string.pick_nav)
                    val rememberNav = navListAlert.findViewById<CheckBox>(R.id.rememberNav)
                    rememberNav.setOnCheckedChangeListener { _: CompoundButton?, checked: Boolean ->
                        remember.set(checked)
                    }
                    val twoGisLayout = navListAlert.findViewById<LinearLayout>(R.id.twoGisLayout)
                    twoGisLayout.setOnClickListener {
                        // The choice is reported before the navigator is opened, whether or not
                        // opening succeeds.
                        MetricaEvents.reportNavigatorOrderChoice(context.resources.getString(R.string.twogis))
                        if (MapNavigator.openDgisRoute(
                                endpoint.lat.toDouble(),
                                endpoint.lng.toDouble(), context, session
                            ) && remember.get()
                        ) {
                            session.userNav = context.resources.getString(R.string.twogis)
                        }
                        alert.dismiss()
                    }
                    val mapsmeLayout = navListAlert.findViewById<LinearLayout>(R.id.mapsmeLayout)
                    mapsmeLayout.setOnClickListener {
                        MetricaEvents.reportNavigatorOrderChoice(context.resources.getString(R.string.mapsme))
                        if (MapNavigator.openMapsWithMeRoute(endpoint.lat.toDouble(), endpoint.lng.toDouble(), context) && remember.get()) {
                            session.userNav = context.resources.getString(R.string.mapsme)
                        }
                        alert.dismiss()
                    }
                    val valtavanLayout = navListAlert.findViewById<LinearLayout>(R.id.valtavanLayout)
                    valtavanLayout.setOnClickListener {
                        MetricaEvents.reportNavigatorOrderChoice(context.resources.getString(R.string.aparutaxi))
                        MapNavigator.openRouteScreen(endpoint.lat.toDouble(), endpoint.lng.toDouble(), context, orderId)
                        if (remember.get()) {
                            session.userNav = context.resources.getString(R.string.aparutaxi)
                        }
                        alert.dismiss()
                    }
                    alert.show()
                }
            }
        }
    }

    /**
     * Undoes both registrations made in onViewCreated, matching the view's lifetime.
     * snackbarReceiver is cleared so it is never unregistered twice.
     */
    override fun onDestroyView() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(messageReceiver)
        }
        snackbarReceiver?.let { activity?.unregisterReceiver(it) }
        snackbarReceiver = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled in onDestroy, not onDestroyView, so the scope outlives individual views and
        // ends with the fragment.
        coroutineScope.cancel()
    }
}
