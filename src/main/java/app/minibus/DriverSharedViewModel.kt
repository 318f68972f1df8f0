package app.minibus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by DriverMinibusActivity and the minibus fragments it hosts (create, requests, details).
 * A fragment reports an operation on a route here, and the activity, which observes [operation],
 * decides which fragment comes next or whether the screen closes.
 */
class DriverSharedViewModel : ViewModel() {

    /**
     * One reported operation: the route (or feed update) id, whether the route list needs a
     * refresh, the operation name (STATUS_CREATE_MINIBUS, STATUS_MINIBUS_DETAILS,
     * STATUS_FORMED_ORDERS_WITH_MINIBUS_DETAILS, STATUS_FEED_ROUTE_DELETE, ...) and whether the
     * current screen is finished with it.
     */
    data class Operation(
        val id: Long,
        val isUpdateFeedRoute: Boolean,
        val operation: String,
        val isFinish: Boolean
    )

    private val mutableOperation = MutableLiveData<Operation>()
    val operation: LiveData<Operation> get() = mutableOperation

    /**
     * Must be called on the main thread, as every caller does from its UI or view model callbacks.
     */
    fun postOperation(id: Long, isUpdateFeedRoute: Boolean, operation: String, isFinish: Boolean) {
        mutableOperation.value = Operation(id, isUpdateFeedRoute, operation, isFinish)
    }

    fun sendOperation(id: Long, isUpdateFeedRoute: Boolean, operation: String, isFinish: Boolean) {
        postOperation(id, isUpdateFeedRoute, operation, isFinish)
    }

    fun setMinibusCreateDialogFlag(id: Long, isUpdateFeedRoute: Boolean, operation: String, isFinish: Boolean) {
        postOperation(id, isUpdateFeedRoute, operation, isFinish)
    }
}
