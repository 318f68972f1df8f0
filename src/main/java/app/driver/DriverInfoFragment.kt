package app.driver

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.common.ErrorReporter
import app.common.ResultCallback
import app.common.ServerUrls
import app.common.SqlStore
import app.common.QuanetroBridge
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.RecordModel
import kz.valtavan.aparupassenger.model.ScoreItemsModel
import kz.valtavan.aparupassenger.model.Wp
import kz.valtavan.aparupassenger.model.quanetroDatabae.FailureStateData
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import retrofit2.Response
import retrofit2.Call
import retrofit2.Callback

class DriverInfoFragment {
    /**
     * These use the activity's store and factory, so ViewModels are shared across its fragments.
     * requireActivity throws when the fragment is not attached.
     */
    class ViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
    }

    class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    /**
     * Each empty subclass fixes one generic list type, and its f() is passed to Gson.fromJson as
     * the target type.
     */
    class WpListToken : TypeToken<List<Wp?>?>()

    class FeedOrderListToken : TypeToken<ArrayList<FeedOrderModel?>?>()

    class PendingOrderListToken : TypeToken<ArrayList<FeedOrderModel?>?>()

    class HistoryOrderListToken : TypeToken<ArrayList<FeedOrderModel?>?>()

    class EndpointListToken : TypeToken<List<FeedOrderModel.Endpoint?>?>()

    class DeleteFailureCallback(
        private val db: SqlStore,
        private val failureState: List<FailureStateData?>,
        private val fragment: DriverInfoFragment,
        private val taxiState: QuanetroBridge.QuanetroState
    ) : Callback<Void?> {
        override fun b(call: Call<Void?>, response: Response<Void?>) {
            // Only the first entry is deleted; an empty list throws here before anything is
            // deleted.
            val failureStateData: FailureStateData? = failureState[0]
            db.deleteById(failureStateData?.id, FailureStateData::class.java)
            fragment.restoreFailedOrderState(true, false)
        }

        override fun a(call: Call<Void?>, t: Throwable) {
            // On failure the stored row is kept and the running flag is passed on. On success
            // false is always passed.
            fragment.restoreFailedOrderState(true, taxiState.running)
            ServerUrls.switchServer()
        }
    }

    class ScoreItemsListToken : TypeToken<List<ScoreItemsModel?>?>()

    class ScoreItemsCallback(
        private val listScore: ListView?,
        private val progressBar: ProgressBar?,
        private val fragment: DriverInfoFragment
    ) : ResultCallback<String?> {
        override fun b(call: Call<String?>, response: Response<String?>) {
            // Parsing is skipped only when f() is false and the status is not 200. Both paths show
            // the list and hide the spinner.
            if (!response.f() && response.b() != 200) {
                listScore?.setVisibility(View.VISIBLE)
                progressBar?.setVisibility(View.GONE)
                return
            }
            listScore?.setVisibility(View.VISIBLE)
            progressBar?.setVisibility(View.GONE)
            val list = Gson().fromJson<List<ScoreItemsModel?>?>(response.a(), ScoreItemsListToken().f())
            if (list != null) {
                fragment.scoreItemsAdapter = ScoreItemsAdapter(fragment.K(), list, true, fragment)
                listScore?.adapter = fragment.scoreItemsAdapter
                // Resize the list so that every row is shown without scrolling
                val itemHeight = if (list.isEmpty()) 0 else fragment.measureListHeight(listScore) / list.size
                // The list must sit in a LinearLayout. The cast throws for other parents, and also
                // when listScore is null.
                val params = listScore?.layoutParams as LinearLayout.LayoutParams
                // With a measured height of 610 for 4 rows, itemHeight is 152 and the height
                // becomes 608, because integer division drops the remainder. An empty list gets
                // height 0.
                params.height = list.size * itemHeight
                listScore?.layoutParams = params
            }
        }
    }

    class LogCallback : ResultCallback<Void?> {
        override fun b(call: Call<Void?>, response: Response<Void?>) {
            Log.d("TEST", response.g())
        }
    }

    class RecordResponseHandler(
        private val progressBar: ProgressBar,
        private val detailLayout: LinearLayout,
        private val fragment: DriverInfoFragment,
        private val listDialogRecords: RecordRadioAdapter?,
        private val listRecords: ListView
    ) : TextHttpResponseHandler() {
        class RecordListToken : TypeToken<List<RecordModel?>?>()

        override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
            progressBar.visibility = View.GONE
            detailLayout.visibility = View.VISIBLE
            /**
             * Malformed JSON is reported with the raw body and then handled like an empty reply.
             */
            val list: List<RecordModel?>? = try {
                fragment.gson.fromJson<List<RecordModel?>?>(responseString, RecordListToken().f())
            } catch (e: Exception) {
                ErrorReporter.report(e, responseString)
                null
            }
            /**
             * With no records, the existing adapter and height are left unchanged.
             */
            if (list != null && list.size > 0) {
                listDialogRecords?.updateRecords(list)
                listRecords.adapter = listDialogRecords
                val params = listRecords.layoutParams as LinearLayout.LayoutParams
                if (listDialogRecords != null) {
                    params.height = listDialogRecords.calculateHeight()
                }
                listRecords.layoutParams = params
            }
        }

        override fun onFailure(statusCode: Int, headers: Array<Header>, responseString: String, throwable: Throwable) {
            progressBar.visibility = View.GONE
            ServerUrls.switchServer()
        }
    }
}
