package app.signalr

/**
 * A connection to the server's SignalR hub: connect/disconnect, and handlers for hub methods.
 */
interface SignalRListener {

    /**
     * Starts the connection and, after initialDelay ms, keeps checking it and reconnects
     * when it drops.
     */
    fun connect(initialDelay: Long)

    fun disconnect()

    /**
     * True when the connection could be built.
     */
    fun isReady(): Boolean

    /**
     * Calls handler with each message of the hub method eventName, read as parameterType.
     */
    fun <T : Any?> registerHandler(eventName: String, handler: (T) -> Unit, parameterType: Class<*>)

    fun unregisterHandler(eventName: String)
}
