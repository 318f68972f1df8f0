/*
 * Tracks the request bound to a view and the delegate that restarts or disposes as the view
 * attaches to or detaches from its window. onViewAttachedToWindow marks the manager restarted,
 * which lets the next getOrCreateRequest on the main thread reuse and restart the existing request
 * instead of building a new one.
 */
package app.viewrequest

import android.view.View
import app.util.isMainThread
import coil.request.ViewTargetRequestDelegate
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Manages the lifecycle of the [ViewTargetRequest] for a [View]. */
class ViewTargetRequestManager(private val view: View) : View.OnAttachStateChangeListener {

    private var request: ViewTargetRequest? = null
    private var delegate: ViewTargetRequestDelegate? = null
    private var job: Job? = null
    private var restarted = false

    @Synchronized
    fun dispose() {
        job?.cancel()
        // Clearing the delegate is posted to the main dispatcher, and the handle is kept so that a
        // following getOrCreateRequest can cancel it before it drops the new delegate.
        job = GlobalScope.launch(Dispatchers.Main.immediate) { setDelegate(null) }
        request = null
    }

    @Synchronized
    fun getOrCreateRequest(job: Deferred<ImageResult>): ViewTargetRequest {
        // Fast path: use the existing request.
        val currentRequest = request
        if (currentRequest != null && isMainThread() && restarted) {
            // Reset so that one reattach permits only one reuse.
            restarted = false
            currentRequest.restart(job)
            return currentRequest
        }

        // Slow path: create a new request.
        this.job?.cancel()
        this.job = null
        return ViewTargetRequest(view, job).apply { request = this }
    }

    fun setDelegate(delegate: ViewTargetRequestDelegate?) {
        this.delegate?.dispose()
        this.delegate = delegate
    }

    override fun onViewAttachedToWindow(v: View) {
        val delegate = delegate ?: return
        restarted = true
        delegate.restart()
    }

    override fun onViewDetachedFromWindow(v: View) {
        delegate?.dispose()
    }
}
