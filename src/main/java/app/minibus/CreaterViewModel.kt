/*
 * Holds the input and screen state for creating a minibus trip, and reports each outcome to the
 * screen as a ViewState through one LiveData. getValuesFromBundle restores the route guesses, seat
 * count, coordinates and any saved choices, then publishes them as Success. createMinibus,
 * submitCreate and submitRouteUpdate each send a request through ApiClient, and their callbacks
 * turn the server reply into the next state. fromCityId, toCityId and the other public fields must
 * be set before these requests are made, because every request reads them when it is sent.
 */
package app.minibus

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ServerUrls
import app.common.ToastUtils
import app.device.ApiClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.DatesPassenger
import kz.valtavan.aparupassenger.model.FeedRouteModel
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.model.RouteTaxiGuessModel

class CreaterViewModel : ViewModel() {
    /**
     * Filled from the "routeTaxiBeforeCreateModel" JSON argument. It stays null when that argument
     * is missing or cannot be parsed, and selectRoute indexes into it.
     */
    var routeTaxiGuesses: ArrayList<RouteTaxiGuessModel>? = null
    /**
     * Read from the bundle with a default of 0.0, and sent unchanged by both submitCreate and
     * submitRouteUpdate.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var selectId = 0
    var dateType = 0

    /**
     * Starts from the bundle argument, where Bundle.getInt gives 0 if the key is absent, and is
     * replaced by a positive saved selectCount.
     */
    var seatCount: Int = 0
    /**
     * Read only by submitRouteUpdate: when true, a successful update publishes empty text instead
     * of the server's reply.
     */
    var allowArbitrary: Boolean = false

    private val gsonBuilder = GsonBuilder()
    private val gson: Gson = gsonBuilder.create()
    /**
     * Each subclass is one instruction to the observing screen, and the LiveData holds only the
     * latest one.
     */
    sealed class ViewState {
        object Idle : ViewState()

        // Carries either the raw reply text from submitRouteUpdate or an empty string.
        data class YouWillValue(
            val text: String
        ) : ViewState()

        data class Error(val error: String) : ViewState()

        // The route guess chosen through selectRoute.
        data class Update(val itemSelect: RouteTaxiGuessModel) : ViewState()

        // the "С" in isCheckedTakeParcelsСheckBox is a Cyrillic letter
        data class Success(
            val latitude: Double,
            val longitude: Double,
            val route_taxi_guess: ArrayList<RouteTaxiGuessModel>?,
            val count_seats: Int,
            val currentSelectTime: String,
            val collectionPoint: String,
            val isCheckedTakeParcelsСheckBox: Boolean,
            val fromSelectCites: String,
            val toSelectCites: String,
        ) : ViewState()

        // Emitted after a successful creation with the fixed values 1, true and
        // "STATUS_CREATE_MINIBUS", while isFinish carries the caller's isOpenTripTime.
        data class SetUpdateFeedRouteToSharedViewModel(
            val id: Long,
            val isUpdateFeedRoute: Boolean,
            val operation: String,
            val isFinish: Boolean
        ) : ViewState()

        // Pairs the server's value string from createMinibus with the city ids that were sent.
        data class CallDriverDatesPanelFragment(
            val dateTripsDriverListsString: String,
            val from_localityid: Int,
            val to_localityid: Int
        ) : ViewState()

        // Used for both the "ERROR_NOTIF_CLOSE" and "ERROR" replies of submitCreate, showing the
        // server's text.
        data class ShowOffertDialog(
            val text: String
        ) : ViewState()
    }

    /**
     * Nullable because selectRoute posts null when there is no route list.
     */
    private val mutableState = MutableLiveData<ViewState?>(ViewState.Idle)
    val state: LiveData<ViewState?> = mutableState

    private var dates = ArrayList<DatesPassenger>()

    /**
     * Work launched here is cancelled when the ViewModel is cleared.
     */
    private val scope = viewModelScope

    /**
     * Restored from saved state, otherwise empty, and sent by both create and update.
     */
    var currentSelectTime = ""
    /**
     * Its length decides what submitRouteUpdate publishes.
     */
    var collectionPoint = ""
    /**
     * Stays -1 unless saved state supplies a value. It is the seat value sent to the server by
     * submitCreate and submitRouteUpdate.
     */
    var selectCount = -1

    var ready = true

