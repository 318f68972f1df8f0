/*
 * Keeps the screen logic for an order in progress: it reads and writes the shared QuanetroData
 * holder and its session, and reports UI changes through one StateFlow of ViewState values.
 * getValuesFromBundle fills in the order id, flags and feed order from fragment arguments. If no
 * feed order is passed, it falls back to the driver's accepted-order JSON in the session, then
 * parses the order's waypoint JSON into endpoints. Road distances come from a GraphHopper instance
 * chosen by the session city. calculateDistance rebuilds the request stored in QuanetroData on
 * each call, and shouldShowRouteAlert and findNearestFeed rely on it. Network calls go through a
 * loopj client built by createHttpClient or through ApiService, and their callbacks write new
 * ViewState values.
 */
package app.sydazo

import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.graphhopper.GHRequest
import com.graphhopper.GHResponse
import com.graphhopper.PathWrapper
import com.graphhopper.util.shapes.GHPoint
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.loopj.android.http.SyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler
import app.common.ErrorReporter
import app.common.GraphHopperHolder
import app.common.ResultCallback
import app.common.ServerUrls
import app.common.QuanetroBridge
import cz.msebera.android.httpclient.Header
import app.device.ApiClient
import app.device.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.companions.CompanionOrderApi
import kz.valtavan.aparupassenger.model.BalanceModel
import kz.valtavan.aparupassenger.model.FeedModel
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.model.TariffType
import kz.valtavan.aparupassenger.model.Wp
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.osmdroid.util.GeoPoint
import app.data.QuanetroData
import java.util.Random

/**
 * Almost every getter and setter here passes through to quanetroData or its session. The ViewModel
 * itself keeps only the Gson instance, the coroutine scope and the state flow, so order data lives
 * as long as quanetroData does.
 */
class QuanetroViewModel(val quanetroData: QuanetroData, private val apiService: ApiService) : ViewModel() {
    private val gson = Gson()
    /**
     * viewModelScope runs on Dispatchers.Main.immediate and is cancelled when the ViewModel is
     * cleared, which also cancels the block launched by getValuesFromBundle.
     */
    private var scope: CoroutineScope = viewModelScope
    /**
     * Starts at Initial. StateFlow holds only the latest value and drops a new value equal to the
     * current one, so a quick Idle then Success may reach a collector as Success alone.
     */
    private val _state = MutableStateFlow<ViewState>(ViewState.Initial)
    val state: StateFlow<ViewState> = _state.asStateFlow()

    /**
     * Screen states pushed through state. Only the newest one is kept, so a later emission
     * replaces an earlier one that has not been collected yet.
     */
    sealed class ViewState {
        object Initial : ViewState()
        object Idle : ViewState()
        // Emitted by requestCallByPhone with the server text, the server code and the list
        // position the call was requested for.
        data class ShowAlertOrderDialog(val text: String, val result: String, val position: Int): ViewState()
        data class RatesInfoFragmentTariffText(val tariffText: String) : ViewState()
        // equals always returns false, so two toasts with the same text still count as different
        // values. StateFlow emits the second one instead of dropping it as a duplicate.
        data class ToastMessage(val error: String): ViewState() {
            /**
             * A random hash matches equals never being true, so these values cannot be found again
             * in hash-based collections.
             */
            override fun hashCode(): Int {
                return Random().nextInt()
            }

            override fun equals(other: Any?): Boolean {
                return false
            }
        }

        // getValuesFromBundle emits this with the fixed string "55" once bundle parsing ends,
        // whether or not parsing hit an exception.
        data class Success(val error: String) : ViewState()
        // Equality, hash and text form use only item, whose setter is private to this class.
        class MenuVisibility protected constructor() : ViewState() {
            var item: String? = null
                private set

            override fun equals(other: Any?): Boolean {
                if (this === other)
                    return true
                if (other !is MenuVisibility)
                    return false
                return item == other.item
            }

            override fun hashCode(): Int {
                return item!!.hashCode()
            }

