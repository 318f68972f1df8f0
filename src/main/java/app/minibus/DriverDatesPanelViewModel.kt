/*
 * Holds a driver's trip dates for a panel, tracks which date is checked, and publishes the result
 * as UiState through state. Data comes either from a Bundle in loadValuesFromBundle or from the
 * server in loadDates. The success handler in loadDates parses a ResponseModel, then parses the
 * list in its value field and passes it to updateDates. updateDates replaces dates only when the
 * new list differs, and markSelectedDate then sets the checked flags, selectId and countQueueText
 * before posting Success. selectId and countQueueText persist between calls and are republished
 * unchanged when the list is the same.
 */
package app.minibus

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ErrorReporter
import app.common.ServerUrls
import app.common.ToastUtils
import app.device.ApiClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.DateTripsDriver
import kz.valtavan.aparupassenger.model.ResponseModel
import org.osmdroid.util.GeoPoint
import com.google.gson.reflect.TypeToken

class DriverDatesPanelViewModel : ViewModel() {

    var fromLocality = 0
    var toLocality = 0

    var selectTime = ""
    var selectTimeLabel = ""
    var dateType = 0

    var dates: ArrayList<DateTripsDriver> = arrayListOf()

    private var selectTimeCache: String = ""
    private var osmPoints: ArrayList<GeoPoint> = arrayListOf()
    private var labelCache: String = ""

    private var pageNumber: Int = 1
    private var isFirstLoad: Boolean = true
    private val gsonBuilder = GsonBuilder()
    val gson: Gson = gsonBuilder.create()

    sealed class UiState {
        object Loading : UiState()
        object Empty : UiState()
        data class Error(val error: String) : UiState()
        data class Success(
            val dateTrips: ArrayList<DateTripsDriver>,
            val countQueueText: String
        ) : UiState()

        data class SuccessQueueText(val countQueueText: String) : UiState()
    }

    /**
     * Observers see Loading until the first result is posted.
     */
    private val stateLiveData = MutableLiveData<UiState>(UiState.Loading)
    val state: LiveData<UiState>
        get() = stateLiveData

    private val scope = viewModelScope

    fun markSelectedDate(currentSelectTime: String) {
        var localDates = dates
        // A non-empty time that differs from the first entry's label (if any) selects by
        // date_time; otherwise everything is reset.
        if (currentSelectTime.isNotEmpty() && currentSelectTime != localDates.firstOrNull()?.dates?.firstOrNull()?.date_lable) {
            for (j in dates.indices) {
                for (k in dates[j].dates.indices) {
                    // An entry with a null date_time is set to the empty string and is not
                    // compared, so its checked flag keeps its old value.
                    if (dates[j].dates[k].date_time != null) {
                        if (dates[j].dates[k].date_time == currentSelectTime) {
                            dates[j].dates[k].checked = true
                            // selectId stores only the inner index k, not the group j, and a later
                            // match overwrites an earlier one; a match at dates[1].dates[2] leaves
                            // selectId = 2.
                            selectId = k
                            countQueueText = dates[j].dates[k].comment
                        } else {
                            dates[j].dates[k].checked = false
                        }
                    } else {
                        dates[j].dates[k].date_time = ""
                    }
                }
            }
        } else {
            for (j in dates.indices) {
                for (k in dates[j].dates.indices) {
                    dates[j].dates[k].checked = false
                    if (dates[j].dates[k].date_time == null) {
                        dates[j].dates[k].date_time = ""
                    }
                }
            }
            // The first date of the first group is checked only when selectId is not negative;
            // countQueueText is left as it was, so Success carries the previous text.
            if (selectId >= 0 && dates.isNotEmpty() && dates[0].dates.isNotEmpty()) {
                dates[0].dates[0].checked = true
                selectId = 0
            }
        }
        // Success carries the same dates list object, so observers see the flags set above.
        stateLiveData.value = UiState.Success(dates, countQueueText)
    }

