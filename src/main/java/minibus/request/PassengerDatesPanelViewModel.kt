/*
 * Keeps the state behind a passenger's trip-date panel and sends route checks for an order.
 * loadFromBundle restores the order, route details and form fields from fragment arguments, then
 * marks the saved date through applyDateSelection. checkRoute sends the order to ApiClient, and
 * the CheckRouteResponseHandler passes a successful answer back through applyRouteResponse. Each
 * outcome reaches the UI as a DatesState on viewState. orderData is lateinit, so loadFromBundle
 * has to have assigned it before checkRoute runs.
 */
package minibus.request

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ErrorReporter
import app.common.ToastUtils
import app.device.ApiClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.CheckRouteTaxiDetailsModel
import kz.valtavan.aparupassenger.model.DateTripsPassenger
import kz.valtavan.aparupassenger.model.OrderData
import kz.valtavan.aparupassenger.model.ResponseModel
import org.osmdroid.util.GeoPoint

class PassengerDatesPanelViewModel : ViewModel() {
    lateinit var orderData: OrderData
    /**
     * Starts at zero and changes only when applyRouteResponse copies price_meeting_address from a
     * route answer.
     */
    var priceMeetingAddress: Double = 0.toDouble()
        private set
    private val gsonBuilder = GsonBuilder()
    private val gson: Gson
    /**
     * Begins as Idle; outside code reads it only through the read-only viewState.
     */
    private val mutableViewState = MutableLiveData<DatesState>(DatesState.Idle)

    val viewState: LiveData<DatesState>
        get() = mutableViewState

    private val scope = viewModelScope
    var routeDetails: CheckRouteTaxiDetailsModel? = null
    /**
     * Serialized again from the current routeDetails on every read, so a null routeDetails gives
     * Gson's "null" text.
     */
    val routeDetailsJson: String
        get() = gson.toJson(routeDetails)
    /**
     * One list that is reused: it is cleared and refilled from routeDetails.dates_trip. Init and
     * Success states hold this same list, so later changes to it also show through states already
     * emitted.
     */
    val dateTrips = ArrayList<DateTripsPassenger>()
    var paymentMethodType = ""
    var addressFromText = ""
    var phoneNumber = ""
    var warnForm = ""
    var positions = ArrayList<GeoPoint>()
    var nextAddress = ""
    var passengers = 1
    var meetPlace = ""
    /**
     * selectId is an index into one trip's dates, and selectTypePassenger is the index of that
     * trip in dateTrips; -1 means nothing is chosen.
     */
    var selectId = -1
    var selectTypePassenger = -1
    var selectTime = ""
    var selectType = 0
    var isFromMeetPlace = false
    var isSuccessTime = false
    var isRouteFound = false

