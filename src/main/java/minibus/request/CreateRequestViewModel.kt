/*
 * Holds the state of an order-confirmation form and sends the finished order to the server.
 * loadArguments fills the public var fields from a Bundle of JSON strings and primitives, then
 * emits RouteLoaded when a route model was parsed. submitRequest reads those fields and orderData,
 * makes a single ApiClient.sendOrderDetails call, and turns the response code into UiState values
 * pushed through state. orderData is lateinit, so loadArguments must set it before submitRequest
 * or serializeOrderData runs. The serialize and parse helpers convert fields to and from JSON
 * strings.
 */
package minibus.request

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import app.device.ApiClient
import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ToastUtils
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.CheckRouteTaxiDetailsModel
import kz.valtavan.aparupassenger.model.OrderData
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication

class CreateRequestViewModel : ViewModel() {

    /**
     * Starts as Loading until a route or response arrives; the UI sees this only through the
     * read-only state.
     */
    private val mutableState = MutableLiveData<UiState>(UiState.Loading)
    /**
     * The shared gson is used only by parseCheckRouteModel and the serialize helpers;
     * loadArguments and onSuccess each build their own Gson.
     */
    private val gsonBuilder = GsonBuilder()
    private val gson = gsonBuilder.create()
    val state: LiveData<UiState> = mutableState

    /**
     * Becomes true only in loadArguments, when the meet place name is longer than two characters:
     * "AB" stays false and "ABC" sets it true. It is sent to the server as is.
     */
    var isMeetPlaceSelected = false
    var meetPlaceName = ""
    var addressFromText = ""
    var lastAddressText = ""
    var priceMeetingAddress = 0.0
    var checkRouteModel: CheckRouteTaxiDetailsModel? = null
    /**
     * Reading this before loadArguments has assigned it throws
     * UninitializedPropertyAccessException, both in submitRequest and in serializeOrderData.
     */
    lateinit var orderData: OrderData
    var paymentMethodType = ""
    var phoneNumber = ""
    var warnForm = ""
    var positions = ArrayList<GeoPoint>()
    var nextAddress = ""
    /**
     * The default "_" is one character long, so submitRequest sends an empty meeting date until a
     * caller sets a 16-character value.
     */
    var meetingDateTime = "_"
    var meetingDateTimeLabel = ""
    /**
     * loadArguments resets this to 0 when the form is for sending a package.
     */
    var passengers = 0
    /**
     * Bundle.getInt without a default returns 0 for a missing key, so after loadArguments this -1
     * becomes 0 when the key is absent; the same applies to selectType.
     */
    var selectId = -1
    var selectType = -1
    var manyPassengersText = ""
    var routeText = ""
    var isRouteFound = false
    var basePrice = 0.0
    var isSendPackageForm = false
    var isDateChosen = false
    var isSelectFromMeetPlace = false
    var isButtonsEnabled = true