            override fun toString(): String {
                return "MenuVisibility(item=$item)"
            }
        }
    }

    fun createHttpClient(): AsyncHttpClient {
        // A thread with no Looper gets a SyncHttpClient, so the request runs blocking on this
        // thread; a thread that already has a Looper uses the shared async client.
        val httpClient: AsyncHttpClient = if (Looper.myLooper() == null) {
            SyncHttpClient()
        } else {
            ApiClient.getSharedClient()
        }

        // 30 * 1000 ms gives a 30 second response timeout.
        httpClient.setResponseTimeout(30 * 1000)
        val apiSession = CompanionOrderApi.ApiSession()
        // The session id and AtForm cookies are sent as one Cookie header joined by "; ".
        val cookieHeaders = apiSession.sessionId + "; " + apiSession.atForm
        // Cookie, language and user agent all come from a new CompanionOrderApi.ApiSession created
        // for each client.
        httpClient.addHeader("Cookie", cookieHeaders)
        httpClient.addHeader("Accept-Language", apiSession.language)
        httpClient.setUserAgent(apiSession.userAgent)
        // The identity encoding asks the server not to compress the body, so the handlers receive
        // the plain response text.
        httpClient.addHeader("Accept-Encoding", "identity")
        return httpClient
    }

    /**
     * Form fields for the current location, taken from the session's latitude and longitude values
     * as stored.
     */
    fun buildLocationParams(): RequestParams {
        val seedParams = RequestParams()
        seedParams.put("latitude", quanetroData.session.latitude)
        seedParams.put("longitude", quanetroData.session.longitude)
        return seedParams
    }

    /**
     * Serializes the offer with the shared Gson instance, using Gson's default field-by-field
     * mapping.
     */
    fun serializeOffer(offerFeedOrder: QuanetroData.OfferFeedOrder): String {
        return gson.toJson(offerFeedOrder)
    }

    /**
     * Posts the current location to the rate-switch URL. On success it replaces the stored tariffs
     * and emits a label for the selected tariff. Failures are ignored, so the state stays
     * unchanged.
     */
    fun postTariff(tariffText: String) {
        val httpClient = createHttpClient()

        val seedParams = buildLocationParams()

        httpClient.post(
            ServerUrls().switchRateWithWheelsUrl, seedParams,
            object : TextHttpResponseHandler() {

                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {

                    // responseModel.tariffs is itself a JSON string, so it is parsed a second time
                    // into a list of TariffType.
                    val responseModel = gson.fromJson(responseString, ResponseModel::class.java)
                    setTariffs(
                        gson.fromJson(responseModel.tariffs, object : TypeToken<List<TariffType?>?>() {}.type)
                    )
                    val tariffTypeList: List<TariffType?>? = getTariffs()
                    if (tariffTypeList != null && tariffTypeList.isNotEmpty()) {
                        // The stored tariff index must lie within 0..size-1. For example, with
                        // three tariffs and index 1, the label becomes the given text, a colon and
                        // the second tariff's name.
                        val tariffType: TariffType? = tariffTypeList[getSelectedTariffIndex()]
                        _state.value = ViewState.RatesInfoFragmentTariffText("$tariffText: ${tariffType?.name}")
                    }
                }
            })
    }