    /**
     * Captures the selection given to checkRoute so a SUCCESS answer can be applied to that same
     * selection.
     */
    class CheckRouteResponseHandler(private val context: Context?,
                                    private val viewModel: PassengerDatesPanelViewModel,
                                    private val selectDateTime: String,
                                    private val selectId: Int,
                                    private val selectTypePassenger: Int) : TextHttpResponseHandler() {

        /**
         * A transport failure only shows a toast; the view state stays as it was.
         */
        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
            ToastUtils.showToast(context?.getString(R.string.error_try_later))
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
            // Set before parsing. A parse failure, the ERROR code or a code not listed below
            // leaves the state at Loading.
            viewModel.mutableViewState.value = DatesState.Loading
            val gson = Gson()
            var responseModel: ResponseModel? = null
            try {
                // If parsing fails, the error is reported, responseModel stays null and nothing
                // else happens.
                responseModel = gson.fromJson(responseString, ResponseModel::class.java)
            } catch (ex: Exception) {
                ErrorReporter.reportError(ex, responseString)
            }

            if (responseModel != null) {
                when (responseModel.code) {
                    "SUCCESS" -> {
                        try {
                            // Set once the value has parsed and before the route is applied,
                            // whose date list reads it.
                            val taxiDetailsModel = gson.fromJson(responseModel.value, CheckRouteTaxiDetailsModel::class.java)
                            viewModel.isSuccessTime = true
                            viewModel.applyRouteResponse(taxiDetailsModel, selectDateTime, selectId, selectTypePassenger)
                        } catch (ex: Exception) {
                            ErrorReporter.reportError(ex, responseModel.value)
                        }

                    }
                    "SUCCESS_NO_ROUTES" -> {
                        viewModel.isSuccessTime = false
                        viewModel.mutableViewState.value = DatesState.OnNoRoutes(responseModel.text)
                    }
                    "ERROR_NOTIF_CLOSE" -> {
                        // Unlike SUCCESS_MANY_PASSENGERS, this case leaves isSuccessTime
                        // unchanged.
                        viewModel.mutableViewState.value = DatesState.ShowOffertDialog(responseModel.text)
                    }
                    "SUCCESS_MANY_PASSENGERS" -> {
                        viewModel.isSuccessTime = false
                        viewModel.mutableViewState.value = DatesState.ShowOffertDialog(responseModel.text)
                    }
                    "ERROR" -> {
                        ToastUtils.showToast(responseModel.text)
                    }
                }
            }
        }
    }


    init {
        this.gson = this.gsonBuilder.create()
    }

    fun loadFromBundle(arguments: Bundle) {
        // viewModelScope runs on the main dispatcher, so setting mutableViewState.value inside
        // applyDateSelection is allowed here.
        scope.launch {
            val gson = Gson()
            try {
                // A missing key gives a null string, and Gson returns null for null input, so
                // routeDetails can end up null.
                routeDetails = gson.fromJson(arguments.getString("CheckRoutePassenger"), CheckRouteTaxiDetailsModel::class.java)
                orderData = gson.fromJson(arguments.getString("OrderDataPassenger"), OrderData::class.java)
                addressFromText = arguments.getString("addressFromTextPassenger", "")
                nextAddress = arguments.getString("nextaddressPassenger", "")

                paymentMethodType = arguments.getString("paymentMethodTypePassenger", "")
                val positionsStr = arguments.getString("positionsTaxiPassenger", "")
                // If the positions do not parse, the earlier positions list is kept.
                try {
                    val type = object : TypeToken<ArrayList<GeoPoint>>() {
                    }.type
                    positions = gson.fromJson(positionsStr, type)
                } catch (ignore: Exception) {
                }

                warnForm = arguments.getString("warnFormPassenger", "")
                phoneNumber = arguments.getString("phoneNumberPassenger", "")

                // getInt returns 0 when the key is missing, so passengers can become 0 instead of
                // its default of 1.
                passengers = arguments.getInt("passengersPassenger")
                meetPlace = arguments.getString("meetPlacePassenger", "")
                // Defaults to "_"; checkRoute sends any value of two characters or fewer as an
                // empty string.
                selectTime = arguments.getString("selectTimePassenger", "_")
                selectId = arguments.getInt("selectIdPassenger")
                isFromMeetPlace = arguments.getBoolean("fromMeetPlacePassenger")
                isSuccessTime = arguments.getBoolean("isSuccessTimePassenger")

                dateTrips.clear()
                routeDetails?.dates_trip?.let {
                    dateTrips.addAll(it)
                }

            } catch (ex: Exception) {
                // An exception skips the remaining assignments, but any routeDetails already
                // parsed is still applied below.
                ErrorReporter.reportError(ex, arguments, "2 getDatesForPanel")
            }
            routeDetails?.let {
                // Passing false makes applyDateSelection post Init, which carries the restored
                // indices.
                isRouteFound = applyDateSelection(selectTime, it.comment, false)
            }
        }
    }

    /**
     * Two passes: the first unchecks every date, the second checks each date whose date_time
     * equals selectDateTime. If several match, the last one sets the indices. Example:
     * dateTrips[1].dates[2].date_time == "10:00" and selectDateTime "10:00" give selectId 2,
     * selectTypePassenger 1 and a result of true. With no match, the indices keep their old
     * values.
     */
    fun applyDateSelection(selectDateTime: String?, comment: String, withEffect: Boolean): Boolean {
        var routeFound = false
        for (tripIndex in dateTrips.indices) {
            for (dateIndex in dateTrips[tripIndex].dates.indices) {
                dateTrips[tripIndex].dates[dateIndex].checked = false
            }
        }
        for (tripIndex in dateTrips.indices) {
            for (dateIndex in dateTrips[tripIndex].dates.indices) {
                val tripDate = dateTrips[tripIndex].dates[dateIndex]
                if (tripDate.date_time != null) {
                    if (tripDate.date_time != selectDateTime) {
                        tripDate.checked = false
                    } else {
                        tripDate.checked = true
                        selectId = dateIndex
                        selectTypePassenger = tripIndex
                        routeFound = true
                    }
                } else {
                    // an empty selection matches dates without a time
                    if (selectDateTime.equals("")) {
                        // Sets the time to "" so the date counts as non-null in later calls and
                        // still matches an empty selection.
                        tripDate.date_time = ""
                        tripDate.checked = true
                        selectId = dateIndex
                        selectTypePassenger = tripIndex
                        routeFound = true
                    }
                }
            }
        }
        this.isRouteFound = routeFound
        if (withEffect) {
            // If routeDetails or schedule_header is null, the state is set to null rather than to
            // a DatesState.
            mutableViewState.value = routeDetails?.schedule_header?.let { DatesState.Success(dateTrips, comment, it) }
        } else {
            mutableViewState.value = routeDetails?.schedule_header?.let { DatesState.Init(dateTrips, comment, selectId, selectTypePassenger, it) }
        }
        return routeFound
    }

    fun checkRoute(context: Context, selectDateTime: String, selectId: Int, selectTypePassenger: Int, fromMeetPlace: Boolean) {
        // The positions go to the request as a separate copy of the list.
        val positionsShort = ArrayList<org.osmdroid.util.GeoPoint>()
        positionsShort.addAll(positions)
        var selectDateTimeMod = selectDateTime
        // Only the value sent to the server is blanked; the handler still gets the original
        // selectDateTime.
        if (selectDateTimeMod.length <= 2) {
            selectDateTimeMod = ""
        }
        // orderData is lateinit, so calling this before loadFromBundle has assigned it
        // throws.
        val addressFromSrt = orderData.addressFromText
        val addressToSrt = orderData.addressToText
        val typeOrder = orderData.orderTypeId
        val carTypeId = orderData.autoTypeID
        val carClassId = orderData.autoClassId
        val description = ""
        val isAuction = orderData.isAuction
        val typePayment = paymentMethodType
        val phone = phoneNumber
        val warn = warnForm
        val typeWay = nextAddress
        // price and finalSumma are both taken from orderData.price.
        val price = orderData.price.toDouble()
        val fromLatitude = orderData.addressFromLoc?.latitude
        val fromLongitude = orderData.addressFromLoc?.longitude
        val markupK = orderData.markup_k
        val cc_cashless = orderData.cc_cashless
        val finalSumma = orderData.price.toDouble()
        val trf = orderData.trf
        ApiClient.sendOrderDetails(context, null, null, null,
                typeOrder, carTypeId, carClassId, description, isAuction,
                addressFromSrt, addressToSrt, typeWay, positionsShort, price,
                fromLatitude, fromLongitude, markupK, cc_cashless, finalSumma, trf, typePayment, phone, warn, passengers, meetPlace, selectDateTimeMod,
                fromMeetPlace, orderData.addressToLoc.latitude, orderData.addressToLoc.longitude,
                CheckRouteResponseHandler(context, this, selectDateTime, selectId, selectTypePassenger))
    }

    /**
     * Replaces the route and the date list, keeps the selection from the request, and then posts
     * Success through applyDateSelection.
     */
    fun applyRouteResponse(newCheckRouteTaxiDetailsModel: CheckRouteTaxiDetailsModel, selectTime: String, selectId: Int, selectTypePassenger: Int) {
        routeDetails = newCheckRouteTaxiDetailsModel
        dateTrips.clear()
        routeDetails?.dates_trip?.let {
            dateTrips.addAll(it)
        }
        this.selectTime = selectTime
        this.selectId = selectId
        this.selectTypePassenger = selectTypePassenger
        meetPlace = newCheckRouteTaxiDetailsModel.meet_place
        priceMeetingAddress = newCheckRouteTaxiDetailsModel.price_meeting_address
        routeDetails = routeDetails
        // isFromMeetPlace only becomes true here; a later answer with a short or empty meet_place
        // does not reset it.
        if (meetPlace != null && meetPlace.length > 2) {
            isFromMeetPlace = true
        }
        routeDetails?.let {
            // Passing true makes the panel get Success, without the indices that Init carries.
            applyDateSelection(selectTime, it.comment, true)
        }
    }

    /**
     * The states the panel gets on viewState. Init comes from restoring arguments, Success from a
     * route answer, and OnNoRoutes and ShowOffertDialog carry the server's text.
     */
    sealed class DatesState {
        data class Init(val dates: ArrayList<DateTripsPassenger>, val comment: String, val selectId: Int, val selectTypePassenger: Int, val scheduleHeader: String) : DatesState()
        data class Success(val dates: ArrayList<DateTripsPassenger>, val comment: String, val scheduleHeader: String) : DatesState()
        data class OnNoRoutes(val text: String) : DatesState()
        data class ShowOffertDialog(val text: String) : DatesState()
        data class Error(val error: String) : DatesState()
        object Loading : DatesState()
        object Idle : DatesState()
    }

}