    fun loadDates(
        fromLocalityId: Int,
        toLocalityId: Int,
        selectDateTime: String,
        selectDateTimeLabel: String,
        context: Context
    ) {

        ApiClient.sendLocalityPair(
            context, null, null,null,
            fromLocalityId,
            toLocalityId,
            object : TextHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                    ToastUtils.showToast(context.getString(R.string.error_try_later))
                    stateLiveData.value = UiState.Empty
                    ServerUrls.switchServer()
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String
                ) {
                    var dateTripsDriver: ArrayList<DateTripsDriver> =
                        arrayListOf()
                    var responseModel: ResponseModel? = null
                    try {
                        // If the body does not parse, responseModel stays null and no state is
                        // posted, so the previous state remains.
                        responseModel =
                            gson.fromJson(
                                responseString,
                                ResponseModel::class.java
                            )
                    } catch (ex: Exception) {
                        ErrorReporter.reportError(ex, responseString)
                    }
                    responseModel?.let {
                        if (it.code == "SUCCESS") {
                            try {
                                stateLiveData.value = UiState.Empty
                                // Empty is posted before parsing. If the inner list fails to
                                // parse, dateTripsDriver stays empty and updateDates still runs
                                // with that empty list.
                                dateTripsDriver = gson.fromJson(
                                    it.value, object :
                                        TypeToken<java.util.ArrayList<DateTripsDriver>>() {}.getType()
                                )
                            } catch (e: Exception) {
                                ErrorReporter.reportError(e, it.value)
                            }

                            updateDates(dateTripsDriver, selectDateTime, selectDateTimeLabel)
                        } else if (it.code == "ERROR") {
                            ToastUtils.showToast(it.text)
                            stateLiveData.value = UiState.Empty
                        }
                    }
                }
            }

        )
    }


    var selectId = 0
    var countQueueText = ""

    fun loadValuesFromBundle(arguments: Bundle) {
        // viewModelScope runs on the main thread by default, so the LiveData value writes in
        // markSelectedDate happen there.
        scope.launch {
            val bundle: Bundle = arguments
            val gson = Gson()
            try {
                dates = gson.fromJson(
                    bundle.getString("dateTripsListsDriverBundle"), object :
                        TypeToken<ArrayList<DateTripsDriver>>() {}.getType()
                )
                fromLocality = bundle.getInt("from_localityidDriverBundle")
                toLocality = bundle.getInt("to_localityidDriverBundle")
                selectTime = bundle.getString("selectTimeDriverBundle", "")
                selectId = bundle.getInt("selectIdDriverBundle")
                dateType = bundle.getInt("selectDriverDateTypeBundle")
                // A time shorter than two characters, including the empty default, becomes "_".
                // That value is non-empty, so markSelectedDate takes its first branch and unchecks
                // every date whose date_time is not "_".
                if (selectTime == null || selectTime.length < 2) {
                    selectTime = "_"
                }

            } catch (e: Exception) {
                // Fields read after the failing call keep their previous values, and
                // markSelectedDate still runs below.
                ErrorReporter.reportError(e, bundle, "2 getDatesForPanel")
            }
            if (dates != null) {
                markSelectedDate(selectTime)
            }

        }
    }


    fun updateDates(
        datesUpdate: ArrayList<DateTripsDriver>,
        selectTime: String,
        selectTimeLable: String
    ) {
        // Sizes are compared first. For example, 3 old entries against 4 new ones make the loop
        // break at i = 0, so the new list is applied. Two empty lists skip the loop and count as
        // equal.
        var tripsDriverAreEqual = dates.size == datesUpdate.size
        // A list with a different number of entries is always applied; otherwise entries are
        // compared with DateTripsDriver.equals.
        if (dates != null) {
            for (i in 0..dates!!.size - 1) {
                if (!tripsDriverAreEqual || dates!![i] != datesUpdate[i]) {
                    tripsDriverAreEqual = false
                    break

                }
            }
            // An unchanged list keeps its current flags and selectId; only the queue text is
            // posted again.
            if (tripsDriverAreEqual) {
                //не меняем ничего
                stateLiveData.value = UiState.SuccessQueueText(countQueueText)
            } else {
                // The parameter selectTime shadows the property, hence the this qualifier.
                this.selectTime = selectTime
                this.selectTimeLabel = selectTimeLable
                this.dates = datesUpdate
                markSelectedDate(selectTime)
            }
        }
    }

    /**
     * Returns the index of the last checked entry in dates[dateType].dates, or -1 if none is
     * checked; flags [false, true, true] give 2. dateType must be a valid index into dates, or the
     * access throws.
     */
    fun findSelectedIndex(): Int {
        var foundId = -1
        for (j in 0..dates[dateType].dates.size - 1) {
            if (dates[dateType].dates[j].checked) {
                foundId = j
            }
        }
        return foundId

    }


}