    fun loadArguments(arguments: Bundle) {
        // Runs in viewModelScope on the main dispatcher, so the setValue at the end is called on
        // the main thread.
        viewModelScope.launch {
            val gson1 = Gson();
            try {
                // Gson returns null for a null string, so a missing key leaves checkRouteModel
                // null and no RouteLoaded is emitted.
                checkRouteModel = gson1.fromJson(
                    arguments.getString("CheckRouteTaxiDetailsModel"),
                    CheckRouteTaxiDetailsModel::class.java
                )
                orderData =
                    gson1.fromJson(arguments.getString("OrderDataTaxiDetailsModel"), OrderData::class.java)
                addressFromText = arguments.getString("addressFromText", "")
                nextAddress = arguments.getString("nextaddress", "")
                paymentMethodType = arguments.getString("paymentMethodGetType", "")
                val positionsJson = arguments.getString("positionsTaxiDetailsModel", "")
                warnForm = arguments.getString("warnForm", "")
                phoneNumber = arguments.getString("phoneNumber", "")
                isSendPackageForm = arguments.getBoolean("isSendPackageForm", false)
                // The fallback here is a single space, not the empty string used for the other
                // text keys.
                meetingDateTimeLabel = arguments.getString("resultMeetingdatetimeLable", " ")
                passengers = arguments.getInt("resultPassengers")
                selectId = arguments.getInt("resultSelectId")
                selectType = arguments.getInt("resultSelectType")
                isSelectFromMeetPlace = arguments.getBoolean("resultisSelect_from_meet_place")
                // A package form ignores the passenger count taken from the bundle.
                if (isSendPackageForm) {
                    passengers = 0
                }
                // A failure inside this inner block only shows a toast. Fields read above stay
                // set, but the meet place fields are skipped, so meetPlaceName stays empty and
                // isMeetPlaceSelected stays false.
                try {
                    val type = object : TypeToken<ArrayList<GeoPoint>>() {}.type
                    positions = gson1.fromJson(positionsJson, type)
                    if(checkRouteModel != null) {
                        meetPlaceName = arguments.getString("resultSelectMeetPlace", "")
                        priceMeetingAddress = checkRouteModel!!.price_meeting_address
                        // The name must be at least three characters long before it counts as a
                        // chosen meet place.
                        isMeetPlaceSelected = meetPlaceName.length > 2
                    }
                } catch (e: Exception) {
                    ToastUtils.showToast(
                        ValtavanApplication.getContext().getString(R.string.error_try_later)
                    )
                }
            } catch (e: Exception) {
                // Any other failure, such as a malformed OrderData JSON, is reported together with
                // the whole bundle. Execution still reaches the emit below.
                ErrorReporter.reportError(e, arguments, "getDatesForPanel");
            }
            // This sits outside both try blocks, so the route is emitted whenever checkRouteModel
            // was parsed, even if a later step failed.
            checkRouteModel?.let { mutableState.setValue(UiState.RouteLoaded(it, isSendPackageForm)) }
        }
    }

