/*
 * Holds the state of the minibus route details screen and turns server replies into one-shot UI
 * events. loadRouteDriver parses the route passed in a Bundle into feedRouteModel and keeps that
 * Bundle, and getTextAndCode later reads message fields from the same Bundle. Each request method
 * hands work to ApiClient along with a response handler that holds this ViewModel, and those
 * handlers write the outcome into feedRouteModel and events. loadRouteDriver must have succeeded
 * before the other methods run, because feedRouteModel and curentBundle are lateinit.
 */
package app.minibus

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.device.ApiClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedRouteModel

class DetailsViewModel : ViewModel() {
    private var scope: CoroutineScope = viewModelScope
    /**
     * Set only when the Bundle JSON parses; reading it earlier throws
     * UninitializedPropertyAccessException. Handlers change it in place, or replace it outright in
     * SuggestRouteResponseHandler.
     */
    lateinit var feedRouteModel: FeedRouteModel
    /**
     * Both coordinates are filled from the Bundle in getTextAndCode, defaulting to 0.0 when
     * absent, and passed into ShowAlertSpecifyDialog by the seat-count handler.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * Taken from the parsed route; getTextAndCode fills it from the Bundle only while it is still
     * 0 and the Bundle holds a positive id.
     */
    var minibusId: Long = 0L
    lateinit var curentBundle: Bundle
    private var routeJson: String = ""

    sealed class DetailsEvent {
        object Idle : DetailsEvent()
        data class Success(val feedRouteModel: FeedRouteModel, val status: String) :
            DetailsEvent()

        data class ToastMessage(val error: String) : DetailsEvent()
        data class ShowSuccessDialogOneButton(val text: String) : DetailsEvent()
        data class ShowAlert(val text: String, val cityName: String) : DetailsEvent()
        object OrdersEmpty : DetailsEvent()

        data class ShowAlertSpecifyDialog(
            val cityName: String,
            val text: String,
            val pointName: String,
            val currentLatitude: Double,
            val currentLongitude: Double,
            val seat_count: Int
        ) : DetailsEvent()

        data class SharedViewModelUpdate(
            val id: Long,
            val isUpdateFeedRoute: Boolean,
            val operation: String,
            val isFinish: Boolean
        ) : DetailsEvent()

        data class ChangeTotalSeats(val seatCount: String) : DetailsEvent()
    }

    /**
     * Response handlers assign to this directly with setValue, so their callbacks must run on the
     * main thread; the screen should observe eventsLiveData. It starts at Idle.
     */
    val events: MutableLiveData<DetailsEvent> =
        MutableLiveData<DetailsEvent>(DetailsEvent.Idle)
    val eventsLiveData: LiveData<DetailsEvent> get() = events

    var seatCount = 1
    /**
     * Stays empty when the route has no meet_place. It is sent back by routeTaxiChangeSeatCount
     * and shown as the point name in ShowAlertSpecifyDialog.
     */
    var meetPlace = ""

    var status = ""

    private val gsonBuilder = GsonBuilder()
    /**
     * Shared instance that RemoveOrderResponseHandler uses to parse replies and to serialize the
     * route.
     */
    val gson: Gson = gsonBuilder.create()


    fun loadRouteDriver(bundle: Bundle) {
        scope.launch {
            curentBundle = bundle
            routeJson = bundle.getString("MinibusDetailsBundle", "")
            status = bundle.getString("MinibusDetailsStatus", "")

            // An absent key leaves routeJson empty, which Gson turns into null; in that case
            // nothing is assigned and no Success event is sent.
            val parsedRoute: FeedRouteModel? = Gson().fromJson(routeJson, FeedRouteModel::class.java)
            if (parsedRoute != null) {
                feedRouteModel = parsedRoute
                minibusId = feedRouteModel.id
                seatCount = feedRouteModel.count_seats
                if (feedRouteModel.meet_place != null)
                    meetPlace = feedRouteModel.meet_place!!
                events.value = DetailsEvent.Success(feedRouteModel, status)
            }
        }
    }