    /**
     * -1 until the caller sets it. Every request sends it together with toCityId.
     */
    var fromCityId: Int = -1
    var toCityId: Int = -1

    var fromSelectCities = ""

    /**
     * Opens a new PreferenceStore on each call. submitCreate calls it with the receive_parcels
     * value returned by the server.
     */
    fun saveReceiveParcels(receiveParcels: Boolean, context: Context) {
        PreferenceStore(context).setReceiveParcels(receiveParcels)
    }

    fun isAccuratePlace(context: Context): Boolean =
        PreferenceStore(context).getAccuratePlace()

    fun isArbitraryAddressAllowed(context: Context): Boolean =
        PreferenceStore(context).isAllowArbitraryAddress()

    /**
     * Sends the chosen city pair. On "SUCCESS", the reply's value string goes to the dates panel
     * state, and any other code except "ERROR" is ignored.
     */
    fun createMinibus(context: Context) {
        val textHttpResponseHandler: TextHttpResponseHandler =
            object : TextHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                    // On any transport failure, the user sees a generic error and
                    // ServerUrls.switchServer is called before anything else can be retried.
                    ToastUtils.showToast(context.getString(R.string.error_try_later))
                    ServerUrls.switchServer()
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>,
                    responseString: String
                ) {
                    var responseModel: ResponseModel? = null

                    // A malformed reply is reported with its raw text and leaves responseModel
                    // null, so no state is published.
                    try {
                        responseModel = gson.fromJson(responseString, ResponseModel::class.java)
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e, responseString)
                    }

