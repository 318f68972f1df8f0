/*
 * Shows one minibus route request (its localities, seat price, departure time and passenger
 * orders) and lets the driver tick orders and submit them as a trip. onViewCreated hands the
 * fragment arguments to RequestViewModel and observes its states, and handleState sends each state
 * to one bind, dialog or navigation method. PlacesAdapter renders the orders, and every checkbox
 * change goes back to the view model through onOrderSelected. A TakeFormFlight state makes
 * submitSelectedOrders gather the ticked order ids and request a route. A later
 * CallMinibusDetailFragment state opens the details screen, using the coordinates last stored by
 * bindRouteInfo.
 */
package app.dates

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ErrorReporter
import app.common.MapNavigator
import app.common.PicassoProvider
import app.common.ServerUrls
import app.common.PreferenceStore
import app.common.ToastUtils
import app.device.ImageUtils
import app.device.MetricaEvents
import app.device.ResultCodes
import app.minibus.DriverSharedViewModel
import app.minibus.RequestViewModel
import app.ui.EndpointAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedModelKt
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.FeedRouteModel
import kz.valtavan.aparupassenger.model.FeedUpdateModel
import kz.valtavan.aparupassenger.slidingmenu.MainActivity
import kz.valtavan.aparupassenger.utils.DialogHelper
import kz.valtavan.aparupassenger.utils.NotificationHelper
import kz.valtavan.aparupassenger.utils.PassengerUtils
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The view fields are lateinit and assigned in onViewCreated, so any state handler that touches
 * them must run after that point; observing on viewLifecycleOwner keeps handler calls inside that
 * window.
 */
class MinibusRequestFragment : Fragment() {

    private lateinit var fromTextViewRMD: TextView
    private lateinit var toTextViewRMD: TextView
    private lateinit var priceForPlaceValue: TextView
    private lateinit var checkOutTimeValue: TextView
    private lateinit var countPlacesRequestValue: TextView
    private lateinit var countParcelRequestValue: TextView
    private lateinit var listViewRMD: RecyclerView
    private lateinit var tookRequestValue: TextView
    private lateinit var inCountPlacesTextView: TextView
    private lateinit var inCountPlacesValue: TextView
    private lateinit var tookRequestTextView: TextView
    private lateinit var forAmountTextView: TextView
    private lateinit var forAmountValue: TextView
    private lateinit var linkRequestTextView: TextView
    private lateinit var notActiveRequestMR: TextView
    private lateinit var linkRequestImageView: ImageView
    private lateinit var countPlacesRequestImageView: ImageView
    private lateinit var countParcelRequestImageView: ImageView
    private lateinit var formFlightButton: Button
    private lateinit var toolbarRequestMinibus: Toolbar

