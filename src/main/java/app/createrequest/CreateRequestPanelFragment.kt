/*
 * Runs a bottom-sheet panel where a passenger reviews a route, chooses a pickup point, a seat
 * count and a trip date, and then sends a create-order result to the listener. Route data arrives
 * as UiState values from CreateRequestViewModel and is handled in setState. Date choices come back
 * from PassengerDatesPanelFragment through the "requestKeyPassengerDates" fragment result. Both
 * paths write into the shared activity-scoped view models and then redraw the views, while
 * updatePriceDisplay and updateRequestButtonStyle recompute the price, seat count and button look
 * from that shared state. The pinned button bar is inflated in onViewCreated, so every method that
 * touches buttons needs that step to have run first.
 */
package app.createrequest

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.CheckRouteTaxiDetailsModel
import kz.valtavan.aparupassenger.utils.DialogHelper
import minibus.request.CreateRequestViewModel
import minibus.request.PassengerDatesPanelViewModel

/**
 * The fragment is its own View.OnClickListener, so every row, arrow and seat button wired in
 * onViewCreated goes through onClick, while the pinned create button has a separate handler.
 */
class CreateRequestPanelFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Main-thread scope used only for argument loading; it is not bound to any lifecycle and is
     * cancelled in onDestroy.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Activity-scoped, so the same instance is shared with other fragments of the activity that
     * request this class; it holds the route details and date selection read here.
     */
    private val viewModel: PassengerDatesPanelViewModel by activityViewModels()
    /**
     * Activity-scoped store for the panel's selections, price and flags; most methods here read
     * and write it instead of keeping local fields.
     */
    private val createRequestViewModel: CreateRequestViewModel by activityViewModels()
    /**
     * The one alert tracked by showAlert, closed by its own close button, by onPause or by the
     * next showAlert.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Pinned create-button bar, inflated in onViewCreated inside the dialog block; reading it
     * before that throws because it is lateinit.
     */
    private lateinit var buttons: View
    private var savedState: Bundle? = null

    /**
     * With enabled true, the button shows routeText from the view model on an orange oval; with
     * false, it shows the select-date prompt on a gray oval. Nothing changes while the fragment
     * has no context.
     */
    fun updateRequestButtonStyle(enabled: Boolean) {
        context?.let { ctx ->
            if (enabled) {
                buttons.findViewById<Button>(R.id.createRequestButton).text = createRequestViewModel.routeText
                buttons.findViewById<Button>(R.id.createRequestButton).background = ctx.getDrawable(R.drawable.button_orange_oval)
            } else {
                buttons.findViewById<Button>(R.id.createRequestButton).text = context?.resources?.getString(R.string.select_date_time)
                buttons.findViewById<Button>(R.id.createRequestButton).background = ctx.getDrawable(R.drawable.button_gray_oval)
            }
        }
    }

    /**
     * Called once the order from this panel has been created: the booking is done, so the panel
     * closes (its onDestroy result then carries no new order).
     */
    fun refreshPanel() {
        createRequestViewModel.isButtonsEnabled = true
        // The isAdded check means a call after the panel is detached only resets the flag;
        // dismissAllowingStateLoss lets the close go through even after the host has saved its
        // state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Package mode relabels the row and hides the minus, count and plus controls, since
     * updatePriceDisplay prices a package by price_package whatever the seat count. requireView
     * throws if the view is gone.
     */
    fun showSendPackageMode() {
        requireView().findViewById<TextView>(R.id.needSeatsText).text = requireContext().resources.getText(R.string.send_package)

        requireView().findViewById<ImageView>(R.id.minusButtonRequestPanel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.countSeatsValueRequestPanel).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.plusButtonRequestPanel).visibility = View.GONE
    }

    /**
     * Undoes showSendPackageMode by restoring the seat label and showing the counter controls
     * again.
     */
    fun showNeedSeatsMode() {
        requireView().findViewById<TextView>(R.id.needSeatsText).text = requireContext().resources.getText(R.string.need_seats_text)

        requireView().findViewById<ImageView>(R.id.minusButtonRequestPanel).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.countSeatsValueRequestPanel).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.plusButtonRequestPanel).visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only inflates the sheet content; the pinned button bar and all listeners are set up in
        // onViewCreated, once the dialog exists.
        return inflater.inflate(R.layout.passenger_create_request_panel, container, false)
    }

    /**
     * The neutral values use the same keys and types as the order result in onCreateRequestClick,
     * so the listener reads one bundle shape and tells the cases apart by
     * bundleKeyCreateTaxiOrder.
     */
    override fun onDestroy() {
        // Tell the listener that no order is to be created
        setFragmentResult(
            "requestKeyCreateRequestButton", bundleOf(
                "bundleKeyCreateTaxiOrder" to false,
                "bundleKeyPhoneNumber" to "",
                "bundleKeyMeetingdatetime" to "",
                "bundleKeyMeetingdatetimLable" to "",
                "bundleKeyPassengers" to 0,
                "bundleKeyPriceFull" to 0.0,
                "bundleKeySelectId" to 0,
                "bundleKeySelectType" to 0,
                "resultIsSelectMeetPlace" to false,
                "resultMeetPlace" to "",
                "resultIsSendPackageForm" to false
            )
        )

        super.onDestroy()
        // Clearing the host's ViewModelStore clears every activity-scoped view model, including
        // both used here, so a panel opened later gets fresh instances with no leftover selection,
        // price or flags.
        activity?.viewModelStore?.clear()
        // The scope is not tied to a lifecycle, so it is cancelled here, and any loadArguments
        // call still running stops with it.
        coroutineScope.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) savedState = savedInstanceState
        // Density converts the dp sizes below into pixels; at density 3.0, 350 dp becomes 1050 px.
        val scaleValue = requireContext().resources.displayMetrics.density
        // "_" marks that no date is chosen. showRouteDetails compares against it directly, while
        // onClick and updatePickUpColors treat any text of two characters or fewer as no date.
        createRequestViewModel.meetingDateTime = "_"

        // Загружаем все данные асинхронно
        arguments?.let { args ->
            coroutineScope.launch {
                // Argument loading runs in the Main-dispatcher scope, and its outcome reaches the
                // panel through the state observed at the end of this method, not through a return
                // value.
                createRequestViewModel.loadArguments(args)
            }
        }

        // Set proper height
        dialog?.let { dialog ->
            val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet)
            // Requires the dialog to contain the Material sheet container with id
            // design_bottom_sheet, since the cast is unchecked.
            val frameLayout = bottomSheetInternal as FrameLayout
            val bottomSheetBehavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(frameLayout)
            // The collapsed height is 350 dp. With setHideable(false), a downward swipe stops at
            // this height instead of hiding the sheet.
            bottomSheetBehavior.peekHeight = (350 * scaleValue).toInt()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            bottomSheetBehavior.setHideable(false)

            // The cast relies on the dialog of a BottomSheetDialogFragment being a
            // BottomSheetDialog, which the base class creates when onCreateDialog is not
            // overridden.
            val bottomSheetDialog = dialog as BottomSheetDialog
            val coordinatorLayout = bottomSheetDialog.findViewById<CoordinatorLayout>(R.id.coordinator)
            val bottomContainer = bottomSheetDialog.findViewById<FrameLayout>(R.id.container)
            // The bar goes into the dialog's outer container, not into the sheet, so it stays
            // pinned to the screen bottom while the sheet is dragged.
            buttons = bottomSheetDialog.layoutInflater.inflate(R.layout.button_create_request_panel, null)
            val buttonCreateTaxiOrderLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Fixed 100 dp height, aligned to the bottom of the container.
            buttonCreateTaxiOrderLayoutParams.height = (100 * scaleValue).toInt()
            buttonCreateTaxiOrderLayoutParams.gravity = Gravity.BOTTOM
            buttons.layoutParams = buttonCreateTaxiOrderLayoutParams
            bottomContainer?.addView(buttons)
            // Keep the sheet content above the pinned buttons
            buttons.post {
                // The cast requires the coordinator layout's params to support margins.
                val params =
                    coordinatorLayout?.layoutParams as ViewGroup.MarginLayoutParams
                // Measured with UNSPECIFIED specs, so measuredHeight is the bar's natural content
                // height rather than the 100 dp set above.
                buttons.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED
                    ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val buttonHeight = buttons.measuredHeight
                // The margin is the bar height minus 8 dp, so the sheet overlaps the bar by 8 dp.
                // For example, a 300 px bar at density 3.0 gives 300 − 24 = 276 px.
                val offset = 8 * scaleValue
                params.bottomMargin = (buttonHeight - offset).toInt()
                bottomContainer?.requestLayout()
            }
        }

        // Relies on the dialog block above having inflated buttons; the create button gets its own
        // handler and the other controls go to onClick.
        buttons.findViewById<Button>(R.id.createRequestButton).setOnClickListener(::onCreateRequestClick)
        requireView().findViewById<ImageView>(R.id.closeButtonRequestPanel).setOnClickListener(this@CreateRequestPanelFragment)
        requireView().findViewById<ImageView>(R.id.pickUpFromAddress).setOnClickListener(this@CreateRequestPanelFragment)
        requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).setOnClickListener(this@CreateRequestPanelFragment)
        requireView().findViewById<TextView>(R.id.pickUpFromAddressTextView).setOnClickListener(this@CreateRequestPanelFragment)
        requireView().findViewById<ImageView>(R.id.nextNearFuture).setOnClickListener(this@CreateRequestPanelFragment)
        requireView().findViewById<TextView>(R.id.nearFutureTextView).setOnClickListener(this@CreateRequestPanelFragment)
        requireView().findViewById<ImageView>(R.id.minusButtonRequestPanel).setOnClickListener(this@CreateRequestPanelFragment)
        requireView().findViewById<ImageView>(R.id.plusButtonRequestPanel).setOnClickListener(this@CreateRequestPanelFragment)

        // Result sent back by the dates panel. A missing time falls back to "_" and other missing
        // strings fall back to empty text, so an absent time reads as no date chosen.
        setFragmentResultListener("requestKeyPassengerDates") { key, bundle ->
            createRequestViewModel.selectId = bundle.getInt("selectIdPassengerDates")
            createRequestViewModel.isRouteFound = bundle.getBoolean("resultSelectPassengerDates")
            createRequestViewModel.selectType = bundle.getInt("selectTypeDatePassenger")
            createRequestViewModel.meetingDateTime =
                bundle.getString("selectTimePassengerDates", "_")
            createRequestViewModel.meetingDateTimeLabel =
                bundle.getString("selectTimeLablePassengerDates", "")
            createRequestViewModel.manyPassengersText =
                bundle.getString("messageDatePassenger", "")
            createRequestViewModel.routeText = bundle.getString("buttonTitleDatePassenger", "")
            createRequestViewModel.meetPlaceName = bundle.getString("meetPlaceDatePassenger", "")
            createRequestViewModel.priceMeetingAddress = bundle.getDouble("priceMeetingAddressDatePassenger")
            createRequestViewModel.isButtonsEnabled =
                bundle.getBoolean("isSuccessTimePassenger")

            // When isRouteFound is false, the else branch shows manyPassengersText as an alert and
            // closes the panel instead of redrawing it.
            if (createRequestViewModel.isRouteFound) {
                // If parseCheckRouteModel yields null, the earlier checkRouteModel stays in use
                // for the price.
                createRequestViewModel.parseCheckRouteModel(bundle.getString("CheckRoutePassenger", ""))?.let { route ->
                    createRequestViewModel.checkRouteModel = route
                    if (createRequestViewModel.isSelectFromMeetPlace && route.meet_place != null) {
                        createRequestViewModel.meetPlaceName = route.meet_place
                        requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).text = route.meet_place
                    }
                }
                // A negative selectId or selectType means no date was picked. isDateChosen then
                // stays false, the price rows are hidden, and the create button only reopens date
                // selection.
                if (createRequestViewModel.selectId >= 0 && createRequestViewModel.selectType >= 0) {
                    createRequestViewModel.isDateChosen = true
                    requireView().findViewById<TextView>(R.id.commentTextView).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.toPayTextView).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.toPayValue).setVisibility(View.VISIBLE)
                } else {
                    createRequestViewModel.isDateChosen = false
                    requireView().findViewById<TextView>(R.id.commentTextView).setVisibility(View.INVISIBLE)
                    requireView().findViewById<TextView>(R.id.toPayTextView).setVisibility(View.INVISIBLE)
                    requireView().findViewById<TextView>(R.id.toPayValue).setVisibility(View.INVISIBLE)
                }
                updateRequestButtonStyle(createRequestViewModel.isDateChosen)

                if (createRequestViewModel.isDateChosen) {
                    buttons.findViewById<Button>(R.id.createRequestButton).text = createRequestViewModel.routeText
                    updatePickUpColors()
                }
                requireView().findViewById<TextView>(R.id.nearFutureTextView).text = createRequestViewModel.meetingDateTimeLabel

                // Messages of two characters or fewer count as empty and hide the comment row.
                // Longer ones are rendered as HTML, using compact mode on API 24 and above.
                if (createRequestViewModel.manyPassengersText.length > 2) {
                    requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        requireView().findViewById<TextView>(R.id.commentTextView).text = Html.fromHtml(
                            createRequestViewModel.manyPassengersText, Html.FROM_HTML_MODE_COMPACT
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.commentTextView).text = Html.fromHtml(
                            createRequestViewModel.manyPassengersText
                        )
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.GONE
                }

                // A meet-place name of two or more characters keeps the current pickup display. A
                // shorter or null name falls back to the passenger's own address and clears
                // isSelectFromMeetPlace, which puts the meeting-address surcharge back into the
                // price.
                if (createRequestViewModel.meetPlaceName != null && createRequestViewModel.meetPlaceName!!.length >= 2) {

                } else {
                    requireView().findViewById<TextView>(R.id.pickUpFromAddressTextView).text = context?.resources?.getString(R.string.pick_up_from_address)
                    requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).text = createRequestViewModel.addressFromText
                    createRequestViewModel.lastAddressText = createRequestViewModel.addressFromText
                    createRequestViewModel.isSelectFromMeetPlace = false
                }
                buttons.findViewById<Button>(R.id.createRequestButton).text = createRequestViewModel.routeText
                updatePriceDisplay()
                // refreshButtonState runs last: it restyles the button from isButtonsEnabled and
                // recomputes price and seat count. So its text and background win over the ones
                // chosen from isDateChosen above whenever the two flags differ.
                refreshButtonState(createRequestViewModel.isButtonsEnabled)
            } else {
                // The alert is shown before dismiss, so onPause sees isRemoving and leaves the
                // alert open.
                showAlert(createRequestViewModel.manyPassengersText)
                dismiss()
            }
        }

        // Colours the pickup row for the current meetingDateTime, which was reset to "_" above, so
        // the row starts in its grey state.
        updatePickUpColors()

        // State is observed with the view's lifecycle, so setState runs only while the view
        // exists.
        createRequestViewModel.state.observe(viewLifecycleOwner, ::setState)
    }

    /**
     * Routes each UiState to its handler; Loading only writes a log line and changes no view.
     */
    fun setState(state: CreateRequestViewModel.UiState) {
        when (state) {
            is CreateRequestViewModel.UiState.Loading -> {
                Log.v("log_valtavan_driver", "DatesPanelFragment setState - Loading")
            }
            is CreateRequestViewModel.UiState.RouteLoaded -> {
                showRouteDetails(state.checkRouteModel, state.isSendPackageForm)
            }
            is CreateRequestViewModel.UiState.RouteWithDateLoaded -> {
                showRouteDetailsWithDate(state.checkRouteModel, state.addressFromText, state.phoneNumber)
            }
            is CreateRequestViewModel.UiState.MessageState -> {
                showAlert(state.text)
            }
            is CreateRequestViewModel.UiState.ErrorState -> {
                showErrorAndClose(state.text)
            }
            is CreateRequestViewModel.UiState.ButtonsState -> {
                refreshButtonState(state.isEnabled)
            }
            is CreateRequestViewModel.UiState.ToastState -> {
                showToast(state.error)
            }
        }
    }

    /**
     * Dispatches clicks from the controls registered in onViewCreated by view id; any other id is
     * ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.closeButtonRequestPanel) {
            dismiss()
        } else if (id == R.id.pickUpFromAddress || id == R.id.pickUpFromAddressValue || id == R.id.pickUpFromAddressTextView) {
            // Choosing a pickup needs a real date first; with "_" or any text of two characters or
            // fewer, a toast is shown instead.
            if (createRequestViewModel.meetingDateTime != null && createRequestViewModel.meetingDateTime.length > 2) {
                selectPickUpAddress()
            } else {
                showToast(context?.resources?.getString(R.string.select_travel_time_2))
            }
        } else if (id == R.id.nextNearFuture || id == R.id.nearFutureTextView) {
            // When isButtonsEnabled is false, the dates row only repeats manyPassengersText as an
            // alert.
            if (createRequestViewModel.isButtonsEnabled) {
                context?.let { ctx -> 
                    // Проверяем, есть ли dates_trip и достаточно ли элементов
                    val datesTrip = viewModel.routeDetails?.dates_trip
                    // With no dates_trip in routeDetails, a new request is submitted. The dates
                    // panel below still opens whenever routeDetails and meetPlaceName are set, so
                    // one tap can do both.
                    if (datesTrip == null || datesTrip.size <= 0) {
                        createRequestViewModel.submitRequest(ctx, "")
                    }
                }
                if (viewModel.routeDetails != null && createRequestViewModel.meetPlaceName != null) {
                    openDatesPanel(
                        createRequestViewModel.passengers,
                        createRequestViewModel.meetPlaceName.toString(),
                        createRequestViewModel.meetingDateTime
                    )
                }
            } else {
                showAlert(createRequestViewModel.manyPassengersText)
            }
        } else if (id == R.id.minusButtonRequestPanel) {
            val numberSeats = requireView().findViewById<TextView>(R.id.countSeatsValueRequestPanel)
            // The count is read back from the TextView that updatePriceDisplay writes, and the
            // floor is one seat. For example, "1" does nothing, and "3" sets passengers to 2 and
            // resubmits.
            if (numberSeats.text != null && numberSeats.text.length > 0) {
                val numberTemp = numberSeats.text.toString().toInt()
                if (numberTemp > 1) {
                    createRequestViewModel.passengers = numberTemp - 1
                    context?.let { ctx -> createRequestViewModel.submitRequest(ctx, "") }
                }
            }
        } else if (id == R.id.plusButtonRequestPanel) {
            val numberSeats = requireView().findViewById<TextView>(R.id.countSeatsValueRequestPanel)
            if (numberSeats.text != null && numberSeats.text.length > 0) {
                val numberTemp = numberSeats.text.toString().toInt()
                // No upper limit is checked here: "3" becomes 4 passengers, and a new request is
                // submitted with that count.
                createRequestViewModel.passengers = numberTemp + 1
                context?.let { ctx -> createRequestViewModel.submitRequest(ctx, "") }
            }
        }
    }

    /**
     * Nothing happens without a checkRouteModel. With one, the three dialog calls share the
     * address, meet-place name and surcharge, and differ only in the two leading flags and the
     * second callback. Only a route with a meet place plus a meetPlaceName longer than two
     * characters gets applyCollectionPoint; the other calls get the empty onMeetPlaceCancelled.
     */
    private fun selectPickUpAddress() {
        // The 0.0 fallback is reached only when checkRouteModel is null, and then no dialog is
        // shown, so any dialog always receives the route's surcharge.
        val priceMeetingAddress = if (createRequestViewModel.checkRouteModel != null) {
            createRequestViewModel.checkRouteModel?.price_meeting_address
        } else {
            0.0
        }
        if (createRequestViewModel.checkRouteModel != null) {
            // Without a route meet place, the dialog offers only the passenger's address, and
            // confirming switches pickup to that address.
            if (createRequestViewModel.checkRouteModel?.meet_place == null) {
                DialogHelper.showAddressSelectDialog(
                    false, false, context,
                    createRequestViewModel.addressFromText,
                    createRequestViewModel.meetPlaceName,
                    priceMeetingAddress!!,
                    { text -> applyPassengerAddress(text) },
                    { text -> onMeetPlaceCancelled(text) })
            } else {
                // The collection point is offered only for a name of three or more characters; a
                // two-letter name falls through to the address-only dialog.
                if (createRequestViewModel.meetPlaceName != null && createRequestViewModel.meetPlaceName!!.length > 2) {
                    DialogHelper.showAddressSelectDialog(
                        true, createRequestViewModel.isSelectFromMeetPlace, context,
                        createRequestViewModel.addressFromText,
                        createRequestViewModel.meetPlaceName,
                        priceMeetingAddress!!,
                        { text -> applyPassengerAddress(text) },
                        { text -> applyCollectionPoint(text) })
                } else {
                    DialogHelper.showAddressSelectDialog(
                        false, false, context,
                        createRequestViewModel.addressFromText,
                        createRequestViewModel.meetPlaceName,
                        priceMeetingAddress!!,
                        { text -> applyPassengerAddress(text) },
                        { text -> onMeetPlaceCancelled(text) })
                }
            }
        }
    }

    /**
     * This callback switches pickup back to the passenger's own address. It
     * clears both meet-place flags and restores the surcharge in the price.
     */
    private fun applyPassengerAddress(text: String) {
        createRequestViewModel.isMeetPlaceSelected = false
        createRequestViewModel.isSelectFromMeetPlace = false
        updatePickUpColors()
        requireView().findViewById<TextView>(R.id.pickUpFromAddressTextView).text = context?.resources?.getString(R.string.pick_up_from_address)
        requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).text = createRequestViewModel.addressFromText
        updatePriceDisplay()
    }

    /**
     * Second callback of the address-only dialogs; it changes nothing, so the current pickup and
     * price stay as they were.
     */
    private fun onMeetPlaceCancelled(text: String) {}

    /**
     * Callback for confirming the route's meet place. The row shows meetPlaceName from the view
     * model, and setting isSelectFromMeetPlace drops the meeting-address surcharge in
     * updatePriceDisplay.
     */
    private fun applyCollectionPoint(text: String) {
        if (createRequestViewModel.meetPlaceName != null) {
            createRequestViewModel.isSelectFromMeetPlace = true
            updatePickUpColors()
            requireView().findViewById<TextView>(R.id.pickUpFromAddressTextView).text = getString(R.string.from_collection_point_text)
            requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).text = createRequestViewModel.meetPlaceName
        } else {
            createRequestViewModel.isSelectFromMeetPlace = false
        }
        updatePriceDisplay()
    }

    /**
     * Restyles the create button and recomputes the price and seat count together; it is used by
     * state updates and by the dates result.
     */
    fun refreshButtonState(isButtonsEnabled: Boolean) {
        updateRequestButtonStyle(isButtonsEnabled)
        updatePriceDisplay()
    }

    /**
     * Derives basePrice from checkRouteModel and the shared flags, then writes price and seat
     * count to the view. A package costs price_package. Seats cost price_seat times passengers,
     * with zero passengers priced as one seat, and the surcharge is added unless the collection
     * point is chosen. For example, price_seat 2500, 3 passengers and a surcharge of 500 at the
     * own address give 7500 + 500 = 8000. Without a route, the price is 0.0.
     */
    private fun updatePriceDisplay() {
        createRequestViewModel.basePrice = if (createRequestViewModel.checkRouteModel != null) {
            val pricePackage = if (createRequestViewModel.isSendPackageForm) {
                createRequestViewModel.checkRouteModel!!.price_package
            } else {
                if (createRequestViewModel.passengers == 0) {
                    createRequestViewModel.checkRouteModel!!.price_seat
                } else {
                    createRequestViewModel.checkRouteModel!!.price_seat * createRequestViewModel.passengers
                }
            }
            if (!createRequestViewModel.isSelectFromMeetPlace) {
                pricePackage + createRequestViewModel.checkRouteModel!!.price_meeting_address
            } else {
                pricePackage
            }
        } else {
            0.0
        }

        // The ru-RU format groups thousands with a space, so 8000 shows as "8 000". basePrice is
        // truncated to Int first, so 8000.75 shows the same. The grouped number is the only
        // argument given to the tenge_icon_count_21 format string.
        val numberFormat = NumberFormat.getInstance(Locale("ru", "RU"))
        requireView().findViewById<TextView>(R.id.toPayValue).text = java.lang.String.format(
            Locale.US, context?.resources?.getString(R.string.tenge_icon_count_21),
            numberFormat.format(createRequestViewModel.basePrice.toInt())
        )
        // The seat count text is rewritten from passengers on every call, and this is the value
        // the minus and plus handlers read back.
        requireView().findViewById<TextView>(R.id.countSeatsValueRequestPanel).text = createRequestViewModel.passengers.toString()
    }

    private fun onCreateRequestClick(view: View) {
        // An order is sent only when a date is chosen and the price is positive.
        // Otherwise the button acts as "choose date" and opens the dates panel.
        if (createRequestViewModel.isDateChosen && createRequestViewModel.basePrice > 0.0) {
            // Uses the dates panel view model's selection. A -1 on either index, or a null entry
            // at that position in dateTrips, sends "_" as the meeting time. Both indexes must lie
            // within dateTrips and its dates list.
            if (viewModel.selectTypePassenger == -1 || viewModel.selectId == -1) {
                createRequestViewModel.meetingDateTime = "_"
            } else if (viewModel.dateTrips[viewModel.selectTypePassenger].dates[viewModel.selectId] == null) {
                createRequestViewModel.meetingDateTime = "_"
            }

            // When pickup is the passenger's address, meetPlaceName is overwritten with that
            // address. So resultMeetPlace carries the actual pickup text in both cases, and the
            // view model keeps it afterwards.
            if (!createRequestViewModel.isSelectFromMeetPlace) {
                createRequestViewModel.meetPlaceName = createRequestViewModel.addressFromText
            }
            // Uses the same key and bundle shape as the neutral result in onDestroy, with
            // bundleKeyCreateTaxiOrder true; the panel stays open after sending it.
            setFragmentResult(
                "requestKeyCreateRequestButton", bundleOf(
                    "bundleKeyCreateTaxiOrder" to true,
                    "bundleKeyPhoneNumber" to createRequestViewModel.phoneNumber,
                    "bundleKeyMeetingdatetime" to createRequestViewModel.meetingDateTime,
                    "bundleKeyMeetingdatetimLable" to createRequestViewModel.meetingDateTimeLabel,
                    "bundleKeyPassengers" to createRequestViewModel.passengers,
                    "bundleKeyPriceFull" to createRequestViewModel.basePrice,
                    "bundleKeySelectId" to createRequestViewModel.selectId,
                    "bundleKeySelectType" to createRequestViewModel.selectType,
                    "resultIsSelectMeetPlace" to createRequestViewModel.isSelectFromMeetPlace,
                    "resultMeetPlace" to createRequestViewModel.meetPlaceName,
                    "resultIsSendPackageForm" to createRequestViewModel.isSendPackageForm
                )
            )
        } else {
            // Same fallback as the dates row in onClick: resubmit when no dates_trip exists, then
            // open the dates panel if routeDetails and meetPlaceName are set.
            context?.let { ctx -> 
                // Проверяем, есть ли dates_trip и достаточно ли элементов
                val datesTrip = viewModel.routeDetails?.dates_trip
                if (datesTrip == null || datesTrip.size <= 0) {
                    createRequestViewModel.submitRequest(ctx, "")
                }
            }

            if (viewModel.routeDetails != null && createRequestViewModel.meetPlaceName != null) {
                openDatesPanel(
                    createRequestViewModel.passengers,
                    createRequestViewModel.meetPlaceName.toString(),
                    createRequestViewModel.meetingDateTime
                )
            }
        }
    }

    /**
     * Packs the route, order data, payment type, addresses, positions, phone and warning text from
     * CreateRequestViewModel into the dates panel's arguments, plus the seat count, meet place and
     * time passed in. The chosen values come back through the requestKeyPassengerDates result
     * handled in onViewCreated.
     */
    fun openDatesPanel(
        passengers: Int,
        meet_place: String,
        selectTime: String,
    ) {
        val bundle = Bundle()
        bundle.putSerializable("CheckRoutePassenger", createRequestViewModel.serializeCheckRouteModel())
        bundle.putSerializable("OrderDataPassenger", createRequestViewModel.serializeOrderData())
        bundle.putString("paymentMethodTypePassenger", createRequestViewModel.serializePaymentMethodType())
        bundle.putString("addressFromTextPassenger", createRequestViewModel.addressFromText)
        bundle.putString("nextaddressPassenger", createRequestViewModel.serializeNextAddress())
        bundle.putString("positionsTaxiPassenger", createRequestViewModel.serializePositions())
        bundle.putString("phoneNumberPassenger", createRequestViewModel.phoneNumber)
        bundle.putString("warnFormPassenger", createRequestViewModel.warnForm)

        bundle.putInt("passengersPassenger", passengers)
        bundle.putString("meetPlacePassenger", meet_place)
        bundle.putString("selectTimePassenger", selectTime)

        bundle.putInt("selectIdPassenger", createRequestViewModel.selectId)
        bundle.putInt("selectTypePassenger", createRequestViewModel.selectType)

        // fromMeetPlacePassenger carries isMeetPlaceSelected. The route handlers set it from
        // whether meet_place exists, and applyPassengerAddress clears it; it is separate from
        // isSelectFromMeetPlace.
        bundle.putBoolean("fromMeetPlacePassenger", createRequestViewModel.isMeetPlaceSelected)
        bundle.putBoolean("isSuccessTimePassenger", createRequestViewModel.isButtonsEnabled)

        // The duplicate check looks up the tag in parentFragmentManager, while the panel is shown
        // in the activity's supportFragmentManager; these are the same manager when this panel was
        // itself shown from the activity. Nothing opens when the fragment has no activity.
        if (parentFragmentManager.findFragmentByTag("PassengerDatesPanelFragment") == null) {
            val datesPanel = PassengerDatesPanelFragment()
            val hostActivity = activity
            if (hostActivity != null) {
                datesPanel.arguments = bundle
                datesPanel.show(hostActivity.supportFragmentManager, "PassengerDatesPanelFragment")
            }
        }
    }

    /**
     * Keeps at most one tracked alert: any previous one is dismissed before the new one replaces
     * it in alertDialog. The close button is optional in the layout and is wired only when
     * present.
     */
    fun showAlert(text: String) {
        alertDialog?.dismiss()
        val builder = AlertDialog.Builder(context)
        alertDialog = builder.create()
        val inflater = LayoutInflater.from(context)
        val dialogView: View = inflater.inflate(R.layout.standart_alert_dialog, null)
        alertDialog?.setView(dialogView)
        val exit = dialogView.findViewById<Button>(R.id.close)
        if (exit != null) {
            exit.setOnClickListener { view -> dismissAlertDialog(view) }
            exit.text = context?.resources?.getString(R.string.close)
        }
        dialogView.findViewById<TextView>(R.id.textView).text = text
        alertDialog?.show()
    }

    /**
     * Alert first, then dismiss, so onPause sees isRemoving and leaves the alert open after the
     * sheet closes.
     */
    fun showErrorAndClose(text: String) {
        showAlert(text)
        dismiss()
    }

    private fun dismissAlertDialog(view: View) {
        alertDialog?.dismiss()
    }

    /**
     * Short toast on the host activity; the pickup branch of onClick passes null when the fragment
     * has no context.
     */
    fun showToast(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Pausing re-enables the buttons flag and closes any open alert, unless the panel is being
     * removed, so an alert shown while the panel closes stays visible.
     */
    override fun onPause() {
        super.onPause()
        createRequestViewModel.isButtonsEnabled = true
        if (!isRemoving) alertDialog?.dismiss()
    }

    /**
     * Handles RouteLoaded. The route is stored in the dates panel view model, where onClick and
     * onCreateRequestClick check it before opening the dates panel; checkRouteModel is not changed
     * here.
     */
    private fun showRouteDetails(checkRouteTaxiDetailsModel: CheckRouteTaxiDetailsModel?, isSendPackageForm: Boolean) {
        if (checkRouteTaxiDetailsModel != null) {
            viewModel.routeDetails = checkRouteTaxiDetailsModel
            // isMeetPlaceSelected mirrors whether the route offers a meet place.
            if (checkRouteTaxiDetailsModel.meet_place == null) {
                createRequestViewModel.isMeetPlaceSelected = false
            } else {
                createRequestViewModel.isMeetPlaceSelected = true
            }
            // A meet-place name shorter than two characters shows the passenger address instead.
            if (createRequestViewModel.meetPlaceName.length < 2) {
                requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).text = createRequestViewModel.addressFromText
            } else {
                requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).text = createRequestViewModel.meetPlaceName
            }

            // price_full is assigned first, but updatePriceDisplay recomputes basePrice right away
            // and sets it to 0.0 if checkRouteModel is still null.
            createRequestViewModel.basePrice = checkRouteTaxiDetailsModel.price_full.toDouble()
            updatePriceDisplay()

            buttons.findViewById<Button>(R.id.createRequestButton).text = checkRouteTaxiDetailsModel.button_title
            if (checkRouteTaxiDetailsModel.comment != null) {
                checkRouteTaxiDetailsModel.comment?.let { comment ->
                    if (comment.length > 2) {
                        requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.VISIBLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            requireView().findViewById<TextView>(R.id.commentTextView).text =
                                Html.fromHtml(comment, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            requireView().findViewById<TextView>(R.id.commentTextView).text = Html.fromHtml(comment)
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.GONE
                    }
                }
            }
            // The display mode comes from the state's flag, while updatePriceDisplay and the
            // passenger default below read isSendPackageForm from the view model.
            if (isSendPackageForm) {
                showSendPackageMode()
            } else {
                showNeedSeatsMode()
            }
            // A seat order starts at one passenger and a package at zero. This runs after
            // updatePriceDisplay, so a zero count written there is replaced by "1" for seat
            // orders.
            if (createRequestViewModel.passengers > 0) {
                requireView().findViewById<TextView>(R.id.countSeatsValueRequestPanel).text = createRequestViewModel.passengers.toString()
            } else {
                if (!createRequestViewModel.isSendPackageForm) {
                    requireView().findViewById<TextView>(R.id.countSeatsValueRequestPanel).text = "1"
                    createRequestViewModel.passengers = 1
                } else {
                    createRequestViewModel.passengers = 0
                }
            }
            // Here only the exact "_" marker counts as no date; the price and comment rows stay
            // hidden until a date is picked.
            if (createRequestViewModel.meetingDateTime == "_") {
                createRequestViewModel.isDateChosen = false
                requireView().findViewById<TextView>(R.id.commentTextView).setVisibility(View.INVISIBLE)
                requireView().findViewById<TextView>(R.id.toPayTextView).setVisibility(View.INVISIBLE)
                requireView().findViewById<TextView>(R.id.toPayValue).setVisibility(View.INVISIBLE)
            } else {
                createRequestViewModel.isDateChosen = true
                requireView().findViewById<TextView>(R.id.commentTextView).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.toPayTextView).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.toPayValue).setVisibility(View.VISIBLE)
            }
            updateRequestButtonStyle(createRequestViewModel.isDateChosen)
            requireView().findViewById<TextView>(R.id.nearFutureTextView).text = createRequestViewModel.meetingDateTimeLabel
        }
    }

    /**
     * Handles RouteWithDateLoaded. It stores the route in both view models and records address and
     * phone, then sets the date, price and button state from meetingDateTime, selectId and the
     * recomputed price.
     */
    private fun showRouteDetailsWithDate(checkRouteTaxiDetails: CheckRouteTaxiDetailsModel?,
                                         addressFromText: String,
                                         phoneNumber: String) {
        if (checkRouteTaxiDetails != null) {
            viewModel.routeDetails = checkRouteTaxiDetails
            createRequestViewModel.checkRouteModel = checkRouteTaxiDetails
            if (checkRouteTaxiDetails.meet_place == null) {
                createRequestViewModel.isMeetPlaceSelected = false
            } else {
                createRequestViewModel.isMeetPlaceSelected = true
            }
            createRequestViewModel.lastAddressText = addressFromText
            createRequestViewModel.phoneNumber = phoneNumber

            requireView().findViewById<TextView>(R.id.pickUpFromAddressValue).text = addressFromText

            createRequestViewModel.basePrice = checkRouteTaxiDetails.price_full.toDouble()
            // Both conditions must hold to treat the date as unchosen. For example, "_" with
            // selectId 2 still counts as chosen, and so does a real time with selectId 0.
            if (createRequestViewModel.meetingDateTime == "_" && createRequestViewModel.selectId <= 0) {
                createRequestViewModel.isDateChosen = false
                requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.toPayTextView).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.toPayValue).visibility = View.INVISIBLE
            } else {
                createRequestViewModel.isDateChosen = true
                requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.toPayTextView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.toPayValue).visibility = View.VISIBLE
            }
            // Both branches call updatePriceDisplay, the second one through refreshButtonState, so
            // the basePrice tested below is the recomputed value, not price_full. A negative
            // selectId or a zero price gives the grey button and the select-date label.
            if (createRequestViewModel.basePrice > 0 && createRequestViewModel.selectId >= 0) {
                updateRequestButtonStyle(createRequestViewModel.isDateChosen)
                requireView().findViewById<TextView>(R.id.nearFutureTextView).text = createRequestViewModel.meetingDateTimeLabel

                requireView().findViewById<TextView>(R.id.toPayValue).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.toPayTextView).visibility = View.VISIBLE
                updatePriceDisplay()
            } else {
                updateRequestButtonStyle(false)
                refreshButtonState(false)
                val context = context
                requireView().findViewById<TextView>(R.id.nearFutureTextView).text = context?.resources?.getString(R.string.select_date_time_btn)

                requireView().findViewById<TextView>(R.id.toPayValue).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.toPayTextView).visibility = View.INVISIBLE
            }
            // The route's button_title is used only when a date is chosen and the price is
            // positive, the same condition onCreateRequestClick uses to send an order.
            if (createRequestViewModel.isDateChosen && createRequestViewModel.basePrice > 0.0) {
                buttons.findViewById<Button>(R.id.createRequestButton).text = checkRouteTaxiDetails.button_title
            } else {
                val context = context
                buttons.findViewById<Button>(R.id.createRequestButton).text = context?.resources?.getString(R.string.select_date_time)
            }

            // The comment is shown only with a chosen date; otherwise the row keeps the INVISIBLE
            // state set above.
            if (checkRouteTaxiDetails.comment != null && createRequestViewModel.isDateChosen) {
                checkRouteTaxiDetails.comment?.let { comment ->
                    if (comment.length > 2) {
                        requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.VISIBLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            requireView().findViewById<TextView>(R.id.commentTextView).text =
                                Html.fromHtml(comment, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            requireView().findViewById<TextView>(R.id.commentTextView).text = Html.fromHtml(comment)
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.commentTextView).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * With more than two characters in meetingDateTime, the row gets the default text colour and
     * arrow; otherwise it gets grey ones. This is the same test onClick uses to allow pickup
     * selection. Nothing changes while the fragment has no context.
     */
    private fun updatePickUpColors() {
        if (createRequestViewModel.meetingDateTime != null && createRequestViewModel.meetingDateTime.length > 2) {
            context?.let { ctx ->
                val resources = ctx.resources
                if (resources != null) {
                    requireView().findViewById<TextView>(R.id.pickUpFromAddressTextView).setTextColor(resources.getColor(R.color.dayDefaultText))
                    requireView().findViewById<ImageView>(R.id.pickUpFromAddress).background = resources.getDrawable(R.drawable.ic_keyboard_arrow_right)
                }
            }
        } else {
            context?.let { ctx ->
                val resources = ctx.resources
                if (resources != null) {
                    requireView().findViewById<TextView>(R.id.pickUpFromAddressTextView).setTextColor(resources.getColor(R.color.greylight))
                    requireView().findViewById<ImageView>(R.id.pickUpFromAddress).background = resources.getDrawable(R.drawable.ic_keyboard_arrow_right_grey)
                }
            }
        }
    }

    companion object

}
