/*
 * Holds the state of a driver's minibus screen and publishes it as ViewState values through one
 * LiveData that starts as Idle. getValuesFromBundle copies launch values from a Bundle into the
 * public fields and posts Success. requestRouteTaxi asks the server for a waiting list and maps
 * the reply's code to Error, ShowOffertDialog or CallMinibusCreaterFragment, saving the route
 * guess to preferences on success. Both replies are parsed with the same Gson instance.
 */
package app.minibus

import android.content.Context
import android.os.Bundle
import android.util.Log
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
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.ResponseModel
import kz.valtavan.aparupassenger.model.RouteTaxiBeforeCreateModel
import kotlinx.coroutines.launch

class DriverMinibusViewModel : ViewModel() {

    private val gsonBuilder = GsonBuilder()
    private val gson: Gson = gsonBuilder.create()

    sealed class ViewState {
        object Idle : ViewState()
        data class Success(
            val fragmentName: String,
            val currentLatitude: Double,
            val currentLongitude: Double,
            val bundleString: String
        ) : ViewState()
        data class Error(val error: String) : ViewState()
        // Carries the route guess re-serialized as a JSON string, plus the seat count from the
        // same reply.
        data class CallMinibusCreaterFragment(val routeTaxiBeforeCreateString: String, val count: Int) : ViewState()
        data class ShowOffertDialog(val text: String) : ViewState()
    }

    /**
     * A getter rather than a stored field, so it can read mutableState even though that is
     * declared further down.
     */
    val state: LiveData<ViewState> get() = mutableState

    var fragmentName = ""
    var bundleString = ""

    var currentLatitude: Double = 0.0
    var currentLongitude: Double = 0.0

    var routeTaxiBeforeCreateModel : RouteTaxiBeforeCreateModel? = null

    private var scope = viewModelScope
    private val mutableState = MutableLiveData<ViewState>(ViewState.Idle)

    fun getValuesFromBundle(valuesBundle: Bundle){
        scope.launch {
            try {
                // Missing keys fall back to an empty string and "MinibusRequest", and getDouble
                // gives 0.0 when latitude or longitude is absent.
                bundleString = valuesBundle.getString("minibusActivityBundleString", "")
                fragmentName = valuesBundle.getString(
                    "minibusActivityFragmentName",
                    "MinibusRequest"
                )
                currentLatitude = valuesBundle.getDouble("latitude")
                currentLongitude = valuesBundle.getDouble("longitude")
            } catch (ex: Exception) {
                // Fields set before the failure keep their new values and the rest keep their old
                // ones; Success is still posted below with whatever they hold.
                ErrorReporter.reportError(ex, valuesBundle, valuesBundle.getString("DriverMinibusActivity"))
            }

            // Setting value directly is allowed here because viewModelScope runs on the main
            // dispatcher.
            mutableState.value = ViewState.Success(fragmentName, currentLatitude, currentLongitude, bundleString)
        }
    }

    fun requestRouteTaxi(context: Context) {
        ApiClient.sendWaitingList(context, null, null, null, object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
                try {
                    // This first parse reads only the code and text; on SUCCESS the same body is
                    // parsed a second time into the fuller model.
                    val response: ResponseModel? = gson.fromJson(responseString, ResponseModel::class.java)
                    if (response != null) {
                        when (response.code) {
                            "ERROR" -> mutableState.value = ViewState.Error(response.text)
                            "ERROR_NOTIF_CLOSE" -> mutableState.value = ViewState.ShowOffertDialog(response.text)
                            "SUCCESS" -> {
                                // The result is also kept in the public field. If it parses to
                                // null, no state is posted.
                                routeTaxiBeforeCreateModel = gson.fromJson(responseString, RouteTaxiBeforeCreateModel::class.java)
                                routeTaxiBeforeCreateModel?.let { model ->
                                    val preferenceStore = PreferenceStore(context)
                                    // Only route_taxi_guess is stored as JSON; count_seats travels
                                    // with the new state instead.
                                    val routeTaxiBeforeCreateString = gson.toJson(model.route_taxi_guess)
                                    preferenceStore.setRouteTaxiBeforeCreate(routeTaxiBeforeCreateString)

                                    mutableState.value = ViewState.CallMinibusCreaterFragment(routeTaxiBeforeCreateString, model.count_seats)
                                }
                            }
                            else -> {
                                // Unknown code
                                Log.v("log_taxi_driver", "else ")
                            }
                        }
                    } else {
                        // Response is null
                        Log.v("log_taxi_driver", "response == null")
                    }
                } catch (ex: Exception) {
                    // A malformed body is reported together with the raw text, and the state stays
                    // as it was.
                    ErrorReporter.reportError(ex, responseString)
                }
            }

            // Headers and body are null when the request fails before any response arrives
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
                // No ViewState is posted on failure, so observers keep the previous state; the
                // user only sees the toast.
                ToastUtils.showToast(context.getString(R.string.error_try_later))
                ServerUrls.switchServer()
            }
        })
    }
}
