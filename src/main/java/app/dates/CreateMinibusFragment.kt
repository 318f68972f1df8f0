package app.dates

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ServerUrls
import app.common.ToastUtils
import app.device.ApiClient
import app.minibus.CreaterViewModel
import app.minibus.DriverSharedViewModel
import app.minibus.ReferralAdapter

import com.google.gson.Gson
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.PlaceDetailsModel
import kz.valtavan.aparupassenger.model.RouteTaxiGuessModel
import kz.valtavan.aparupassenger.passenger.calltaxi.AddressListActivity
import kz.valtavan.aparupassenger.passenger.calltaxi.AddressMapActivity
import kz.valtavan.aparupassenger.passenger.calltaxi.CityListActivity
import kz.valtavan.aparupassenger.utils.DialogHelper

import org.osmdroid.util.GeoPoint

/**
 * The fragment  sends create dates Minibuses to server
 */

class CreateMinibusFragment : Fragment(), View.OnClickListener {
    /**
     * Only allowed to lower the shown count while it is above 1, so the seat count never drops
     * below one.
     */
    private lateinit var minusButton: ImageView  // decrement the number of seats
    /**
     * Only allowed to raise the shown count while it is below minibusViewModel.seatCount, which
     * acts as the upper bound.
     */
    private lateinit var plusButton: ImageView  // increment the number of seats

    /**
     * Handled in onClick together with selectTravelTime, so tapping this arrow starts the same
     * travel-time flow as tapping the label.
     */
    private lateinit var nextNearFutureDriver: ImageView
    private lateinit var twoPointsImageView: ImageView
    /**
     * Visible while no travel time has been picked. onDriverDatesResult hides it once a usable
     * time or label comes back, and resetSelection and onFrequentRouteSelected show it again.
     */
    private lateinit var orangePoint: ImageView
    private lateinit var countSeatsValue: TextView // how many seats in minibus
    private lateinit var youWillValue: TextView  // How much will cost
    private lateinit var frequentReferralsTextView: TextView // Suggestions for frequent routes
    /**
     * Shows either the label returned from the driver dates panel or the select_travel_time
     * prompt. Tapping it opens the time flow only when both cities are chosen.
     */
    private lateinit var selectTravelTime: TextView
    private lateinit var takeParcelsCheckBox: SwitchCompat // CheckBox - "Parcel purchase"

    private lateinit var toolbarCreateMinibus: Toolbar
    private lateinit var recyclerFrequentReferrals: RecyclerView
    /**
     * Hidden in onViewCreated and shown by showTripDetails only when there is at least one route
     * guess to list.
     */
    private lateinit var frequentReferralsLayout: CardView

    private lateinit var inMapButton: TextView
    /**
     * Submits through submitMinibus(true). Its twin createMinibusButtonToo passes false, and that
     * flag is forwarded to submitCreate.
     */
    private lateinit var createMinibusButton: Button
    private lateinit var createMinibusButtonToo: Button
    private lateinit var collectionPointValueCM: TextView // "boarding point"
    private lateinit var fromSelectCites: TextView // From which city to travel
    private lateinit var toSelectCites: TextView // Where do you go from this city?
    /**
     * The line views below are recolored in onViewCreated to match the dark or light theme.
     */
    private lateinit var lineRecyclerView: View
    private lateinit var fromLineView: View
    private lateinit var toLineView: View
    private lateinit var collectionPointLineView: View

    /**
     * Shared with the host activity and its other fragments. This fragment reports back through
     * setMinibusCreateDialogFlag, from both the toolbar back arrow and the view model's
     * SetUpdateFeedRouteToSharedViewModel state.
     */
    private val sharedViewModel: DriverSharedViewModel by activityViewModels()
    /**
     * Scoped to this fragment's own viewModelStore, not the activity's, and built on first access.
     * It holds the form data (city ids, coordinates, seat counts, time, date selection) that the
     * handlers below read and write. NewInstanceFactory needs CreaterViewModel to have a
     * no-argument constructor.
     */
    private val minibusViewModel: CreaterViewModel by lazy {
        ViewModelProvider(
            viewModelStore,
            ViewModelProvider.NewInstanceFactory()
        )[CreaterViewModel::class.java]
    }