                    if (responseModel != null) {
                        when (responseModel.code) {
                            "SUCCESS" -> {
                                // Publishing is wrapped so that an exception is reported with the
                                // value that caused it.
                                try {
                                    mutableState.value = ViewState.CallDriverDatesPanelFragment(
                                        responseModel.value,
                                        fromCityId,
                                        toCityId
                                    )
                                } catch (e: Exception) {
                                    ErrorReporter.reportError(e, responseModel.value)
                                }
                            }
                            "ERROR" -> {
                                ToastUtils.showToast(responseModel.text)
                            }
                        }
                    }
                }
            }
        ApiClient.sendLocalityPair(
            context,
            false,
            context.getString(R.string.loading___),
            context.getString(R.string.please_wait),
            fromCityId,
            toCityId,
            textHttpResponseHandler
        )
    }

    /**
     * Launched in viewModelScope and publishes exactly one Success. The launch is skipped only if
     * the scope is already cancelled.
     */
    fun getValuesFromBundle(arguments: Bundle, savedInstanceState: Bundle?) {
        // These locals keep their defaults when there is no saved state, so a fresh screen gets
        // empty strings and false.
        var meetPlace = ""
        var receiveParcels = false
        var fromSelectCities = ""
        var toSelectCities = ""

        scope.launch {
            try {
                // A TypeToken is needed because the target is a generic list. On a parse failure
                // the error is reported and routeTaxiGuesses keeps its previous value.
                routeTaxiGuesses = gson.fromJson(
                    arguments.getString("routeTaxiBeforeCreateModel"),
                    object : TypeToken<ArrayList<RouteTaxiGuessModel?>?>() {}.type
                )
            } catch (e: Exception) {
                ErrorReporter.reportError(
                    e,
                    arguments.getString("routeTaxiBeforeCreateModel")
                )
            }

            seatCount = arguments.getInt("MINIBUS_CREATER_COUNT_SEAT")
            latitude = arguments.getDouble("MINIBUS_CREATER_LATITUDE", 0.0)
            longitude = arguments.getDouble("MINIBUS_CREATER_LONGITUDE", 0.0)

            // Runs only when restoring. For example, with a seat argument of 4 and a saved count
            // of 2, seatCount becomes 2; a saved -1 or 0 keeps 4.
            savedInstanceState?.run {
                selectCount = getInt("MINIBUS_SELECT_COUNT_SEATS", -1)
                if (selectCount > 0)
                    seatCount = selectCount
                currentSelectTime =
                    getString("MINIBUS_CURRENT_SELECT_TIME", "")
                meetPlace =
                    getString("MINIBUS_MEET_PLACE", "")
                receiveParcels =
                    getBoolean("MINIBUS_RECEIVE_PARCELS", false)
                fromSelectCities =
                    getString("MINIBUS_FROM_SELECT_CITES_ID", "")
                toSelectCities =
                    getString("MINIBUS_TO_SELECT_CITES_ID", "")
            }
            // The restored meet place fills the collectionPoint slot of Success. The
            // collectionPoint field itself is not changed here.
            mutableState.value = ViewState.Success(
                latitude,
                longitude,
                routeTaxiGuesses,
                seatCount,
                currentSelectTime,
                meetPlace,
                receiveParcels,
                fromSelectCities,
                toSelectCities
            )
        }
    }

    /**
     * json is passed through to the request as-is, isChecked is sent with it, and isOpenTripTime
     * is only forwarded into the success state.
     */
    fun submitCreate(
        context: Context,
        json: String,
        isOpenTripTime: Boolean,
        isChecked: Boolean
    ) {
        val gson: Gson = gsonBuilder.create()

        val httpResponse: TextHttpResponseHandler =
            object : TextHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    throwable: Throwable
                ) {
                    ToastUtils.showToast(context.getString(R.string.error_try_later))
                    ServerUrls.switchServer()
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>,
                    responseString: String
                ) {
                    var responseModel: ResponseModel? = null

                    try {
                        responseModel = gson.fromJson(responseString, ResponseModel::class.java)
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e, responseString)
                    }

                    // Codes other than the three handled below publish nothing.
                    if (responseModel != null) {
                        when (responseModel.code) {
                            "SUCCESS" -> {
                                val text = responseModel.text
                                ToastUtils.showToast(text)
                                // The reply's value is itself JSON, parsed into a FeedRouteModel
                                // so that its receive_parcels flag can be saved before the state
                                // is emitted.
                                val feedRouteModel: FeedRouteModel =
                                    gson.fromJson(
                                        responseModel.value,
                                        object : TypeToken<FeedRouteModel?>() {}.type
                                    )
                                saveReceiveParcels(feedRouteModel.receive_parcels, context)

                                mutableState.value =
                                    ViewState.SetUpdateFeedRouteToSharedViewModel(
                                        1,
                                        true,
                                        "STATUS_CREATE_MINIBUS",
                                        isOpenTripTime
                                    )
                            }
                            "ERROR_NOTIF_CLOSE" -> {
                                val text = responseModel.text
                                mutableState.value = ViewState.ShowOffertDialog(text)
                            }
                            "ERROR" -> {
                                val text = responseModel.text
                                mutableState.value = ViewState.ShowOffertDialog(text)
                            }
                        }
                    }
                }
            }
        // Uses the current field values at call time, including selectCount and currentSelectTime.
        ApiClient.sendTripCreate(
            context,
            false,
            context.getString(R.string.loading___),
            context.getString(R.string.please_wait),
            fromCityId,
            toCityId,
            selectCount,
            latitude,
            longitude,
            json,
            currentSelectTime,
            isChecked,
            httpResponse
        )
    }

    /**
     * The reply is not parsed: its raw text is either shown or replaced by an empty string.
     */
    fun submitRouteUpdate(context: Context, json: String) {
        val textHttpResponseHandler: TextHttpResponseHandler =
            object : TextHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    throwable: Throwable
                ) {
                    ToastUtils.showToast(context.getString(R.string.error_try_later))
                    ServerUrls.switchServer()
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>,
                    responseString: String
                ) {
                    // For example, a collectionPoint of "ab" (length 2) gives empty text, while
                    // "abc" with allowArbitrary false publishes the server's reply.
                    if (collectionPoint.length > 2) {
                        if (!allowArbitrary)
                            mutableState.value = ViewState.YouWillValue(responseString)
                        else
                            mutableState.value = ViewState.YouWillValue("")
                    } else {
                        mutableState.value = ViewState.YouWillValue("")
                    }
                }
            }
        ApiClient.sendTripUpdate(
            context,
            false,
            context.getString(R.string.loading___),
            context.getString(R.string.please_wait),
            fromCityId,
            toCityId,
            selectCount,
            latitude,
            longitude,
            json,
            currentSelectTime,
            textHttpResponseHandler
        )
    }

    /**
     * With no list, null is published. An index outside the list makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    fun selectRoute(i: Int) {
        val item = routeTaxiGuesses?.get(i)
        mutableState.value = item?.let { ViewState.Update(it) }
    }
}