    fun submitRequest(context: Context, descriptionText: String) {
        // позиция
        val list = ArrayList<org.osmdroid.util.GeoPoint>()
        // The server gets a copy of the list, so later reassignment or edits of positions do not
        // change what was handed over.
        list.addAll(positions)
        // Only a 16-character value with a colon after its first character is sent; any other
        // value becomes "".
        val meetingDate =
            if (meetingDateTime.length == 16 && meetingDateTime.indexOf(":") > 0)
                meetingDateTime
            else
                ""

        val prefs = PreferenceStore(context)
        val isCancellable = false

        val loading = context.getString(R.string.loading___)
        val pleaseWait = context.getString(R.string.please_wait)

        val orderTypeId = orderData.orderTypeId
        val autoTypeId = orderData.autoTypeID
        val autoClassId = orderData.autoClassId
        val isAuction = orderData.isAuction
        val fromText = orderData.addressFromText
        val toText = orderData.addressToText

        // Truncates toward zero, so 1234.9 becomes 1234.0. priceOrig below does the same, so both
        // price arguments carry the same value.
        val priceToOffer = orderData.price.toInt().toDouble()

        // адреса и координаты
        val fromLatitude: Double? = orderData.addressFromLoc?.let { it.latitude }
        val fromLongitude: Double? = orderData.addressFromLoc?.let { it.longitude }

        val markupK = orderData.markup_k
        val ccCashless = orderData.cc_cashless
        val priceOrig = orderData.price.toInt().toDouble()
        val trf = orderData.trf

        // Null when no route model was loaded.
        val meetPlace = checkRouteModel?.meet_place

        // No UiState is emitted before the response arrives, so the UI's button handling depends
        // on the callbacks below.
        ApiClient.sendOrderDetails(
            context,
            isCancellable,
            loading,
            pleaseWait,
            orderTypeId,
            autoTypeId,
            autoClassId,
            descriptionText,
            isAuction,
            fromText,
            toText,
            nextAddress,
            list,
            priceToOffer,
            fromLatitude,
            fromLongitude,
            markupK,
            ccCashless,
            priceOrig,
            trf,
            paymentMethodType,
            phoneNumber,
            warnForm,
            passengers,
            meetPlace,
            meetingDate,
            isMeetPlaceSelected,
            orderData.addressToLoc.latitude,
            orderData.addressToLoc.longitude,
            object : TextHttpResponseHandler() {
                // A network or HTTP failure only shows a toast and leaves state and the button
                // flags unchanged.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable
                ) {
                    ToastUtils.showToast(context.getString(R.string.error_try_later))
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>,
                    responseString: String
                ) {
                    // If the body cannot be parsed, the error is reported, model stays null, and
                    // nothing is emitted.
                    val gson = Gson()
                    var model: ResponseModel? = null
                    try {
                        model = gson.fromJson(responseString, ResponseModel::class.java)
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e, responseString)
                    }
                    // Only the five codes below are handled; any other code is ignored without a
                    // state change.
                    model?.let { m ->
                        when (m.code) {
                            "ERROR" -> {
                                ToastUtils.showToast(m.text)
                            }

                            "SUCCESS" -> {
                                // Buttons are re-enabled before the state update, but the emitted
                                // ButtonsState carries isDateChosen rather than true.
                                isButtonsEnabled = true
                                // Marks the route as found before parsing m.value, so the flag
                                // stays true even if that parse fails.
                                isRouteFound = true
                                mutableState.setValue(
                                        UiState.ButtonsState(isDateChosen)
                                    )
                                try {
                                    val parsed = gson.fromJson(
                                        m.value,
                                        CheckRouteTaxiDetailsModel::class.java
                                    )
                                    // The name sent to the UI is the meet place when the user
                                    // picked from meet places, and the typed from-address
                                    // otherwise.
                                    var name_to_send = addressFromText
                                    if (isSelectFromMeetPlace) {
                                        name_to_send = meetPlaceName;
                                    }
                                    postRouteUpdate(parsed, name_to_send, phoneNumber)
                                } catch (exception_r: Exception) {
                                    ErrorReporter.reportError(exception_r, m.value);
                                }
                            }

                            "ERROR_NOTIF_CLOSE" -> {
                                // Shows the server text as a message without changing the button
                                // flags.
                                mutableState.setValue(UiState.MessageState(m.text))
                            }

                            "SUCCESS_MANY_PASSENGERS" -> {
                                // Emits two states in a row: the disable, then the message. An
                                // active observer receives both through setValue; one that is
                                // inactive gets only the last.
                                isButtonsEnabled = false
                                manyPassengersText = m.text
                                mutableState.setValue(UiState.ButtonsState(false))
                                mutableState.setValue(UiState.MessageState(m.text))
                            }

                            "SUCCESS_NO_ROUTES" -> {
                                // No routes is reported to the UI as ErrorState carrying the
                                // server text.
                                mutableState.setValue(UiState.ErrorState(m.text))
                            }

                            else -> {
                            }
                        }
                    }
                }
            })
    }

    /**
     * When phoneNumber is null the let yields null, so observers receive a null state instead of a
     * route update.
     */
    fun postRouteUpdate(model: CheckRouteTaxiDetailsModel, addressFromText: String, phoneNumber: String?) {
        mutableState.setValue(
            phoneNumber?.let { UiState.RouteWithDateLoaded(model, addressFromText, it) }
        )
    }

    fun parseCheckRouteModel(json: String?): CheckRouteTaxiDetailsModel? {
        // Null or empty input returns null without calling Gson; other malformed JSON lets Gson's
        // exception reach the caller.
        return if (json.isNullOrEmpty()) null
        else gson.fromJson(json, CheckRouteTaxiDetailsModel::class.java)
    }

    /**
     * Gson writes a null checkRouteModel as the text "null".
     */
    fun serializeCheckRouteModel(): String = gson.toJson(checkRouteModel)

    fun serializePositions(): String = gson.toJson(positions)

    /**
     * The result is a quoted JSON string, so abc becomes "abc" with the quotes included;
     * serializePaymentMethodType works the same way.
     */
    fun serializeNextAddress(): String = gson.toJson(nextAddress)

    fun serializeOrderData(): String = gson.toJson(orderData)

    fun serializePaymentMethodType(): String = gson.toJson(paymentMethodType)

    // ===== UI‑состояния =====

    sealed class UiState {
        // Initial value of state, before any route or response.
        object Loading : UiState()

        // Emitted as false for SUCCESS_MANY_PASSENGERS and as isDateChosen for SUCCESS. Equality
        // depends only on isEnabled, with a hash of 1 or 0.
        class ButtonsState(val isEnabled: Boolean) : UiState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ButtonsState) return false

                if (isEnabled != other.isEnabled) return false

                return true
            }

            override fun hashCode(): Int {
                return if (isEnabled) 1 else 0
            }

            override fun toString(): String {
                return "ButtonsIsnabled(isnabled=$isEnabled)"
            }
        }
        // Nothing in this view model creates a ToastState, and error can be set only from inside
        // the class. hashCode dereferences error with !!.
        class ToastState protected constructor() : UiState() {
            var error: String? = null
                private set

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ToastState) return false

                if (error != other.error) return false

                return true
            }

            override fun hashCode(): Int {
                return error!!.hashCode()
            }

            override fun toString(): String {
                return "Error(error=$error)"
            }

        }
        // Emitted by postRouteUpdate after a SUCCESS response. Equality compares all three fields,
        // and the hash combines them with the usual multiplier 31.
        class RouteWithDateLoaded(
            val checkRouteModel: CheckRouteTaxiDetailsModel,
            val addressFromText: String,
            val phoneNumber: String
        ) : UiState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is RouteWithDateLoaded) return false

                if (checkRouteModel != other.checkRouteModel) return false
                if (addressFromText != other.addressFromText) return false
                if (phoneNumber != other.phoneNumber) return false

                return true
            }

            override fun hashCode(): Int {
                var result = checkRouteModel.hashCode()
                result = 31 * result + addressFromText.hashCode()
                result = 31 * result + phoneNumber.hashCode()
                return result
            }

            override fun toString(): String {
                return "Update(checkRouteTaxiDetailsModel=$checkRouteModel, addressFromText=$addressFromText, phoneNumber=$phoneNumber)"
            }

        }

        // Carries the server text for SUCCESS_NO_ROUTES; equality and hash depend only on that
        // text.
        class ErrorState(val text: String): UiState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ErrorState) return false

                if (text != other.text) return false

                return true
            }

            override fun hashCode(): Int {
                return text.hashCode()
            }

            override fun toString(): String {
                return "OnNoRoutes(text=$text)"
            }

        }

        // Emitted once by loadArguments. The hash folds in isSendPackageForm as 1 or 0 after
        // multiplying the model hash by 31.
        class RouteLoaded(
            val checkRouteModel: CheckRouteTaxiDetailsModel,
            val isSendPackageForm: Boolean
        ) : UiState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is RouteLoaded) return false

                if (checkRouteModel != other.checkRouteModel) return false
                if (isSendPackageForm != other.isSendPackageForm) return false

                return true
            }

            override fun hashCode(): Int {
                var result = checkRouteModel.hashCode()
                result = 31 * result + (if (isSendPackageForm) 1 else 0)
                return result
            }

            override fun toString(): String {
                return "Success(checkRouteTaxiDetailsModel=$checkRouteModel, isSendPackageForm=$isSendPackageForm)"
            }
        }
        // Used for both ERROR_NOTIF_CLOSE and SUCCESS_MANY_PASSENGERS, so the UI cannot tell those
        // codes apart by state type alone.
        class MessageState(val text: String) : UiState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is MessageState) return false

                if (text != other.text) return false

                return true
            }

            override fun hashCode(): Int {
                return text.hashCode()
            }

            override fun toString(): String {
                return "ShowOffertDialog(text=$text)"
            }
        }
    }
}