    /**
     * When called on the main thread, the launched block has no suspension points and runs to its
     * end at once. So the two setter calls after launch see the values it wrote, including the
     * reject flag cleared inside it.
     */
    fun getValuesFromBundle(arguments: Bundle) {
        scope.launch {
            try {
                if (arguments.getString("orderId") != null) {
                    // orderId arrives as a string and is parsed. If the parse gives null, the !!
                    // throws, and the catch below reports it and emits Idle.
                    BitmapUtils.parseIntOrNull(arguments.getString("orderId")).also {
                        quanetroData.setOrderId(it!!)
                    }
                }
                quanetroData.setPressButtonGo(arguments.getBoolean("isPressButtonGo", false))
                quanetroData.setOnlyQuanetro(arguments.getBoolean("isOnlyQuanetro", false))
                // Auto start and the session's reject flag are cleared for each new bundle, so a
                // reject from an earlier order does not carry over.
                quanetroData.isAutoStart = false
                quanetroData.session.setOnClickRejectButton(false)
                // A missing "feedOrder" key gives a null string, and Gson returns null for it, so
                // the session fallback below runs.
                quanetroData.feedOrder =
                    gson.fromJson(arguments.getString("feedOrder"), FeedOrderModel::class.java)

                if (quanetroData.feedOrder == null)
                    // Looks up quanetroData.orderId in the accepted orders stored in the session.
                    loadOrderList()
                if (quanetroData.feedOrder != null) {
                    quanetroData.setLastEndpoint(getLastEndpoint(quanetroData.feedOrder!!))
                    // If the bundle gave no order id, the feed order's id is used. If that is also
                    // 0, Idle is emitted, but parsing still goes on.
                    if (quanetroData.orderId == 0) {
                        quanetroData.setOrderId(quanetroData.feedOrder!!.taxiorderid.toInt())
                        if (quanetroData.orderId == 0)
                            _state.value = ViewState.Idle
                    }
                }
                // When the id is -1 or no feed order was found, the "order" argument, which
                // buildOrderBundle writes, is tried as the last source. This path does not set the
                // last endpoint.
                if (quanetroData.orderId == -1 || quanetroData.feedOrder == null) {
                    quanetroData.feedOrder =
                        gson.fromJson(arguments.getString("order"), FeedOrderModel::class.java)
                }
            } catch (ex: Exception) {
                _state.value = ViewState.Idle
                ErrorReporter.reportError(
                    ex, arguments,
                    "QuanetroFragmentViewModel - error bundle"
                )
            }
            // Waypoint JSON shorter than two characters, such as an empty string, is not parsed,
            // and endpoints keep their earlier value.
            if (quanetroData.feedOrder != null && quanetroData.feedOrder!!.wp != null && quanetroData.feedOrder!!.wp?.length!! > 1) {
                try {
                    quanetroData.endpoints =
                        gson.fromJson(
                            quanetroData.feedOrder!!.wp,
                            object : TypeToken<List<FeedOrderModel.Endpoint?>?>() {}.type
                        )
                } catch (ex: Exception) {
                    ErrorReporter.reportError(ex)
                }
            }

            // Runs after both the success and the failure path of the block above.
            _state.value = ViewState.Success("55")
        }
        quanetroData.setOnClickReject(quanetroData.session.isOnClickRejectButton)
        // A new state object replaces any earlier one each time arguments are read. Its mode is
        // what shouldShowRouteAlert checks.
        quanetroData.setState(QuanetroBridge.QuanetroState())
    }

    /**
     * Prepares a route request without turn instructions, empty response and path holders, and the
     * router for the current session city.
     */
    fun initRouteRequest() {
        quanetroData.setRequest(GHRequest())
        // The "instructions" hint set to false tells GraphHopper to skip turn-by-turn text; only
        // the distance is read from routes here.
        quanetroData.request?.hints?.put("instructions", "false")
        quanetroData.setResponse(GHResponse())
        quanetroData.setWrapper(PathWrapper())
        quanetroData.setGraphHopper(GraphHopperHolder.getGraphHopper(quanetroData.session.cityId))
    }

    /**
     * True only when mode_total_price contains "preliminary". A null order or a null mode gives
     * false.
     */
    fun isPreliminaryPrice(): Boolean {
        return orderData?.mode_total_price != null && orderData?.mode_total_price?.contains("preliminary") == true
    }