    /**
     * Sends the shared view model a fixed id of -1, the "STATUS_CREATE_MINIBUS" operation, and
     * both flags true. The argument order matches requestMinibus.
     */
    private fun onBackClicked(view: View) {
        sharedViewModel.setMinibusCreateDialogFlag(
            -1,
            true,
            "STATUS_CREATE_MINIBUS",
            true
        )
    }

    /**
     * Receives the result posted under "requestKeyDriverDates" and ignores the key. It copies the
     * bundle into the view model: the "selectTimeLableDriver" value is stored as collectionPoint,
     * and the "countQueueDriver" value as fromSelectCities.
     */
    private fun onDriverDatesResult(key: String, bundle: Bundle) {
        minibusViewModel.selectId = bundle.getInt("selectIdDriver")
        minibusViewModel.dateType = bundle.getInt("selectDriverDateType")
        minibusViewModel.currentSelectTime = bundle.getString("selectTimeDriver", "")
        minibusViewModel.collectionPoint = bundle.getString("selectTimeLableDriver", "")
        minibusViewModel.fromSelectCities = bundle.getString("countQueueDriver", "")

        // True when the time has at least 2 characters, or when it is shorter but the label has
        // more than 2. Example: time "" with label "Tomorrow 09:00" shows the label and hides the
        // orange point. Time "" with label "" falls to the else branch and shows the prompt again.
        if ((minibusViewModel.currentSelectTime.length < 2 && minibusViewModel.collectionPoint.length > 2) || minibusViewModel.currentSelectTime.length >= 2) {
            selectTravelTime.text = minibusViewModel.collectionPoint
            orangePoint.visibility = View.GONE
            // Picking a concrete date turns allowArbitrary off. onFrequentRouteSelected turns it
            // back on.
            minibusViewModel.allowArbitrary = false
        } else {
            orangePoint.visibility = View.VISIBLE
            selectTravelTime.text = context?.resources?.getString(R.string.select_travel_time)
        }
        // Like every handler that changes route, seats or time, this resubmits with the current
        // boarding-point text. Nothing is sent while the fragment is detached.
        context?.let {
            minibusViewModel.submitRouteUpdate(it, collectionPointValueCM.text.toString())
        }
    }

