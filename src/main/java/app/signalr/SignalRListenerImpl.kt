/*
 * Keeps one SignalR hub connection to the taxiapihub endpoint over WebSockets. It is built once in
 * the constructor with session headers and a TLS setup that uses TrustValidCerts. connect() starts
 * it in the background, then runs a timer that checks every five seconds whether the hub is
 * disconnected; if it is, the timer moves to the next server in a fixed cycle and starts again.
 * disconnect() stops both the connection and the timer. ready records whether building the
 * connection got through, and the other methods act on the connection only when it exists.
 */
package app.signalr

import android.util.Log
import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ServerUrls
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.microsoft.signalr.TransportEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Timer
import java.util.TimerTask
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication

class SignalRListenerImpl : SignalRListener {


    // The valtavan.server setting (see ServerUrls.resolveHost) replaces the hub host and stops the cycle
    private var baseUrl = ServerUrls.resolveHost("https://service.example")
    /**
     * At most one timer exists at a time: connect() cancels any previous one before making a new
     * one, and disconnect() cancels and drops it.
     */
    private var timer: Timer? = null
    /**
     * Stays null when buildConnection() returns early, which turns every connection?. call in this
     * class into a no-op.
     */
    private var connection: HubConnection? = null
    /**
     * True only when buildConnection() reached its end; disconnect() calls stop() only in that
     * case.
     */
    private var ready = false
    private val prefs = PreferenceStore(ValtavanApplication.getContext())
    private val job = SupervisorJob()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)

    init {
        buildConnection()
    }

    private fun buildConnection() {
        val url = "$baseUrl/taxiapihub"
        // The same TrustValidCerts instance goes into the SSLContext and into the OkHttp builder
        // below, so both use one trust manager.
        val trustManager = TrustValidCerts()
        val sslContext = try {
            SSLContext.getInstance("TLS").apply {
                init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            }
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
            ready = false
            ErrorReporter.reportError(ex)
            return
        } catch (ex: KeyManagementException) {
            ex.printStackTrace()
            ready = false
            ErrorReporter.reportError(ex)
            return
        }

        val socketFactory = sslContext.socketFactory
        if (socketFactory == null) {
            ready = false
            return
        }

        // A missing user agent is sent as an empty header value rather than being left out.
        val userAgent = prefs.getUserAgent() ?: ""

        connection = HubConnectionBuilder.create(url)
            .withHeader("Accept-Encoding", "identity")
            .withHeader("Accept-Language", prefs.getLanguageOrDefault())
            .withHeader("User-Agent", userAgent)
            .withHeader("Cookie", "${prefs.getSessionId()}; ${prefs.getAtForm()}")
            .withHeader("x-at-sk", prefs.getClientxAtSk())
            .setHttpClientBuilderCallback { builder ->
                configureSocketFactory(sslContext, trustManager, builder)
            }
            .withTransport(TransportEnum.WEBSOCKETS)
            .build()

        ready = true
    }

    private fun configureSocketFactory(
        sslContext: SSLContext,
        trustManager: TrustValidCerts,
        builder: OkHttpClient.Builder
    ) {
        val socketFactory = sslContext.socketFactory
        builder.sslSocketFactory(socketFactory, trustManager)
    }

    // Switches to the next server in the fallback chain
    private fun cycleBaseUrl() {
        when {
            baseUrl == "https://service.example" -> baseUrl = "https://203.0.113.10:8445"
            baseUrl == "https://203.0.113.10:8445" -> baseUrl = "https://203.0.113.20:8447"
            baseUrl == "https://203.0.113.20:8447" -> baseUrl = "https://service.example"
        }
    }

    override fun disconnect() {
        if (ready) {
            try {
                connection?.stop()
            } catch (exc: Exception) {
                ErrorReporter.reportError(exc)
            }
        }
        // cancel stops future runs, purge drops cancelled tasks from the timer's queue, and
        // setting the field to null lets a later connect() start fresh.
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    override fun connect(initialDelay: Long) {
        try {
            // blockingAwait holds an IO thread until the start attempt finishes or fails, so the
            // caller of connect() returns at once.
            scope.launch(Dispatchers.IO) {
                try {
                    connection?.start()?.blockingAwait()
                } catch (exc: Exception) {
                    ErrorReporter.reportError(exc)
                }
            }

            // Cancelling first means that calling connect() twice leaves only the newest reconnect
            // timer running.
            timer?.cancel()
            timer = Timer()

            // Periodically reconnects through the next server while the hub is disconnected
            val timerTask = object : TimerTask() {
                override fun run() {
                    // Only the DISCONNECTED state triggers a retry. Each retry first moves baseUrl
                    // one step, then points the existing connection at it, so handlers already
                    // registered on that connection stay in place.
                    if (connection?.getConnectionState() == HubConnectionState.DISCONNECTED) {
                        scope.launch(Dispatchers.IO) {
                            try {
                                Log.d("TEST","state == HubConnectionState.DISCONNECTED")
                                cycleBaseUrl()
                                connection?.setBaseUrl("$baseUrl/taxiapihub")
                                connection?.start()?.blockingAwait()
                            } catch (exc: Exception) {
                                Log.d("TEST","state == HubConnectionState.DISCONNECTED,error: "+exc.message)
                                ErrorReporter.reportError(exc)
                            }
                        }
                    }
                    if (getConnectionId() != null)
                    Log.d("TEST","timerTask,connectionId: "+getConnectionId())
                }
            }
            // The first check runs after initialDelay ms and then every 5000 ms; with an
            // initialDelay of 3000, the checks fall at 3 s, 8 s, 13 s and so on.
            timer?.schedule(timerTask, initialDelay, 5000)

        } catch (exc: Exception) {
            ErrorReporter.reportError(exc)
        }
    }

    override fun <T : Any?> registerHandler(eventName: String, handler: (T) -> Unit, parameterType: Class<*>) {
        // parameterType tells the library which class to turn the event's argument into before the
        // lambda passes it to handler; with no connection, nothing is registered.
        connection?.on(eventName, { o: T -> handler(o) }, parameterType)
    }

    override fun unregisterHandler(eventName: String) {
        connection?.remove(eventName)
    }

    override fun isReady(): Boolean {
        return ready
    }

    fun getConnectionId(): String? {
        return connection?.getConnectionId()
    }
}