    /**
     * Asks the server to call the given phone about the current order. Text and code both come
     * from the same body read as a map, so a null body gives the string "null" for each.
     */
    fun requestCallByPhone(position: Int, phone: String, isKz: Boolean) {
        apiService.requestCall(orderData?.taxiorderid, phone, isKz)
            ?.enqueue(object : ResultCallback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    val resultResponse = response.body() as Map<*, *>?
                    val textResponse = response.body() as Map<*, *>?
                     _state.value =  ViewState.ShowAlertOrderDialog(textResponse?.get("text").toString(), resultResponse?.get("code").toString(),
                        position
                    )
                }
            })
    }

    /**
     * Same setup as initRouteRequest. calculateDistance calls it before every route, so points and
     * hints from the previous request are not reused.
     */
    fun resetRouteRequest() {
        quanetroData.setRequest(GHRequest())
        quanetroData.request?.hints?.put("instructions", "false")
        quanetroData.setResponse(GHResponse())
        quanetroData.setWrapper(PathWrapper())
        quanetroData.setGraphHopper(GraphHopperHolder.getGraphHopper(quanetroData.session.cityId))
    }

    /**
     * Sends an order action without waiting for a result. A null id, or id 0 with an empty action,
     * sends nothing. For example, id 0 with action "x" is still sent.
     */
    fun postAction(orderId: Int?, action: String) {
        if (orderId == null)
            return
        if (orderId == 0 && action == "")
            return
        apiService.postAction(orderId, action)?.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                // Closing the error body frees the connection on a non-success reply; the result
                // is otherwise ignored.
                response.errorBody()?.close()
            }
            override fun onFailure(call: Call<Void?>, t: Throwable) {
                t.message
                // Only the message text is wrapped in a new exception, so the report does not
                // carry the original stack trace.
                ErrorReporter.reportError(
                    Exception(t.message))
            }
        })
    }


    /**
     * Fetches the "quanetro" message for the current order. A SUCCESS or ERROR reply with text
     * becomes a toast; other codes, a null body or null text change nothing.
     */
    fun fetchQuanetroMessage() {
        apiService.fetchMessage(taxiOrderId, "quanetro").enqueue(object :
            ResultCallback<ResponseModel> {
            override fun onResponse(
                call: Call<ResponseModel>,
                response: Response<ResponseModel>
            ) {
                if (response.body() != null) {
                    if (response.body()?.code == "SUCCESS") {
                        response.body()?.text?.let {
                          _state.value = ViewState.ToastMessage(it)
                        }
                    } else if (response.body()?.code == "ERROR") {
                        response.body()?.text?.let {
                            _state.value = ViewState.ToastMessage(it)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseModel>, t: Throwable) {
                super.onFailure(call, t)
                // On failure a localized try-later text is shown, and the error is reported
                // separately.
                val errorStr = ValtavanApplication.getContext().getString(R.string.error_try_later)
                _state.value = ViewState.ToastMessage(errorStr)
                ErrorReporter.reportError(
                    Exception(t.message))
            }
        })
    }

    /**
     * Rebuilds phoneList from the order's cell, home and where-call-to numbers in that order,
     * skipping null or empty ones. It also stores the order id in the session as a string.
     */
    fun applyOrderPhones(feedOrder: FeedOrderModel) {
        quanetroData.session.setOrderId(feedOrder.taxiorderid.toInt().toString())
        quanetroData.phoneCell = feedOrder.phonecell
        quanetroData.phoneHome = feedOrder.phonehome
        quanetroData.whereCallTo = feedOrder.wherecallto
        quanetroData.phoneList = ArrayList()
        if (quanetroData.phoneCell  != null && quanetroData.phoneCell !!.isNotEmpty()) {
            quanetroData.phoneList?.add(quanetroData.phoneCell)
        }
        if (quanetroData.phoneHome != null) {
            quanetroData.phoneHome?.let {
                if (it.isNotEmpty()) {
                    quanetroData.phoneList?.add(it)
                }
            }
        }
        if (quanetroData.whereCallTo  != null && quanetroData.whereCallTo !!.isNotEmpty()) {
            quanetroData.phoneList?.add(quanetroData.whereCallTo)
        }
        if (quanetroData.phoneList?.isEmpty() == true)
            // If none of the three numbers is usable, the list holds one "not specified" text, so
            // it is never empty afterward.
            quanetroData.phoneList?.add(ValtavanApplication.getContext().getString(R.string.phone_not_specified))
    }

    /**
     * Null, zero and negative ids are ignored, which keeps the previous city and so the router
     * chosen from it.
     */
    fun setCityId(cityId: Int?) {
        if (cityId != null && cityId > 0) {
            quanetroData.session.setCityId(cityId.toString())
        }
    }

    /**
     * Returns the road distance in meters between the two points from the city's router. It
     * returns -1.0 when routing throws or yields no best path.
     */
    fun calculateDistance(currentPoint: GeoPoint, nextPoint: GeoPoint): Double {
        try {
            // clear every time to start with defaults
            resetRouteRequest()
            quanetroData.request?.points?.clear()
            // A NaN heading leaves the point's heading unset. The next point is added first, so
            // the route runs from nextPoint to currentPoint.
            quanetroData.request?.addPoint(GHPoint(nextPoint.latitude, nextPoint.longitude), Double.NaN)
            quanetroData.request?.addPoint(GHPoint(currentPoint.latitude, currentPoint.longitude), Double.NaN)
            // Each call overwrites the request, response and wrapper held in quanetroData, so
            // callers that read them afterwards see the last route computed.
            quanetroData.response = quanetroData.graphHopper.route(quanetroData.request)
            quanetroData.wrapper = quanetroData.response?.best
            val result: PathWrapper? = quanetroData.wrapper
            if (result != null) {
                return result.distance
            }
        } catch (ex: Exception) {
            Log.d("GH_BAD", ex.message.toString())
            ErrorReporter.reportError(ex)
        }
        return -1.0
    }

    fun setTariffs(tariffs: List<TariffType?>) {
        quanetroData.setTariffs(tariffs)
    }

    /**
     * True only when the order's wp JSON parses to at least two entries and the last one is
     * non-null, has str and has nonzero lat and lng. A single waypoint gives false; parse errors
     * are reported and give false.
     */
    fun hasValidWaypoints(): Boolean {
        try {
            if (orderData == null)
                return false
            if (orderData!!.wp == null)
                return false
            val list = gson.fromJson<List<Wp?>?>(orderData!!.wp, object : TypeToken<List<Wp?>?>() {}.type)
            if (list.isNullOrEmpty())
                return false
            if (list.size <= 1)
                return false
            if (list[list.size - 1] == null)
                return false
            if (list[list.size - 1]!!.str == null)
                return false
            if (list[list.size - 1]!!.lat == 0.0 || list[list.size - 1]!!.lng == 0.0)
                return false
            return true
        } catch (ex: java.lang.Exception) {
            ErrorReporter.reportError(ex, "serializy WP in QuanetroFramentViewModel")
            return false
        }
    }

    /**
     * Linear search of the session's order id list; a null or empty list gives false. The
     * last-index branch returns only after the last item was compared, so the result equals a
     * plain contains check.
     */
    fun isOrderIdInList(orderId: Int): Boolean {
        val orderIds: List<Int?>? = quanetroData.session.quanetroSydaZoList
        if (orderIds == null)
            return false
        if (orderIds.size - 1 >= 0)
            for (i in 0..orderIds.size - 1) {
                if (orderId == orderIds[i]) {
                    return true
                }
                if (i == orderIds.size - 1) {
                    return false
                }
            }
        return false
    }

    /**
     * The listener is registered first, then the bridge gets the current order id, creation time
     * and order, and only then is started.
     */
    fun startQuanetro(listener: QuanetroBridge.StateListener) {
        QuanetroBridge.setQuanetroListener(listener)
        val config: QuanetroBridge.QuanetroConfig = QuanetroBridge.QuanetroConfig()
        config.orderId = taxiOrderId
        config.createdOn = orderData?.createdon
        config.order = orderData
        QuanetroBridge.configure(config)
        QuanetroBridge.start()
    }

    /**
     * Recomputes quanetroData.distance from the session point to the last endpoint, then checks
     * every alert condition.
     */
    fun shouldShowRouteAlert(): Boolean {
        val point = lastEndpoint
        if (point != null) {
            getSessionPoint()?.also {
                // The distance is stored in quanetroData and kept between calls.
                quanetroData.distance = distanceMeters(point, it)
            }
            // the result is not used, but the call rebuilds the route request
            getSessionPoint()?.also {
                distanceMeters(it, point)
            }
        }
        // The alert needs all of these: a usable last waypoint, a route distance of 0 to 499 m,
        // quanetro enabled, no offer turned down in this ride, balance above zero, taxi status 1,
        // no alert shown yet, order type other than 2 and state mode 2. With no session point the
        // distance from the previous check is used.
        return (hasValidWaypoints() && quanetroData.distance >= 0 && isQuanetroEnabled && !isOnClickReject &&
                quanetroData.distance < 500 && balance != null &&
                balance!! > 0 && quanetroData.getTaxiStatus() == 1 && !quanetroData.isAlertShown &&
                (quanetroData.feedOrder?.ordertypeid == 2).not() &&
                quanetroData.state?.mode == 2)
    }

    /**
     * Stored in the session; getUserNav reads the same field back.
     */
    fun setUserNav(userNav: String) {
        quanetroData.session.userNav = userNav
    }


    /**
     * Finds the feed order whose id equals quanetroData.orderId in the session's accepted-orders
     * JSON and records how many orders it holds. Only the first match is stored. Bad JSON is
     * reported and leaves both values unchanged.
     */
    fun loadOrderList() {
        var list: List<FeedOrderModel?>? = null
        try {
            list = gson.fromJson<List<FeedOrderModel?>?>(
                quanetroData.session.driverAcceptedOrder,
                object : TypeToken<List<FeedOrderModel?>?>() {}.type
            )
        } catch (e: Exception) {
            ErrorReporter.reportError(e, quanetroData.session.driverAcceptedOrder)
        }
        if (list != null) {
            quanetroData.orderId
            quanetroData.setOrderCount( list.size)
            for (item in list) {
                val itemOrderId: Int? = item!!.taxiorderid
                if (itemOrderId != null && quanetroData.orderId == itemOrderId) {
                    quanetroData.setFeedOrder(item)
                    break
                }
            }
        }
    }

    /**
     * Parses the same accepted-orders JSON as loadOrderList but updates only the order count.
     */
    fun loadOrderCount() {
        var list: List<FeedOrderModel?>? = null
        try {
            list = gson.fromJson<List<FeedOrderModel?>?>(
                quanetroData.session.driverAcceptedOrder,
                object : TypeToken<List<FeedOrderModel?>?>() {}.type
            )
        } catch (e: Exception) {
            ErrorReporter.reportError(e, quanetroData.session.driverAcceptedOrder)
        }
        if (list != null) {
            quanetroData.setOrderCount(list.size)
        }
    }

    /**
     * Balance from the session JSON, rounded to two decimals. For example, 12.3456 becomes
     * 1234.56, then 1235, then 12.35. A missing model or balance gives null.
     */
    val balance: Double?
        get() {
            val model = gson.fromJson<BalanceModel?>(
                quanetroData.session.driverBalance2, BalanceModel::class.java
            )
            if (model != null && model.balance != null) {
                return Math.round(model.balance!!.toDouble() * 100) / 100.0
            }
            return null
        }

    /**
     * Parses the session's new feeds and returns the first one whose road distance from the last
     * endpoint is within 0 to 999 m and whose order id is not in the session list, paired with
     * that distance.
     */
    fun findNearestFeed(): QuanetroData.OfferFeedOrder? {
        val list: List<FeedModel?>? = gson.fromJson<List<FeedModel?>?>(
            quanetroData.session.newFeeds, object : TypeToken<List<FeedModel?>?>() {}.type
        )
        if (list != null && list.size > 0) {
            for (i in 0..list.size - 1) {
                list[i!!]!!.preciseRange?.let { Math.round(it.toDouble() * 1000) }
                val dist = if (lastEndpoint != null)
                    // Each feed costs a full route computation. A routing failure gives -1, which
                    // falls outside 0..999.
                    distanceMeters(
                        lastEndpoint!!,
                        GeoPoint(
                            list[i!!]!!.lat.toDouble(),
                            list[i!!]!!.lng.toDouble()
                        )
                    )
                else -1
                // Feeds are checked in list order and the first one within 0 to 999 m that is not
                // already in the session's order ids wins. With no lastEndpoint dist is -1, so
                // nothing matches.
                if (dist in 0..999 && !isOrderIdInList(list[i!!]!!.taxiorderid.toInt())) {
                    return QuanetroData.OfferFeedOrder(list[i!!], dist)
                }
            }
        }
        return null
    }

    /**
     * Builds arguments for the order screen. "order" holds the feed order JSON, and "showNavBtn"
     * is true only when the waypoints parse to a non-empty list. Without a feed order the bundle
     * is empty.
     */
    fun buildOrderBundle(): Bundle {
        val paramBundle = Bundle()
        if (quanetroData.feedOrder != null) {
            try {
                quanetroData.endpoints =
                    gson.fromJson(
                        quanetroData.feedOrder!!.wp,
                        object : TypeToken<List<FeedOrderModel.Endpoint>>() {}.type
                    )
            } catch (ex: Exception) {
                // A parse failure clears endpoints, so showNavBtn becomes false.
                quanetroData.endpoints = null
                ErrorReporter.reportError(ex)
            }
            val showOrderNavBtn =
                quanetroData.endpoints != null && quanetroData.endpoints!!.size != 0
            paramBundle.putString(
                "order",
                gson.toJson(quanetroData.feedOrder)
            )
            paramBundle.putBoolean("showNavBtn", showOrderNavBtn)
            // The phone list is rebuilt from the same order each time the bundle is built.
            applyOrderPhones(quanetroData.feedOrder!!)
        }
        return paramBundle
    }

    /**
     * Returns a point only when both session coordinates are present and above zero. For example,
     * latitude 0 or any negative coordinate gives null.
     */
    fun getSessionPoint(): GeoPoint? {
        return if ((quanetroData.session.latitude != null) && (quanetroData.session.longitude != null)) {
            if (quanetroData.session.latitude.toDouble() > 0 &&
                quanetroData.session.longitude.toDouble() > 0
            ) {
                GeoPoint(
                    quanetroData.session.latitude.toDouble(),
                    quanetroData.session.longitude.toDouble()
                )
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Rounds the route distance to whole meters; a failed route stays at -1.
     */
    fun distanceMeters(newLocation: GeoPoint, instractionPoint: GeoPoint): Int {
        return Math.round(calculateDistance(newLocation, instractionPoint)).toInt()
    }

    val isRunning: Boolean
        get() =  quanetroData.isRunning

    val endpoints: List<FeedOrderModel.Endpoint>?
        get() =  quanetroData.endpoints

    fun fetchCityName(): String {
        return  quanetroData.session.cityName
    }

    /**
     * Reads the point stored by getValuesFromBundle from getLastEndpoint(feedOrder);
     * findNearestFeed and shouldShowRouteAlert measure from it.
     */
    val lastEndpoint: GeoPoint?
        get() =  quanetroData.getLastEndpoint()

    val orderData: FeedOrderModel?
        get() =   quanetroData.getFeedOrder()

    fun getPhoneList(): ArrayList<String?>? {
        return  quanetroData.getPhoneList()
    }

     /**
      * Gives the order's last waypoint as a point only when the wp list has at least two entries
      * and the last has positive lat and lng; otherwise null. Unparsable JSON is reported and
      * treated as an empty list.
      */
     fun getLastEndpoint(feedOrder: FeedOrderModel): GeoPoint? {
         var point: GeoPoint? = null
         var list: List<FeedOrderModel.Endpoint?> = ArrayList()
         if (feedOrder.wp != null && !feedOrder.wp!!.isEmpty()) {
             try {
                 list = gson.fromJson(
                     feedOrder.wp,
                     object : TypeToken<List<FeedOrderModel.Endpoint?>?>() {}.type
                 )
             } catch (e: Exception) {
                 ErrorReporter.reportError(e, quanetroData.session.driverAcceptedOrder)
             }
         }
         // get latest endpoint
         if (list.size > 1) {
             if (list[list.size - 1]!!.lat.toDouble() > 0 &&
                 list[list.size - 1]!!.lng.toDouble() > 0
             ) {
                 point = GeoPoint(
                     list[list.size - 1]!!.lat.toDouble(),
                     list[list.size - 1]!!.lng.toDouble()
                 )
             }

             return point
         } else {
             return point
         }
     }
    val alertState: QuanetroBridge.QuanetroState?
        get() = quanetroData.state

    /**
     * A session flag that shouldShowRouteAlert requires to be true.
     */
    val isQuanetroEnabled: Boolean
        get() =  quanetroData.session.isUpSydaZoQuanetroCheck

    fun getUserNav(): String {
        return  quanetroData.session.userNav
    }

    /**
     * Picks the dark or light drawer style from the session's theme flag.
     */
    val themeStyle: Int
        get() = if (quanetroData.session.isDarkTheme) R.style.nLiveoDrawer_Dark else R.style.nLiveoDrawer

    /**
     * The session reject flag; getValuesFromBundle clears it for each new bundle.
     */
    val isOnClickReject: Boolean
        get() = quanetroData.session.isOnClickRejectButton

    fun isCityBoundaryAlert(): Boolean {
        return quanetroData.session.alertCityBounds
    }

    fun getStatusCount(): Int {
        return quanetroData.statusCount
    }

    fun shouldDisplayQuanetroState(): Boolean {
        return quanetroData.session.isDisplayCurrentQuanetroState
    }

    fun getSelectedTariffIndex(): Int {
        return quanetroData.tariffIndex
    }

    /**
     * Replaces the state object whose mode shouldShowRouteAlert requires to be 2.
     */
    fun setQuanetroState(stateMachine: QuanetroBridge.QuanetroState?) {
        quanetroData.setState(stateMachine)
    }

    fun setTariffIndex(index: Int) {
        quanetroData.setTariffIndex(index)
    }

    fun getTimerStep(): Int {
        return quanetroData.getTimerStep()
    }

    fun setShowOrderNav(show: Boolean) {
        quanetroData.session.setShowOrderNav(show)
    }

    fun getTariffs(): List<TariffType?>? {
        return quanetroData.getTariffs()
    }

    fun setRejectButtonClicked(clicked: Boolean) {
        quanetroData.session.setOnClickRejectButton(clicked)
    }

    fun setTimerStep(size: Int) {
        quanetroData.setTimerStep(size)
    }

    fun setOrderStep(orderId: Int) {
        quanetroData.setOrderStep(orderId)
    }

    fun getPhoneNumbers(): ArrayList<String?>? {
        return  quanetroData.getPhoneNumbers()
    }

    /**
     * Appends to the list held in quanetroData; that list must already exist.
     */
    fun addPhone(phone: String?) {
        quanetroData.getPhoneNumbers()!!.add(
            phone
        )
    }

    fun setRouteStep(size: Int) {
        quanetroData.setRouteStep(size)
    }

    fun getRouteStep(): Int {
        return  quanetroData.getRouteStep()
    }

    fun setOrderId(orderId: String?) {
        quanetroData.session.setOrderId(orderId)
    }

    /**
     * quanetroData.orderId, as set by getValuesFromBundle; fetchQuanetroMessage and startQuanetro
     * send it.
     */
    val taxiOrderId: Int
        get() = quanetroData.orderId
}