    /**
     * Reads isChecked from the switch instead of the parameter; both hold the same value when the
     * listener fires. The switch state is persisted through the view model, which needs a Context.
     */
    private fun onParcelsCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        context?.let {
            minibusViewModel.saveReceiveParcels(takeParcelsCheckBox.isChecked, it)
        }
    }

    /**
     * Fills the cities, city ids and meeting coordinates from a route guess, then looks up the
     * address text for those coordinates. ready is cleared first, and only a successful, parsed
     * reply in reverseGeocode sets it back to true, so a failed lookup leaves ready false.
     */
    private fun applyRouteGuess(guess: RouteTaxiGuessModel) {
        minibusViewModel.ready = false
        fromSelectCites.text = guess.from_localityname
        minibusViewModel.fromCityId = guess.from_localityid
        toSelectCites.text = guess.to_localityname
        minibusViewModel.toCityId = guess.to_localityid
        minibusViewModel.latitude = guess.lat_meet_place
        minibusViewModel.longitude = guess.lng_meet_place
        reverseGeocode(GeoPoint(guess.lat_meet_place, guess.lng_meet_place), true)
    }

    /**
     * Clears the time label and the boarding point, and shows the prompt and orange point again.
     * The seat display is reset to seatCount, the plus button's upper bound, not to selectCount.
     * It is skipped when seatCount is 0 or less.
     */
    fun resetSelection() {
        youWillValue.visibility = View.GONE
        minibusViewModel.collectionPoint = ""
        selectTravelTime.text = context?.resources?.getText(R.string.select_travel_time)
        orangePoint.visibility = View.VISIBLE
        collectionPointValueCM.text = ""
        if (minibusViewModel.seatCount > 0) {
            countSeatsValue.text = minibusViewModel.seatCount.toString()
        }
    }

    /**
     * The request codes match the callers: 22 and 23 from openCityList, 24 from openAddressList,
     * 25 from openAddressMap. Any result other than RESULT_OK returns at once, including the
     * keyboard hiding at the end.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            22 -> { // from
                fromSelectCites.text = data.getStringExtra("selectCity")
                minibusViewModel.fromCityId = data.getIntExtra("selectCityId", 0)
                val lat = data.getDoubleExtra("latitude", 0.0)
                val lng = data.getDoubleExtra("longitude", 0.0)
                // A coordinate of 0.0 is treated as missing and keeps the previous value. Example:
                // latitude 51.1 with longitude 0.0 replaces only the latitude.
                if (lat != 0.0) minibusViewModel.latitude = lat
                if (lng != 0.0) minibusViewModel.longitude = lng
                // Changing the departure city clears the boarding point and the chosen time,
                // because they belonged to the old city. Changing the destination below keeps
                // them.
                resetSelection()
                context?.let {
                    minibusViewModel.submitRouteUpdate(it, collectionPointValueCM.text.toString())
                }
            }
            23 -> { // to
                toSelectCites.text = data.getStringExtra("selectCity")
                minibusViewModel.toCityId = data.getIntExtra("selectCityId", 0)
                context?.let {
                    minibusViewModel.submitRouteUpdate(it, collectionPointValueCM.text.toString())
                }
            }
            // The list and map pickers (24 and 25) update only the address text and coordinates.
            // They do not call submitRouteUpdate.
            24 -> { // point list
                collectionPointValueCM.text = data.getStringExtra("address")
                val lat = data.getDoubleExtra("latitude", 0.0)
                val lng = data.getDoubleExtra("longitude", 0.0)
                if (lat != 0.0) minibusViewModel.latitude = lat
                if (lng != 0.0) minibusViewModel.longitude = lng
            }
            25 -> { // point map
                collectionPointValueCM.text = data.getStringExtra("address")
                val lat = data.getDoubleExtra("latitude", 0.0)
                val lng = data.getDoubleExtra("longitude", 0.0)
                if (lat != 0.0) minibusViewModel.latitude = lat
                if (lng != 0.0) minibusViewModel.longitude = lng
            }
        }
        // Hides the soft keyboard that the picker may have left open. It stops early when no view
        // in the activity has focus.
        val im = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = (context as Activity).currentFocus ?: return
        im.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }

    fun resetDriverSelection() {
        minibusViewModel.dateType = 0
        // -1 and 0 mean "nothing chosen in the driver dates panel". onFrequentRouteSelected resets to
        // the same values.
        minibusViewModel.selectId = -1
    }

    /**
     * A null Intent skips handleActivityResult entirely, even for RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.let { handleActivityResult(requestCode, resultCode, it) }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Maps each view-model state to one UI action. Idle only logs; Success restores the form;
     * Update applies a route guess; the remaining states forward to the shared view model, open
     * the dates panel, set the price text, show a dialog, or show a toast.
     */
    fun renderState(state: CreaterViewModel.ViewState) {
        when (state) {
            is CreaterViewModel.ViewState.Idle -> {
                Log.v("log_valtavan_driver", "MinibusCreaterModel setState - Loading")
            }
            is CreaterViewModel.ViewState.Success -> {
                showTripDetails(
                    state.latitude,
                    state.longitude,
                    state.route_taxi_guess,
                    state.count_seats,
                    state.currentSelectTime,
                    state.collectionPoint,
                    state.isCheckedTakeParcelsСheckBox,
                    state.fromSelectCites,
                    state.toSelectCites,
                )
            }
            is CreaterViewModel.ViewState.Update -> {
                applyRouteGuess(state.itemSelect)
            }
            is CreaterViewModel.ViewState.SetUpdateFeedRouteToSharedViewModel -> {
                requestMinibus(
                    state.id,
                    state.isUpdateFeedRoute,
                    state.operation,
                    state.isFinish
                )
            }
            is CreaterViewModel.ViewState.CallDriverDatesPanelFragment -> {
                showDriverDatesPanel(
                    state.dateTripsDriverListsString,
                    state.from_localityid,
                    state.to_localityid
                )
            }
            is CreaterViewModel.ViewState.YouWillValue -> {
                setYouWillText(state.text)
            }
            is CreaterViewModel.ViewState.ShowOffertDialog -> {
                showErrorDialog(state.text)
            }
            is CreaterViewModel.ViewState.Error -> {
                showToast(state.error)
            }
        }
    }

    /**
     * Passes all four values unchanged to the shared view model, so the host decides what happens
     * after a create or update.
     */
    fun requestMinibus(
        id: Long,
        isUpdateFeedRoute: Boolean,
        operation: String,
        isFinish: Boolean
    ) {
        sharedViewModel.setMinibusCreateDialogFlag(id, isUpdateFeedRoute, operation, isFinish)
    }

    /**
     * Shows the text in a large alert with only a close button. The null argument means no extra
     * action is attached.
     */
    fun showErrorDialog(text: String) {
        DialogHelper.showLargeTextAlert(
            R.layout.standart_alert_dialog,
            getString(R.string.close),
            text,
            null,
            context
        )
    }

    /**
     * Restores the form from a Success state. The seat count is always applied. The boarding
     * point, time, parcels switch and city names are applied only when route guesses are present;
     * with a null or empty list, only the frequent-routes section is hidden.
     */
    fun showTripDetails(
        latitude: Double,
        longitude: Double,
        routeTaxiGuesses: ArrayList<RouteTaxiGuessModel>?,
        seatCount: Int,
        currentSelectTime: String,
        collectionPoint: String,
        isParcel: Boolean,
        fromSelectCitesText: String,
        toSelectCitesText: String
    ) {
        minibusViewModel.selectCount = seatCount
        countSeatsValue.text = seatCount.toString()

        if (routeTaxiGuesses == null || routeTaxiGuesses.isEmpty()) {
            frequentReferralsTextView.visibility = View.GONE
            frequentReferralsLayout.visibility = View.GONE
        } else {
            frequentReferralsTextView.visibility = View.VISIBLE
            frequentReferralsLayout.visibility = View.VISIBLE
            recyclerFrequentReferrals.layoutManager = LinearLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false
            )
            // A tap on a frequent route hands the adapter's Int to onFrequentRouteSelected.
            recyclerFrequentReferrals.adapter = ReferralAdapter { whichRoute ->
                onFrequentRouteSelected(whichRoute)
            }
            (recyclerFrequentReferrals.adapter as? ReferralAdapter)?.setItems(routeTaxiGuesses)
            collectionPointValueCM.text = collectionPoint
            minibusViewModel.currentSelectTime = currentSelectTime
            takeParcelsCheckBox.isChecked = isParcel
            this.fromSelectCites.text = fromSelectCitesText
            this.toSelectCites.text = toSelectCitesText
        }
    }

    /**
     * Text of 2 characters or fewer hides the price line. Example: "" or "0" hides it, while
     * "1500" is shown and made visible.
     */
    fun setYouWillText(text: String) {
        if (text.length > 2) {
            youWillValue.text = text
            youWillValue.visibility = View.VISIBLE
        } else youWillValue.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.create_minibus, container, false)
    }

    /**
     * Saves the cities, selected seat count, boarding point, time and parcels flag. On recreation,
     * onViewCreated passes savedInstanceState to getValuesFromBundle, but only when arguments are
     * present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            "MINIBUS_FROM_SELECT_CITES_ID",
            fromSelectCites.text as String
        )
        outState.putString("MINIBUS_TO_SELECT_CITES_ID", toSelectCites.text as String)
        outState.putInt("MINIBUS_SELECT_COUNT_SEATS", minibusViewModel.selectCount)
        outState.putString("MINIBUS_MEET_PLACE", collectionPointValueCM.text.toString())
        outState.putString("MINIBUS_CURRENT_SELECT_TIME", minibusViewModel.currentSelectTime)
        outState.putBoolean(
            "MINIBUS_RECEIVE_PARCELS",
            takeParcelsCheckBox.isChecked
        )
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Runs before any view is bound and before state is observed, so the view model already
        // holds the restored values when it first emits.
        arguments?.let {
            minibusViewModel.getValuesFromBundle(it, savedInstanceState)
        }
        inMapButton = view.findViewById(R.id.inMapButton)
        collectionPointValueCM = view.findViewById(R.id.collectionPointValueCM)
        minusButton = view.findViewById(R.id.minusButton)
        plusButton = view.findViewById(R.id.plusButton)
        countSeatsValue = view.findViewById(R.id.countSeatsValue)
        youWillValue = view.findViewById(R.id.youWillValue)
        frequentReferralsTextView = view.findViewById(R.id.frequentReferralsTextView)
        recyclerFrequentReferrals = view.findViewById(R.id.recyclerViewFrequentReferrals)
        nextNearFutureDriver = view.findViewById(R.id.nextNearFutureDriver)
        selectTravelTime = view.findViewById(R.id.selectTravelTime)
        orangePoint = view.findViewById(R.id.orangePoint)
        createMinibusButton = view.findViewById(R.id.createMinibusButton)
        createMinibusButtonToo = view.findViewById(R.id.createMinibusButtonToo)
        toolbarCreateMinibus = view.findViewById(R.id.toolbar_create_minibus)

        fromSelectCites = view.findViewById(R.id.fromSelectCites)
        toSelectCites = view.findViewById(R.id.toSelectCites)
        frequentReferralsLayout = view.findViewById(R.id.frequentReferralsLayout)
        twoPointsImageView = view.findViewById(R.id.twoPointsImageView)
        lineRecyclerView = view.findViewById(R.id.lineRecyclerView)
        fromLineView = view.findViewById(R.id.fromLineView)
        toLineView = view.findViewById(R.id.toLineView)
        collectionPointLineView = view.findViewById(R.id.collectionPointLineView)

        // Set up checkbox for parcels
        takeParcelsCheckBox = view.findViewById(R.id.takeParcelsCheckBox)

        // Tints the back arrow white with SRC_ATOP, so only the icon's drawn pixels take the
        // color.
        var myDrawable = resources.getDrawable(R.drawable.back_icon)
        myDrawable.setColorFilter(
            resources.getColor(R.color.white),
            PorterDuff.Mode.SRC_ATOP
        )
        toolbarCreateMinibus.navigationIcon = myDrawable
        toolbarCreateMinibus.setTitle(R.string.tool_title_create_minibus_text)
        toolbarCreateMinibus.setTitleTextColor(Color.WHITE)
        toolbarCreateMinibus.setNavigationOnClickListener { v -> onBackClicked(v) }

        val preferenceStore = PreferenceStore(context)
        val receiveParcels = preferenceStore.isReceiveParcels
        // The switch is set from stored preferences before its change listener is attached at the
        // end of this method. Because of that, this initial value is not saved again through
        // onParcelsCheckedChanged.
        takeParcelsCheckBox.isChecked = receiveParcels

        // Starts hidden; showTripDetails shows it only when there are route guesses to list.
        frequentReferralsTextView.visibility = View.GONE
        frequentReferralsLayout.visibility = View.GONE
        createMinibusButton.setOnClickListener(this)
        // --- Add listener for the SECOND button ---
        createMinibusButtonToo.setOnClickListener(this)
        minusButton.setOnClickListener(this)
        plusButton.setOnClickListener(this)
        inMapButton.setOnClickListener(this)
        selectTravelTime.setOnClickListener(this)
        nextNearFutureDriver.setOnClickListener(this)
        collectionPointValueCM.setOnClickListener(this)
        fromSelectCites.setOnClickListener(this)
        toSelectCites.setOnClickListener(this)

        // Observing after all lateinit views are bound keeps renderState from touching an unset
        // view. Using viewLifecycleOwner stops updates once the view is destroyed, and null states
        // are skipped.
        minibusViewModel.state.observe(
            viewLifecycleOwner,
            { it?.let(::renderState) }
        )
        // Each new view starts with no date picked in the driver dates panel. This runs before the
        // result listener is registered.
        resetDriverSelection()
        // The listener is tied to this fragment's lifecycle, so onDriverDatesResult runs only
        // while the fragment is at least started.
        parentFragmentManager.setFragmentResultListener(
            "requestKeyDriverDates",
            this
        ) { key, bundle -> onDriverDatesResult(key, bundle) }

        // Themes
        if (preferenceStore.isDarkTheme()) {
            twoPointsImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.two_points_white))
            nextNearFutureDriver.setImageDrawable(context?.resources?.getDrawable(R.drawable.ic_keyboard_arrow_right_white))
            context?.resources?.getColor(R.color.nightTitleText)
                ?.let { takeParcelsCheckBox.setTextColor(it) }
            context?.resources?.getColor(R.color.gray_light_bg)?.let {
                lineRecyclerView.setBackgroundColor(it)
                fromLineView.setBackgroundColor(it)
                toLineView.setBackgroundColor(it)
                collectionPointLineView.setBackgroundColor(it)
            }
        } else {
            twoPointsImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.two_points))
            nextNearFutureDriver.setImageDrawable(context?.resources?.getDrawable(R.drawable.ic_keyboard_arrow_right))
            context?.resources?.getColor(R.color.dayTitleText)
                ?.let { takeParcelsCheckBox.setTextColor(it) }
            context?.resources?.getColor(R.color.black)?.let {
                lineRecyclerView.setBackgroundColor(it)
                fromLineView.setBackgroundColor(it)
                toLineView.setBackgroundColor(it)
                collectionPointLineView.setBackgroundColor(it)
            }
        }

        // Set onCheckedChangeListener
        takeParcelsCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onParcelsCheckedChanged(buttonView, isChecked)
        }
    }

    /**
     * Both create buttons share submitMinibus and differ only in the flag. The seat buttons parse
     * the shown text and resubmit the route after each change. Example: with seatCount 4, "3"
     * becomes "4" on plus, a further plus does nothing, and minus on "1" does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // --- Handle click for the FIRST button ---
            R.id.createMinibusButton -> {
                submitMinibus(true)
            }
            // --- Handle click for the SECOND button ---
            R.id.createMinibusButtonToo -> {
                submitMinibus(false)
            }
            R.id.minusButton -> if (countSeatsValue.text != null && countSeatsValue.text.isNotEmpty()) {
                val count = countSeatsValue.text.toString().toInt()
                if (count > 1) {
                    minibusViewModel.selectCount = count - 1
                    countSeatsValue.text = minibusViewModel.selectCount.toString()
                    context?.let {
                        minibusViewModel.submitRouteUpdate(it, collectionPointValueCM.text.toString())
                    }
                }
            }
            R.id.plusButton -> if (countSeatsValue.text != null && countSeatsValue.text.isNotEmpty()) {
                val count = countSeatsValue.text.toString().toInt()
                if (count < minibusViewModel.seatCount) {
                    minibusViewModel.selectCount = count + 1
                    countSeatsValue.text = minibusViewModel.selectCount.toString()
                    context?.let {
                        minibusViewModel.submitRouteUpdate(it, collectionPointValueCM.text.toString())
                    }
                }
            }
            R.id.inMapButton -> {
                openAddressMap()
            }
            // The travel-time flow goes through createMinibus only when both city ids are
            // positive. Otherwise the user is asked to fill in the cities.
            R.id.selectTravelTime, R.id.nextNearFutureDriver -> {
                if (minibusViewModel.fromCityId > 0 && minibusViewModel.toCityId > 0) context?.let { minibusViewModel.createMinibus(it) }
                else showToast(context?.resources?.getString(R.string.please_fill_in_the_cities))
            }
            R.id.collectionPointValueCM -> {
                // Request code 24 sends the picked address back to handleActivityResult. The
                // boarding-point view is the shared element of the transition.
                openAddressList("collectionPoint", 24, collectionPointValueCM)
            }
            R.id.fromSelectCites -> {
                openCityList("cityFromMinibus", 22, fromSelectCites, if (toSelectCites.text.isNotEmpty()) fromSelectCites.text.toString() else "")
            }
            R.id.toSelectCites -> {
                // Request code 23 is handled as the destination city in handleActivityResult. The
                // departure name, if set, is passed as searchCity.
                openCityList("cityToMinibus", 23, toSelectCites, if (fromSelectCites.text.isNotEmpty()) fromSelectCites.text.toString() else "")
            }
        }
    }

    /**
     * requestCode comes back in handleActivityResult.
     */
    fun openAddressList(parent: String, requestCode: Int, view: TextView) {
        // The two context-dependent extras are added only while the fragment is attached; the
        // parent tag and current coordinates are always sent. The tapped view is used as the
        // "editText" shared element in the scene transition.
        val intentTo = Intent(context, AddressListActivity::class.java)
        context?.let {
            intentTo.putExtra("isInfoTextViewOnClick", true)
            intentTo.putExtra("accurate_place", minibusViewModel.isAccuratePlace(it))
        }
        intentTo.putExtra("parent", parent)
        intentTo.putExtra("latitude", minibusViewModel.latitude)
        intentTo.putExtra("longitude", minibusViewModel.longitude)
        val option: ActivityOptionsCompat? = activity?.let {
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                it,
                view, "editText"
            )
        }
        startActivityForResult(intentTo, requestCode, option!!.toBundle())
    }

    /**
     * Запускаем окно списка городов
     */
    fun openCityList(parent: String, requestCode: Int, view: TextView, searchCity: String) {
        // Opens the city picker with flags from the view model on whether arbitrary addresses and
        // accurate places are allowed. It uses the same "editText" shared-element transition as
        // openAddressList. The parent tag tells the picker which field is being filled.
        val intentTo = Intent(context, CityListActivity::class.java)
        context?.let {
            intentTo.putExtra("is_allow_arbitrary_address", minibusViewModel.isArbitraryAddressAllowed(it))
            intentTo.putExtra("accurate_place", minibusViewModel.isAccuratePlace(it))
        }
        intentTo.putExtra("parent", parent)
        intentTo.putExtra("searchCity", searchCity)
        val option: ActivityOptionsCompat? = activity?.let {
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                it,
                view, "editText"
            )
        }
        startActivityForResult(intentTo, requestCode, option!!.toBundle())
    }

    /**
     * Packs the serialized date list, both locality ids and the current time, selectId and
     * dateType into the arguments of DriverDatesPanelFragment. The picked date comes back through
     * the "requestKeyDriverDates" listener.
     */
    fun showDriverDatesPanel(
        dateTripsDriverListsString: String,
        fromLocalityId: Int,
        toLocalityId: Int
    ) {
        val bundle = Bundle()
        bundle.putSerializable(
            "dateTripsListsDriverBundle",
            dateTripsDriverListsString
        )
        bundle.putInt("from_localityidDriverBundle", fromLocalityId)
        bundle.putInt("to_localityidDriverBundle", toLocalityId)
        bundle.putString(
            "selectTimeDriverBundle",
            minibusViewModel.currentSelectTime
        )
        bundle.putInt("selectIdDriverBundle", minibusViewModel.selectId)
        bundle.putInt("selectDriverDateTypeBundle", minibusViewModel.dateType)
        val fragmentDatesDriverList =
            parentFragmentManager.findFragmentByTag("DriverDatesPanelFragment")
        // Nothing is shown if parentFragmentManager already holds a fragment tagged
        // "DriverDatesPanelFragment", so repeated taps do not stack panels.
        if (fragmentDatesDriverList == null) {
            val dialogFragmentDatesDriverList = DriverDatesPanelFragment()
            val fm = activity?.supportFragmentManager
            fm?.let {
                dialogFragmentDatesDriverList.setArguments(bundle)
                dialogFragmentDatesDriverList.show(
                    it,
                    "DriverDatesPanelFragment"
                )
            }
        }
    }

    /**
     * Opens the map picker at the current coordinates with no transition. Request code 25 is
     * handled like the address list in handleActivityResult.
     */
    fun openAddressMap() {
        val mapIntent = Intent(activity, AddressMapActivity::class.java)
        mapIntent.putExtra("source", "collectionPointMap")
        mapIntent.putExtra("latitude", minibusViewModel.latitude)
        mapIntent.putExtra("longitude", minibusViewModel.longitude)
        startActivityForResult(mapIntent, 25)
    }

    /**
     * Checks three things in order: both city ids positive, both coordinates above 0.0, then a
     * collectionPoint (the travel-time label) longer than 2 characters. Example: ids 5 and 7,
     * latitude 43.2, longitude 76.9, but collectionPoint "" gives the pls_select_travel_time toast
     * instead of submitting.
     */
    fun submitMinibus(fromMainButton: Boolean) {
        val fromLat = minibusViewModel.latitude
        val fromLng = minibusViewModel.longitude
        if (minibusViewModel.fromCityId > 0 && minibusViewModel.toCityId > 0 && minibusViewModel.latitude > 0.0 && minibusViewModel.longitude > 0.0) {
            if (minibusViewModel.collectionPoint.length > 2) {
                if (minibusViewModel.currentSelectTime == null) {
                    minibusViewModel.currentSelectTime = ""
                }
                context?.let {
                    // Sends the boarding-point text, which button was used, and the live parcels
                    // switch state. Nothing is sent while detached.
                    minibusViewModel.submitCreate(
                        it,
                        collectionPointValueCM.text.toString(),
                        fromMainButton,
                        takeParcelsCheckBox.isChecked
                    )
                }
            } else {
                ToastUtils.showToast(context?.resources?.getString(R.string.pls_select_travel_time))
            }
        } else {
            ToastUtils.showToast(context?.resources?.getString(R.string.please_fill_in_the_cities))
        }
    }

    /**
     * Clears any date-panel choice to the same -1 and 0 as resetDriverSelection, plus the time. It
     * allows arbitrary addresses again, then hands the adapter's Int to selectRoute and clears the
     * boarding point and prompt through resetSelection.
     */
    fun onFrequentRouteSelected(whichRoute: Int) {
        minibusViewModel.allowArbitrary = true
        minibusViewModel.selectId = -1
        minibusViewModel.currentSelectTime = ""
        minibusViewModel.dateType = 0
        minibusViewModel.selectRoute(whichRoute)
        selectTravelTime.text = context?.resources?.getString(R.string.select_travel_time)
        orangePoint.visibility = View.VISIBLE
        resetSelection()
    }

    /**
     * Uses the activity as the Context, unlike submitMinibus, which goes through ToastUtils.
     */
    fun showToast(text: String?) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks the server for a place description of the point, passing arbitrary and a fixed true
     * flag and leaving the first three lookup arguments null. Only a reply that Gson parses into
     * PlaceDetailsModel updates the boarding-point text, the coordinates and ready.
     */
    private fun reverseGeocode(point: GeoPoint, arbitrary: Boolean) {
        ApiClient.sendLocationGuess(
            context,
            null,
            null,
            null,
            point.latitude,
            point.longitude,
            arbitrary,
            true,
            object : TextHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>,
                    responseString: String
                ) {
                    var response: PlaceDetailsModel? = null
                    try {
                        response = Gson().fromJson(
                            responseString,
                            PlaceDetailsModel::class.java
                        )
                    } catch (ex: Exception) {
                        // A body that fails to parse is reported together with the raw text.
                        // response stays null, so the form and ready are left as they were.
                        ErrorReporter.reportError(ex, responseString)
                    }

                    if (null != response) {
                        collectionPointValueCM.text = response.place_text

                        minibusViewModel.latitude = point.latitude
                        minibusViewModel.longitude = point.longitude
                        minibusViewModel.ready = true
                    }
                }

                // Headers and body are null when no response was received
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    throwable: Throwable
                ) {
                    // On any failure the user sees a retry-later toast and ServerUrls.switchServer
                    // is called. ready stays false, as set by applyRouteGuess.
                    ToastUtils.showToast(context?.resources?.getString(R.string.error_try_later))
                    ServerUrls.switchServer()
                }
            })
    }
}