    /**
     * The status argument, not the stored status field, is what the SUCCESS_QUESTION_MEET_PLACE
     * branch compares.
     */
    fun getTextAndCode(status: String) {
        scope.launch {
            val text = curentBundle.getString("MinibusDetailsText", "")
            val code = curentBundle.getString("MinibusDetailsCode", "")
            latitude = curentBundle.getDouble("MinibusDetailsLatitude")
            longitude = curentBundle.getDouble("MinibusDetailsLongitude")
            val minibusId = curentBundle.getLong("MinibusDetailsId")

            if (this@DetailsViewModel.minibusId == 0L && minibusId > 0) {
                this@DetailsViewModel.minibusId = minibusId
            }

            var cityName = ""
            if (feedRouteModel.meet_place != null)
                cityName = feedRouteModel.meet_place!!

            // Missing values skip both dialogs, since the Bundle defaults are empty strings; a
            // two-character code such as "OK" also fails the length check.
            if (text.length > 2 && code.length > 2) {
                when (code) {
                    "SUCCESS" -> {
                        if (feedRouteModel.state == "STATUS_CREATE_MINIBUS") {
                            events.value = DetailsEvent.ShowSuccessDialogOneButton(text)
                            // Moving the state on keeps this success dialog from being raised
                            // again for the same model.
                            feedRouteModel.state = "STATUS_MINIBUS_DETAILS"
                        }
                    }
                    "SUCCESS_QUESTION_MEET_PLACE" -> {
                        if (status == "STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS") {
                            events.value = DetailsEvent.ShowAlert(text, cityName)
                            feedRouteModel.state = "STATUS_MINIBUS_DETAILS"
                        }
                    }
                }
            }
        }
    }

    fun fetchRoute(context: Context, id: Long, isPassenger: Boolean) {
        ApiClient.sendRouteParcels(
            context,
            false,
            context.getString(R.string.loading___),
            context.getString(R.string.please_wait),
            id,
            isPassenger,
            LoadingResponseHandler(context)
        )

    }

    /**
     * index is the position in feedRouteModel.orders that the handler removes once the server
     * confirms.
     */
    fun closeOrder(context: Context, orderId: Int, uncall: Int, index: Int) {
        ApiClient.sendCallCheck(
            context,
            false,
            context.getString(R.string.close_done),
            context.getString(R.string.please_wait),
            orderId,
            uncall,
            false,
            RemoveOrderResponseHandler(context, this, index)
        )
    }

    /**
     * Requests the route history with no date filters; the handler then looks for currentMinibusId
     * in the returned list.
     */
    fun suggestRoute(currentMinibusId: Long, context: Context) {
        ApiClient.sendHistoryByDate(
            context,
            null,
            null,
            null,
            false,
            "",
            SuggestRouteResponseHandler(context, this, currentMinibusId)
        )
    }

    /**
     * The new count is sent with the route's stored meet-place coordinates and name; the local
     * count_seats changes only when the handler sees SUCCESS.
     */
    fun routeTaxiChangeSeatCount(context: Context, count: Int) {
        ApiClient.sendMeetPlace(
            context,
            false,
            context.getString(R.string.loading___),
            context.getString(R.string.please_wait),
            feedRouteModel.id,
            count,
            feedRouteModel.lat_meet_place,
            feedRouteModel.lng_meet_place,
            meetPlace,
            ChangeSeatCountResponseHandler(context, this, count)
        )
    }

    fun routeTaxiDone(context: Context, minibusId: Long) {
        ApiClient.sendIdLongFetch(
            context,
            false,
            context.getString(R.string.loading___),
            context.getString(R.string.please_wait),
            minibusId,
            RouteDoneResponseHandler(context, this, minibusId)
        )
    }

    fun routeTaxiOnWay(context: Context, minibusId: Long) {
        ApiClient.sendIdLongRetrieve(
            context,
            false,
            context.getString(R.string.loading___),
            context.getString(R.string.please_wait),
            minibusId,
            RouteOnWayResponseHandler(context, this)
        )
    }

}