    private var alertDialog: AlertDialog? = null
    /**
     * latitude and longitude hold the coordinates from the last bindRouteInfo call. openDetails
     * reads them and passes them on to the details screen.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * The Gson instance built here serializes FeedRouteModel into a JSON string for the details
     * fragment's arguments.
     */
    private val gsonBuilder: GsonBuilder = GsonBuilder()
    private val gson: Gson = gsonBuilder.create()
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * The model is scoped to this fragment's own viewModelStore and created through
     * NewInstanceFactory, so RequestViewModel needs a no-argument constructor. It is created on
     * first access and survives configuration changes of this fragment only.
     */
    val viewModel: RequestViewModel by lazy {
        ViewModelProvider(viewModelStore, ViewModelProvider.NewInstanceFactory()).get(RequestViewModel::class.java)
    }
    /**
     * Activity-scoped, so every fragment of the same activity that asks for DriverSharedViewModel
     * gets this one instance. Route operations are relayed through it.
     */
    val actionViewModel: DriverSharedViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.minibus_request, container, false)
    }

    /**
     * Cancels every coroutine started in scope once the fragment itself is destroyed, not just its
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments go to the view model before the state is observed. Any state set while
        // restoring is then delivered when observation starts.
        arguments?.let { viewModel.restoreState(it) }
        setHasOptionsMenu(true)

        // Find Views
        fromTextViewRMD = view.findViewById(R.id.fromTextViewRMD)
        toTextViewRMD = view.findViewById(R.id.toTextViewRMD)
        priceForPlaceValue = view.findViewById(R.id.priceForPlaceValue)
        checkOutTimeValue = view.findViewById(R.id.checkOutTimeValue)
        countPlacesRequestValue = view.findViewById(R.id.countPlacesRequestValue)
        countParcelRequestValue = view.findViewById(R.id.countParcelRequestValue)
        listViewRMD = view.findViewById(R.id.listViewRMD)
        notActiveRequestMR = view.findViewById(R.id.notActiveRequestMR)
        tookRequestTextView = view.findViewById(R.id.tookRequestTextView)
        tookRequestValue = view.findViewById(R.id.tookRequestValue)
        inCountPlacesTextView = view.findViewById(R.id.inCountPlacesTextView)
        inCountPlacesValue = view.findViewById(R.id.inCountPlacesValue)
        forAmountTextView = view.findViewById(R.id.forAmountTextView)
        forAmountValue = view.findViewById(R.id.forAmountValue)
        formFlightButton = view.findViewById(R.id.formFlightButton)
        linkRequestImageView = view.findViewById(R.id.linkRequestImageView)
        linkRequestTextView = view.findViewById(R.id.linkRequestTextView)
        countPlacesRequestImageView = view.findViewById(R.id.countPlacesRequestImageView)
        countParcelRequestImageView = view.findViewById(R.id.countParcelRequestImageView)
        toolbarRequestMinibus = view.findViewById(R.id.toolbar_request_minibus)

        // Setup Toolbar
        val backIcon = resources.getDrawable(R.drawable.back_icon)
        backIcon.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        toolbarRequestMinibus.setNavigationIcon(backIcon)
        toolbarRequestMinibus.setTitle(R.string.interview_2)
        toolbarRequestMinibus.setTitleTextColor(Color.WHITE)
        // Back navigation finishes the whole host activity instead of popping this fragment.
        toolbarRequestMinibus.setNavigationOnClickListener { activity?.finish() }

        // Observe ViewModel
        viewModel.getState().observe(viewLifecycleOwner, ::handleState)

        // Setup Listeners
        formFlightButton.setOnClickListener {
            // The button does nothing until a feed update is loaded. The view model decides the
            // next state, which for submission is TakeFormFlight and is handled by
            // submitSelectedOrders.
            viewModel.feedUpdate?.let { viewModel.onFeedUpdated(it) }
        }
        linkRequestTextView.setOnClickListener {
            // Sharing needs both a loaded feed update and a non-null share_text. If either is
            // missing, the tap is ignored.
            viewModel.feedUpdate?.let { t ->
                t.share_text?.let { it -> shareText(it) }
            }
        }
    }

    /**
     * Routes every RequestViewModel state to its handler. Idle only writes a log line and leaves
     * the screen unchanged.
     */
    fun handleState(state: RequestViewModel.RequestState) {
        when (state) {
            is RequestViewModel.RequestState.Idle -> { Log.v("log_ride_driver", "MinibusRequest setState - Loading") }
            is RequestViewModel.RequestState.Success -> bindRouteInfo(state.feedUpdateModel, state.currentLatitude, state.currentLongitude)
            is RequestViewModel.RequestState.Checked -> bindRequestTotals(state.tookRequest, state.inCountPlaces, state.price)
            is RequestViewModel.RequestState.TakeFormFlight -> submitSelectedOrders(state.feedUpdateId, state.newOrders)
            is RequestViewModel.RequestState.CallMinibusDetailFragment -> openDetails(state.feedRouteModel, state.text, state.code, state.status, state.idRoute)
            is RequestViewModel.RequestState.ShowOffertDialog -> showAlert(state.text)
            is RequestViewModel.RequestState.ShowAllertDialog -> showCompletionDialog(state.text)
            is RequestViewModel.RequestState.UpdateMinibusDetailModel -> refreshLocation(state.currentLatitude, state.currentLongitude)
            is RequestViewModel.RequestState.SetUpdateFeedRoute -> sendOperation(state.id, state.isUpdateFeedRoute, state.operation, state.isFinish)
            is RequestViewModel.RequestState.Error -> showToast(state.error)
        }
    }

    /**
     * Forwards to the activity-scoped model, so the operation reaches whatever in the activity
     * observes DriverSharedViewModel.
     */
    fun sendOperation(id: Long, isUpdateFeedRoute: Boolean, operation: String, isFinish: Boolean) {
        actionViewModel.sendOperation(id, isUpdateFeedRoute, operation, isFinish)
    }

    /**
     * Any earlier dialog is dismissed first, so alertDialog references at most one visible
     * completion dialog. The text is parsed as HTML, using compact mode on N and above. Nothing is
     * shown while the fragment has no activity.
     */
    fun showCompletionDialog(text: String) {
        alertDialog?.dismiss()
        activity?.let { fragmentActivity ->
            alertDialog = AlertDialog.Builder(fragmentActivity).create()
            val inflater = fragmentActivity.layoutInflater
            val dialogView = inflater.inflate(R.layout.purse_alert_payment_completed, null)
            alertDialog?.setView(dialogView)

            val titleTV = dialogView.findViewById<TextView>(R.id.titleTextView)
            val closeTextTV = dialogView.findViewById<TextView>(R.id.closeText)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleTV.text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION") titleTV.text = Html.fromHtml(text)
            }
            closeTextTV.text = getString(R.string.OK)

            val closeButton = dialogView.findViewById<LinearLayout>(R.id.close)
            closeButton.setOnClickListener { alertDialog?.dismiss() }
            alertDialog?.show()
        }
    }

    /**
     * Shows the text in a large-text alert whose single button uses the close string.
     */
    fun showAlert(text: String) {
        DialogHelper.showLargeTextAlert(R.layout.standart_alert_dialog, getString(R.string.close), text, null, context)
    }

    /**
     * Rebinds the whole route with the new coordinates. If no feed update is loaded yet, the
     * coordinates are dropped, because bindRouteInfo is the only place that stores them.
     */
    fun refreshLocation(currentLatitude: Double, currentLongitude: Double) {
        viewModel.feedUpdate?.let {
            bindRouteInfo(it, currentLatitude, currentLongitude)
        }
    }

    /**
     * The latitude and longitude at the end are stored even when feedUpdate is null. The price
     * uses ru-RU grouping, so 2500 becomes "2 500" before it is placed into the tenge format
     * string.
     */
    private fun bindRouteInfo(feedUpdate: FeedUpdateModel?, currentLatitude: Double, currentLongitude: Double) {
        feedUpdate?.let { request ->
            fromTextViewRMD.text = request.from_localityname
            toTextViewRMD.text = request.to_localityname
            val format = NumberFormat.getInstance(Locale("ru", "RU"))
            priceForPlaceValue.text = String.format(Locale.US, resources.getString(R.string.tenge_icon_count_21), format.format(request.price_seat))

            // A datestart_trip_str of two characters or fewer is treated as no departure time, and
            // the "in the near future" text is shown instead.
            if (request.datestart_trip_str.length > 2) {
                checkOutTimeValue.text = request.datestart_trip_str
            } else {
                checkOutTimeValue.text = context?.resources?.getText(R.string.in_the_near_future)
            }

            // A fresh layout manager and adapter are set on every bind. Rows from a previous bind
            // are discarded and the list is rebuilt from the new orders.
            listViewRMD.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            listViewRMD.adapter = PlacesAdapter { id -> onOrderSelected(id) }

            val orders = request.orders
            // There are three outcomes. A non-empty list shows the counters, totals and actions.
            // An empty list hides them all and zeroes the counters. A null list hides them and
            // shows the not-active label.
            if (orders != null) {
                if (orders.size > 0) {
                    (listViewRMD.adapter as? PlacesAdapter)?.let { adapter ->
                        countPlacesRequestValue.text = request.passangers.toString()
                        countParcelRequestValue.text = request.parcels.toString()
                        // The seat and parcel icons switch to their white variants under the dark
                        // theme stored in PreferenceStore.
                        if (PreferenceStore(context).isDarkTheme) {
                            countPlacesRequestImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.icon_seat_white))
                            countParcelRequestImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.icon_parcel_white))
                        } else {
                            countPlacesRequestImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.icon_seat))
                            countParcelRequestImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.icon_parcel))
                        }
                        tookRequestTextView.visibility = View.VISIBLE
                        tookRequestValue.visibility = View.VISIBLE
                        inCountPlacesTextView.visibility = View.VISIBLE
                        inCountPlacesValue.visibility = View.VISIBLE
                        forAmountTextView.visibility = View.VISIBLE
                        forAmountValue.visibility = View.VISIBLE
                        formFlightButton.visibility = View.VISIBLE
                        linkRequestImageView.visibility = View.VISIBLE
                        linkRequestTextView.visibility = View.VISIBLE
                        adapter.setOrders(orders)
                        notActiveRequestMR.visibility = View.GONE
                        // Called after the adapter has its orders, with 0 as the id argument.
                        // onOrderSelected reaches the same view model method with real order ids.
                        viewModel.selectOrder(0)
                    }
                } else {
                    tookRequestTextView.visibility = View.GONE
                    tookRequestValue.visibility = View.GONE
                    inCountPlacesTextView.visibility = View.GONE
                    inCountPlacesValue.visibility = View.GONE
                    forAmountTextView.visibility = View.GONE
                    forAmountValue.visibility = View.GONE
                    formFlightButton.visibility = View.GONE
                    linkRequestImageView.visibility = View.GONE
                    linkRequestTextView.visibility = View.GONE
                    notActiveRequestMR.visibility = View.GONE
                    countPlacesRequestValue.text = "0"
                    countParcelRequestValue.text = "0"
                }
            } else {
                tookRequestTextView.visibility = View.GONE
                tookRequestValue.visibility = View.GONE
                inCountPlacesTextView.visibility = View.GONE
                inCountPlacesValue.visibility = View.GONE
                forAmountTextView.visibility = View.GONE
                forAmountValue.visibility = View.GONE
                formFlightButton.visibility = View.GONE
                linkRequestImageView.visibility = View.GONE
                linkRequestTextView.visibility = View.GONE
                notActiveRequestMR.visibility = View.GONE
                notActiveRequestMR.visibility = View.VISIBLE
                countPlacesRequestValue.text = "0"
                countParcelRequestValue.text = "0"
            }
        }
        latitude = currentLatitude
        longitude = currentLongitude
    }

    /**
     * Collects the taxiorderid of every checked order. Checked orders without an id are skipped.
     * For example, checked orders with ids 11 and 14 produce [11, 14] for requestMinibusRoute. If
     * nothing is checked, a completion dialog says no tickets were selected. The whole method does
     * nothing without a context.
     */
    fun submitSelectedOrders(feedUpdateId: Long, orders: List<FeedModelKt>) {
        context?.let {
            val selectedOrdersIds = ArrayList<Long>()
            for (order in orders) {
                if (order.isChecked) {
                    order.taxiorderid?.let { id ->
                        selectedOrdersIds.add(id.toInt().toLong())
                    }
                }
            }
            if (selectedOrdersIds.size > 0) {
                viewModel.requestMinibusRoute(it, feedUpdateId, selectedOrdersIds)
            } else {
                showCompletionDialog(resources.getString(R.string.no_tickets_selected))
            }
        }
    }

    /**
     * The route travels as a JSON string, which putSerializable accepts because String is
     * Serializable. A details fragment is created only when none with the miniBusDetailFragment
     * tag exists. Otherwise the call does nothing, and the new text, code and status are not
     * delivered.
     */
    fun openDetails(feedRouteModel: FeedRouteModel, text: String, code: String, status: String, idRoute: Long) {
        activity?.let { fragmentActivity ->
            val bundle = Bundle().apply {
                putSerializable("MinibusDetailsBundle", gson.toJson(feedRouteModel))
                putString("MinibusDetailsText", text)
                putString("MinibusDetailsCode", code)
                putString("MinibusDetailsStatus", status)
                putDouble("MinibusDetailsLatitude", latitude)
                putDouble("MinibusDetailsLongitude", longitude)
                putLong("MinibusDetailsId", idRoute)
            }
            val detailFragment = fragmentActivity.supportFragmentManager.findFragmentByTag(MainActivity.miniBusDetailFragment)
            // replace swaps out whatever occupies frameLayoutContainer, so the details fragment
            // takes this screen's place there.
            if (detailFragment == null) {
                val minibusDetailFragment = MinibusDetailFragment().apply { arguments = bundle }
                fragmentActivity.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frameLayoutContainer, minibusDetailFragment, MainActivity.miniBusDetailFragment)
                    .commit()
            }
        }
    }

    /**
     * Writes the totals from a Checked state. The submit button is green and enabled only while
     * tookRequest is above zero; for example, 0 gives a gray, disabled button.
     */
    fun bindRequestTotals(tookRequest: Int, inCountPlaces: Int, price: Double) {
        tookRequestValue.text = tookRequest.toString()
        inCountPlacesValue.text = inCountPlaces.toString()
        val format = NumberFormat.getInstance(Locale("ru", "RU"))
        forAmountValue.text = String.format(Locale.US, resources.getString(R.string.tenge_icon_count_21), format.format(price))
        if (tookRequest > 0) {
            formFlightButton.setBackground(resources.getDrawable(R.drawable.button_green))
            formFlightButton.isEnabled = true
        } else {
            formFlightButton.setBackground(resources.getDrawable(R.drawable.button_gray2))
            formFlightButton.isEnabled = false
        }
    }

    /**
     * Builds a share intent, wraps it in a PendingIntent and sends it at once. On M and above
     * FLAG_IMMUTABLE is used, and if creation throws, the error is reported and nothing is sent.
     * Below M, FLAG_UPDATE_CURRENT is used. The request code comes from the notification helper.
     */
    private fun shareText(text: String) {
        context?.let { c ->
            val shareIntent = PassengerUtils.companion.createShareIntent(text, c.getString(R.string.message_from_valtavan))
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    PendingIntent.getActivity(c, notificationHelper.getDistributeNotificationId(), shareIntent, PendingIntent.FLAG_IMMUTABLE)
                } catch (e: java.lang.Exception) {
                    ErrorReporter.reportError(e, "Error PendingIntent 102")
                    null
                }
            } else {
                PendingIntent.getActivity(c, notificationHelper.getDistributeNotificationId(), shareIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            pendingIntent?.send()
        }
    }

    /**
     * Initialized when the fragment instance is constructed, so it is ready before shareText can
     * run even though it is declared below it.
     */
    private val notificationHelper: NotificationHelper = NotificationHelper.getInstance()

    /**
     * Passed to PlacesAdapter as the row callback. It fires for every checkbox change, whether the
     * row was checked or unchecked.
     */
    fun onOrderSelected(id: Long) {
        viewModel.selectOrder(id)
    }

    /**
     * Shows an Error state message. Toast accepts a null text here because makeText takes a
     * CharSequence.
     */
    fun showToast(text: String?) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Keeps the list it is given by reference, without copying it. Row clicks are reported only as
     * order ids through onItemClick.
     */
    class PlacesAdapter(private val onItemClick: (Long) -> Unit) : RecyclerView.Adapter<PlacesAdapter.OrderViewHolder>() {
        private var orders = ArrayList<FeedModelKt>()

        /**
         * Replaces the whole list and redraws every row. There is no item-level diffing.
         */
        fun setOrders(newOrders: ArrayList<FeedModelKt>) {
            orders = newOrders;
            notifyDataSetChanged();
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.places_for_minibus_item, parent, false)
            return OrderViewHolder(view, onItemClick)
        }

        override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
            val order = getItem(position)
            holder.bind(order)
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the current list, as ArrayList
         * does.
         */
        fun getItem(position: Int): FeedModelKt {
            return orders[position];
        }

        override fun getItemCount() = orders.size

        /**
         * Views are looked up again on every bind instead of once per holder. The endpoints and
         * dialog fields keep the state of the last endpoints dialog this holder opened.
         */
        class OrderViewHolder(itemView: View, private val onItemClick: (Long) -> Unit) : RecyclerView.ViewHolder(itemView) {

            private lateinit var avatarImageViewMinibusItem: ImageView
            private lateinit var countPlacesValue: TextView
            private lateinit var lineMinibusItem: View
            private lateinit var priceForPlacesValue: TextView
            private lateinit var placesTextMinibusItem: TextView
            lateinit var checkBoxMinibusItem: CheckBox
            private lateinit var detailsMinibusItem: TextView
            lateinit var checkLinearLayoutMinibusItem: LinearLayout
            private lateinit var adressFromValue: TextView
            private lateinit var paymentMethodView: ImageView

            /**
             * The endpoints dialog and its adapter are kept so the list's item listener can
             * dismiss the dialog and read the tapped endpoint.
             */
            private var endpointsDialog: AlertDialog? = null
            private var endpointsAdapter: EndpointAdapter? = null
            private val imageUrlBuilder = ServerUrls()
            private var endpoints = listOf<FeedOrderModel.Endpoint>()

            @SuppressLint("SetTextI18n")
            fun bind(itemFeedModel: FeedModelKt) {
                avatarImageViewMinibusItem = itemView.findViewById(R.id.avatarImageViewMinibusItem)
                countPlacesValue = itemView.findViewById(R.id.countPlacesValue)
                priceForPlacesValue = itemView.findViewById(R.id.priceForPlacesValue)
                adressFromValue = itemView.findViewById(R.id.adressFromValue)
                detailsMinibusItem = itemView.findViewById(R.id.noteMinibusItem)
                checkBoxMinibusItem = itemView.findViewById(R.id.checkBoxMinibusItem)
                checkLinearLayoutMinibusItem = itemView.findViewById(R.id.checkLinearLayoutMinibusItem)
                paymentMethodView = itemView.findViewById(R.id.paymentMethodView)
                placesTextMinibusItem = itemView.findViewById(R.id.placesTextMinibusItem)
                lineMinibusItem = itemView.findViewById(R.id.lineMinibusItem)

                avatarImageViewMinibusItem.visibility = View.VISIBLE
                // The URL is baseUrl plus cp_preview only when the preview is non-empty. Otherwise
                // a null path is loaded and the man drawable is shown, as it is for both
                // placeholder and error.
                PicassoProvider.getInstance(itemView.context).client.load(itemFeedModel.cp_preview?.takeIf { it.isNotEmpty() }?.let { imageUrlBuilder.baseUrl + it })
                        .placeholder(R.drawable.man)
                        .error(R.drawable.man)
                        .into(avatarImageViewMinibusItem);
                // Count and price are cleared first, so a recycled row does not keep the previous
                // order's values when passengers or preferfee is null.
                countPlacesValue.text = ""
                priceForPlacesValue.text = ""
                val passangers = itemFeedModel.passengers
                if (null != passangers) {
                    val countPlaces = passangers.toInt()
                    val ordertypeid = itemFeedModel.ordertypeid
                    // Zero passengers together with ordertypeid 7 shows the request_package text
                    // and hides the places caption. For example, 0 passengers with type 3 still
                    // shows "0".
                    if (countPlaces == 0 && ordertypeid != null && ordertypeid.toInt() == 7) {
                        placesTextMinibusItem.visibility = View.GONE
                        countPlacesValue.text = itemView.context.resources.getString(R.string.request_package)
                    } else {
                        countPlacesValue.text = countPlaces.toString()
                        placesTextMinibusItem.visibility = View.VISIBLE
                    }
                }
                // A null details field hides the note, and any non-null value is shown as it is.
                val details = itemFeedModel.details
                if (details == null) {
                    detailsMinibusItem.visibility = View.GONE
                } else {
                    detailsMinibusItem.visibility = View.VISIBLE
                    detailsMinibusItem.text = details
                }
                val preferfee = itemFeedModel.preferfee
                if (null != preferfee) {
                    // Formatted like the route price: ru-RU grouping placed into the tenge format
                    // string.
                    val price = preferfee.toDouble()
                    val format = NumberFormat.getInstance(Locale("ru", "RU"))
                    priceForPlacesValue.text = String.format(Locale.US, itemView.context.resources.getString(R.string.tenge_icon_count_21), format.format(price))
                }
                adressFromValue.text = ""
                val addressFrom = itemFeedModel.way
                if (null != addressFrom) {
                    // Only the part before the first right-arrow character is shown. For example,
                    // "A → B" shows "A " including the trailing space, and text without the arrow
                    // is shown whole.
                    val n = addressFrom.indexOf('\u2192')
                    if (n == -1) {
                        adressFromValue.text = addressFrom
                    } else {
                        adressFromValue.text = addressFrom.substring(0, n)
                    }
                }
                // The divider line is light gray under the dark theme and black otherwise.
                if (PreferenceStore(itemView.context).isDarkTheme) {
                    lineMinibusItem.setBackgroundColor(itemView.context.resources.getColor(R.color.gray_light_bg))
                } else {
                    lineMinibusItem.setBackgroundColor(itemView.context.resources.getColor(R.color.black))
                }
                // The payment icon is shown only for supported methods. A
                // "kaspi_gold" value is checked before the generic "card" substring match.
                if (ResultCodes.companion.isNotEmpty(itemFeedModel.payment_method)) {
                    val payment = itemFeedModel.payment_method
                    if (payment == "kaspi_gold") {
                        paymentMethodView.visibility = View.VISIBLE
                        paymentMethodView.setImageDrawable(itemView.resources.getDrawable(R.drawable.kaspigold_pay))
                    } else if (payment != null && payment.contains("card")) {
                        paymentMethodView.visibility = View.VISIBLE
                        paymentMethodView.setImageDrawable(itemView.resources.getDrawable(R.drawable.psg_credit_card_orange))
                    } else {
                        paymentMethodView.visibility = View.GONE
                    }
                } else {
                    paymentMethodView.visibility = View.GONE
                }
                checkBoxMinibusItem.visibility = View.VISIBLE
                // The listener is removed before isChecked is restored from the model. Setting the
                // check state on a recycled row therefore does not report a click for that order.
                checkBoxMinibusItem.setOnCheckedChangeListener(null)
                if (itemFeedModel.isChecked) {
                    checkBoxMinibusItem.isChecked = true
                } else {
                    checkBoxMinibusItem.isChecked = false
                }

                // Tapping anywhere in the check area toggles the checkbox. The listener set at the
                // end of bind then reports the order id.
                checkLinearLayoutMinibusItem.setOnClickListener {
                    if (checkBoxMinibusItem.isChecked) {
                        checkBoxMinibusItem.isChecked = false
                    } else {
                        checkBoxMinibusItem.isChecked = true
                    }
                }
                avatarImageViewMinibusItem.setOnClickListener { ImageUtils.showPhotoDialog(itemView.context, itemFeedModel.cp_preview) }
                // wp_str is parsed again on each tap. When fromJson yields null, an empty list is
                // used, which makes showEndpoints show an error toast instead of a dialog.
                adressFromValue.setOnClickListener {
                    val gsonBuilder = GsonBuilder()
                    val gson = gsonBuilder.create()
                    endpoints = gson.fromJson<List<FeedOrderModel.Endpoint>>(itemFeedModel.wp_str, object : TypeToken<List<FeedOrderModel.Endpoint>?>() {}.type) ?: ArrayList()
                    val taxiorderid = itemFeedModel.taxiorderid
                    // Without a taxiorderid the tap has no effect.
                    taxiorderid?.let { id -> showEndpoints(itemView.context, id.toInt(), endpoints) }
                }
                // The listener ignores the new checked value and only passes the order id up. The
                // holder never writes isChecked on the order itself.
                checkBoxMinibusItem.setOnCheckedChangeListener { _, _ ->
                    itemFeedModel.taxiorderid?.let { id ->
                        onItemClick(id.toInt().toLong())
                    }
                }
            }

            /**
             * An empty endpoint list shows the error_try_later toast and returns before any dialog
             * is built. Otherwise the endpoints fill a list in a cancelable dialog. Tapping an
             * item dismisses the dialog and opens a navigator for that endpoint.
             */
            fun showEndpoints(context: Context, taxiOrderId: Int, endpoints: List<FeedOrderModel.Endpoint>) {
                val imageUrlBuilder = ServerUrls()
                val size = endpoints.size
                if (size == 0) {
                    ToastUtils.showToast(context.resources.getString(R.string.error_try_later))
                    return
                }
                endpointsDialog = AlertDialog.Builder(context).create()
                endpointsDialog?.setCancelable(true)
                val inflater: LayoutInflater = LayoutInflater.from(context)
                val dialogView = inflater.inflate(R.layout.endpoints_alert_dialog, null)
                endpointsDialog?.setView(dialogView)
                val backButton = dialogView.findViewById<Button>(R.id.backButton)
                val listView = dialogView.findViewById<ListView>(R.id.listView)
                val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
                val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
                endpointsAdapter = EndpointAdapter()
                // The tapped position indexes into endpointsAdapter, which was filled from the
                // same endpoints list below, before the dialog is shown.
                listView.onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
                    endpointsDialog?.dismiss()
                    openNavigator(context, endpointsAdapter?.getItem(i) as FeedOrderModel.Endpoint, taxiOrderId)
                }

                backButton.setOnClickListener { if (endpointsDialog?.isShowing == true) {endpointsDialog?.dismiss()} }
                endpointsAdapter?.setEndpoints(endpoints)
                listView.adapter = endpointsAdapter
                // The progress bar is hidden immediately because the endpoints are already parsed
                // locally.
                progressBar.visibility = View.GONE
                endpointsDialog?.show()
            }

            /**
             * The saved userNav value is matched against the twogis, mapsme and aparutaxi strings.
             * A match opens that navigator directly; any other value, including null, shows a
             * chooser. Every branch requires non-null endpoint lat and lng, since !! throws on
             * null.
             */
            private fun openNavigator(context: Context, endpoint: FeedOrderModel.Endpoint, taxiOrderId: Int) {
                val session = PreferenceStore(context)
                val userNav: String? = session.userNav
                // An AtomicBoolean serves as a mutable holder that the checkbox listener and the
                // three click listeners share.
                val rememberChoice = AtomicBoolean(false)

                if (userNav == context.resources.getString(R.string.twogis)) {
                    MapNavigator.openDgisRoute(endpoint.lat!!.toDouble(), endpoint.lng!!.toDouble(), context, session)
                } else if (userNav == context.resources.getString(R.string.mapsme)) {
                    MapNavigator.openMapsWithMeRoute(endpoint.lat!!.toDouble(), endpoint.lng!!.toDouble(), context)
                } else if (userNav == context.resources.getString(R.string.aparutaxi)) {
                    MapNavigator.openRouteScreen(endpoint.lat!!.toDouble(), endpoint.lng!!.toDouble(), context, taxiOrderId)
                } else {
                    // In the chooser, each option reports the choice to MetricaEvents, opens the
                    // route, saves the choice when remember is ticked, and dismisses the dialog.
                    val navAlertDialog = AlertDialog.Builder(context).create()
                    navAlertDialog.setCancelable(true)
                    val inflater: LayoutInflater = LayoutInflater.from(context)
                    val dialogView = inflater.inflate(R.layout.navigator_list_alert, null)
                    navAlertDialog.setView(dialogView)
                    val header = dialogView.findViewById<TextView>(R.id.header)
                    header.visibility = View.VISIBLE
                    val subheader = dialogView.findViewById<TextView>(R.id.subheader)
                    subheader.setText(R.string.pick_nav)
                    val rememberNav = dialogView.findViewById<CheckBox>(R.id.rememberNav)
                    rememberNav.setOnCheckedChangeListener { _, isChecked -> rememberChoice.set(isChecked) }
                    val twoGisLayout = dialogView.findViewById<LinearLayout>(R.id.twoGisLayout)
                    twoGisLayout.setOnClickListener {
                        MetricaEvents.reportNavigatorOrderChoice(context.resources.getString(R.string.twogis))
                        // For the twogis option, the choice is saved only if the open call
                        // returned true and remember is ticked.
                        if (MapNavigator.openDgisRoute(endpoint.lat!!.toDouble(), endpoint.lng!!.toDouble(), context, session) && rememberChoice.get()) {
                            session.userNav = context.resources.getString(R.string.twogis)
                        }
                        navAlertDialog.dismiss()
                    }
                    val mapsmeLayout = dialogView.findViewById<LinearLayout>(R.id.mapsmeLayout)
                    mapsmeLayout.setOnClickListener {
                        MetricaEvents.reportNavigatorOrderChoice(context.resources.getString(R.string.mapsme))
                        // For the mapsme option, the same rule applies: the choice is saved only
                        // when the open call returns true and remember is ticked.
                        if (MapNavigator.openMapsWithMeRoute(endpoint.lat!!.toDouble(), endpoint.lng!!.toDouble(), context) && rememberChoice.get()) { session.userNav = context.resources.getString(R.string.mapsme) }
                        navAlertDialog.dismiss()
                    }
                    val valtavanLayout = dialogView.findViewById<LinearLayout>(R.id.valtavanLayout)

                    valtavanLayout.setOnClickListener {
                        MetricaEvents.reportNavigatorOrderChoice(context.resources.getString(R.string.aparutaxi))
                        // The return value of openRouteScreen is not checked, so for this option a
                        // ticked remember box always saves aparutaxi.
                        MapNavigator.openRouteScreen(endpoint.lat!!.toDouble(), endpoint.lng!!.toDouble(), context, taxiOrderId)
                        if (rememberChoice.get()) { session.userNav = context.resources.getString(R.string.aparutaxi) }
                        navAlertDialog.dismiss()
                    }
                    navAlertDialog.show()
                }
            }
        }
    }

}
