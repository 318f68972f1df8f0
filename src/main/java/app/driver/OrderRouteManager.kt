/*
 * Computes distances and road routes from the position stored in PreferenceStore to each order in
 * the saved feed, reorders that feed and raises alerts for new orders. refreshOrders reads the
 * feed JSON and, when precise range is on and a local map exists, routes up to 16 orders through
 * GraphHopper in a coroutine. It then sorts them, writes the merged list back, calls syncOrders
 * and broadcasts. syncOrders compares the stored feed with pendingOrders by taxiorderid to choose
 * a sound or a notification. computeRanges and sortOrders change a caller's list in place, using
 * the same stored position.
 */
package app.driver

import android.content.Intent
import app.common.ErrorReporter
import app.common.GraphHopperHolder
import app.common.PreferenceStore
import app.common.QuanetroBridge
import app.device.DistanceUtils
import com.google.gson.GsonBuilder
import com.graphhopper.GHRequest
import com.graphhopper.GHResponse
import com.graphhopper.GraphHopper
import com.graphhopper.PathWrapper
import com.graphhopper.util.shapes.GHPoint
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedModel
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.AlertPlayer
import kz.valtavan.aparupassenger.utils.NotificationHelper
import kz.valtavan.aparupassenger.utils.PassengerUtils
import org.osmdroid.util.GeoPoint
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class OrderRouteManager {

    /**
     * Guards pendingOrders, which syncOrders reads and replaces both from the routing coroutine
     * and from the caller's thread.
     */
    private val lock = Any()
    private var session: PreferenceStore
    private var hopper: GraphHopper
    private lateinit var ghRequest: GHRequest
    private lateinit var ghResponse: GHResponse
    private lateinit var pathWrapper: PathWrapper
    private var minRange = 0.0

    private val gson = GsonBuilder().create()

    /**
     * Parent of every routing coroutine, so cancelChildren and cancel in this class reach all of
     * them through scope.
     */
    private var job: Job
    private var scope: CoroutineScope
    /**
     * True only when initGraphHopper found the city's map folder; refreshOrders routes only while
     * this is set.
     */
    private var hasLocalMap: Boolean = false
    private val orderNotifier: NotificationHelper = NotificationHelper.getInstance()
    private val soundPlayer: AlertPlayer = AlertPlayer.getInstance()

    private var currentOrder: FeedModel
    /**
     * Feed seen by the previous syncOrders call; orders whose taxiorderid is missing here count as
     * new.
     */
    private val pendingOrders: MutableList<FeedModel> = mutableListOf()

    init {
        // 1. рабочие поля и объекты
        hopper          = GraphHopper().forMobile()
        // hopper gets its value first so that it is never unset when initGraphHopper finds no map
        // folder and leaves it as is.
        initRouteObjects()

        // 2. загрузка карт и настроечной информации
        session         = PreferenceStore(ValtavanApplication.getContext())
        // Must run after session is assigned, because the map path and the holder key come from
        // session.cityId.
        initGraphHopper()

        // 3. экземпляры по умолчанию
        job             = Job()
        scope           = CoroutineScope(Dispatchers.Default + job)
        currentOrder    = FeedModel().apply { taxiorderid = 0 }
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers in this app process.
     */
    private fun sendCalculatedOrdersBroadcast() {
        val intent = Intent("DRIVER_FRAGMENT").apply {
            putExtra("type", "calculated_orders")
        }
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent)
    }

    private var lastRunTime: Long = 0

    /**
     * Moves every order with ordertypeid 2 to the front and keeps the relative order of both
     * groups. For example, [A(1), B(2), C(1), D(2)] gives type2 [B, D]; B is removed and inserted
     * at 0, giving [B, A, C, D], then D at 1, giving [B, D, A, C].
     */
    private fun prioritizeOrderType2(list: MutableList<FeedModel>): MutableList<FeedModel> {
        val type2 = mutableListOf<FeedModel>()

        // Collect items with ordertypeid == 2
        for (i in list.indices) {
            val feed = list[i]
            if (feed.ordertypeid != null && feed.ordertypeid == 2) {
                type2.add(feed)
            }
        }

        // Remove from original and put them at the beginning, keeping their order
        for (i in type2.indices) {
            list.remove(type2[i])
            list.add(i, type2[i])
        }

        return list
    }

    /**
     * Returns an empty list when no feed is stored or the JSON fails to parse; the parse error is
     * reported, not thrown.
     */
    private fun loadSavedOrders(): ArrayList<FeedModel> {
        var orders = ArrayList<FeedModel>()
        if (session.newFeeds != null) {
            try {
                orders = gson.fromJson(
                    session.newFeeds,
                    FeedModelListType().type
                )
            } catch (e: Exception) {
                ErrorReporter.reportError(e)
            }
        }
        return orders
    }


    private fun toOsmPoints(wrapper: PathWrapper?): MutableList<GeoPoint> {
        val res = mutableListOf<GeoPoint>()
        // A missing path yields an empty route, not an error.
        if (wrapper == null || wrapper.points == null) return res

        for (p in wrapper.points) {
            res.add(GeoPoint(p.lat, p.lon))
        }
        return res
    }


    private fun initRouteObjects() {
        ghRequest  = GHRequest()
        ghResponse = GHResponse()
        pathWrapper = PathWrapper()
    }


    /**
     * Looks for filesDir/gh-<cityId>/maps. If it is present, hopper is replaced by the shared
     * instance for that city. A non-numeric cityId makes Integer.valueOf throw, which is reported
     * and leaves hasLocalMap false.
     */
    private fun initGraphHopper() {
        try {
            hasLocalMap = false
            val mapsFolder = File(ValtavanApplication.getContext().filesDir, "/gh-" + session.cityId + "/maps")
            if (mapsFolder.exists()) {
                hasLocalMap = true // Maps are already downloaded.
                hopper = GraphHopperHolder.getInstance(Integer.valueOf(session.cityId))
            }
        } catch (e: Exception) {
            hasLocalMap = false
            ErrorReporter.reportError(e)
        }
    }

    private fun syncOrders() {
        // The feed is read outside the lock; only the comparison and the replacement of
        // pendingOrders are serialized.
        val orders = loadSavedOrders()
        synchronized(lock) {
            if (orders.size > 0) {
                val newOrders = mutableListOf<FeedModel>()
                for (fm in orders) {
                    var isNew = true
                    for (i in pendingOrders.indices) {
                        val pendingOrder = pendingOrders.get(i)
                        // An order with a null taxiorderid never matches, so it always counts as
                        // new.
                        if (fm.getTaxiorderid() != null && pendingOrder.getTaxiorderid() != null) {
                            if (fm.getTaxiorderid() == pendingOrder.getTaxiorderid()) {
                                isNew = false
                                break
                            }
                        }
                    }
                    if (isNew) {
                        newOrders.add(fm)
                    }
                }
                val driverAcceptedOrders = gson.fromJson<MutableList<FeedOrderModel>?>(
                    session.getDriverAcceptedOrder(),
                    FeedOrderListType().type
                )
                // Alerts only when new orders exist and the driver has no accepted order stored.
                if (newOrders.size > 0 && (driverAcceptedOrders == null || driverAcceptedOrders.size == 0)) {
                    val firstOrder = newOrders.get(0)
                    // Only the first new order decides the alert type. Its range is compared with
                    // getClosestOrderRange divided by 1000, the same scale as preciseRange, which
                    // is meters / 1000. For example, a setting of 2000 gives 2.0, so a
                    // preciseRange of 1.5 plays the closest-order alert.
                    if (firstOrder.isLle &&
                        ((firstOrder.getPreciseRange() != null && firstOrder.getPreciseRange() < session.getClosestOrderRange().toDouble() / 1000) ||
                            (firstOrder.getRange() != null && firstOrder.getRange() < session.getClosestOrderRange().toDouble() / 1000))
                    ) {
                        if (session.isOnBackground() && session.isSound()) {
                            orderNotifier.showRouteNotification(firstOrder)
                        } else {
                            if (!QuanetroBridge.getCurrentState().running && session.isSound()) soundPlayer.playAlert(R.raw.playclosestorder)
                        }
                    } else {
                        if (!QuanetroBridge.getCurrentState().running) {
                            if (session.isOnBackground() && session.isSound()) {
                                orderNotifier.showNewOrdersNotification()
                            } else {
                                if (session.isSound()) soundPlayer.playAlert(R.raw.playnew)
                            }
                        }
                    }
                }
            }
            // Replaced even when the feed is empty, so an order that disappears and comes back
            // later alerts again.
            pendingOrders.clear()
            pendingOrders.addAll(orders)
        }
    }




    /**
     * Without force, calls within 1000 ms of the last run are dropped; for example, a run at t=0
     * blocks non-forced calls until t=1000. An empty feed still broadcasts so that receivers can
     * refresh.
     */
    fun refreshOrders(force: Boolean) {
        // throttle to avoid spamming refresh processing
        if (!force) {
            val now = System.currentTimeMillis()
            if (now - lastRunTime < 1000L) {
                return
            }
        }
        lastRunTime = System.currentTimeMillis()

        val orders = loadSavedOrders()
        if (orders.size == 0) {
            sendCalculatedOrdersBroadcast()
            return
        }

        if (session.isPreciseRange && hasLocalMap) {
            // Routing is capped per refresh; with 20 orders, the first 16 are routed and sorted,
            // and the last 4 are appended unchanged.
            val limit = 16
            val ordersToCalculate = ArrayList<FeedModel>()
            val maxIndex = if (orders.size < limit) orders.size else limit
            ordersToCalculate.addAll(orders.subList(0, maxIndex))

            // rest part
            val restOrders = if (orders.size >= maxIndex) orders.subList(maxIndex, orders.size) else ArrayList<FeedModel>()

            // cancel previous job
            try {
                // Cancels any routing still running, so only the latest run reaches setNewFeeds;
                // the ensureActive checks let a cancelled run stop between orders.
                scope.coroutineContext.cancelChildren()
            } catch (e: Exception) {
                ErrorReporter.reportError(e)
            }

            // run routing on a background dispatcher
            scope.launch(Dispatchers.Default) {
                for (order in ordersToCalculate) {
                    ensureActive()
                    // A failure here is reported and the loop goes on; that order keeps whatever
                    // preciseRange and route it already had.
                    try {
                        // prepare request
                        val request = GHRequest()
                        request.getPoints().clear()
                        request.addPoint(
                            GHPoint(
                                session.getLatitude(),
                                session.getLongitude()
                            ), Double.NaN
                        )
                        request.addPoint(GHPoint(order.getLat(), order.getLng()), Double.NaN)

                        // call hopper (may throw)
                        val response = hopper.route(request)

                        val path = response.getBest()

                        // update nearest range and per-order precise values
                        val meters = path.getDistance()
                        if (meters < minRange) {
                            minRange = meters
                        }
                        order.setPreciseRange(meters / 1000.0f)
                        order.setRoutePoints(toOsmPoints(path))
                        order.setRouteTime(path.getTime())
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e)
                    }
                }

                // Checked again so that a run cancelled after its last route does not overwrite
                // the feed saved by a newer run.
                ensureActive()

                // sort the processed orders
                ordersToCalculate.sortWith(
                    Comparator { o1: FeedModel, o2: FeedModel ->
                        if (o1.getPreciseRange() == null) {
                            if (o2.getPreciseRange() == null) {
                                return@Comparator 0
                            } else {
                                return@Comparator 1
                            }
                        } else if (o2.getPreciseRange() == null) {
                            return@Comparator -1
                        } else {
                            return@Comparator PassengerUtils.companion.compareFeedModels(
                                session,
                                o1,
                                o2,
                                true
                            )
                        }
                    })

                // merge processed orders and remaining (unprocessed) ones
                val mergedList = ArrayList<FeedModel>()
                mergedList.addAll(ordersToCalculate)
                mergedList.addAll(restOrders)

                if (session.isIntercityFeedMode()) {
                    // prioritize type 2 orders
                    prioritizeOrderType2(mergedList)
                }

                // persist calculated list
                session.setNewFeeds(gson.toJson(mergedList))

                // sync UI / notifications
                syncOrders()

                // inform fragments
                sendCalculatedOrdersBroadcast()

                // record last run time
                lastRunTime = System.currentTimeMillis()
            }
        } else {
            // no precise-range mode or no local map: reload map, broadcast & sync
            initGraphHopper()
            sendCalculatedOrdersBroadcast()
            syncOrders()
        }
    }

    /**
     * Cancels the scope's own Job, not just its children; launches made in scope after this do not
     * run their bodies.
     */
    fun cancelRouting() {
        try {
            scope.coroutineContext.cancel()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }



    /**
     * Sets a straight-line range only for orders where isLle is true, and only when the stored
     * position is neither NaN nor 0.0. Other orders keep their previous range. Nothing is set when
     * the position is null.
     */
    fun computeRanges(orders: MutableList<FeedModel>): MutableList<FeedModel> {
        val lat = session.getLatitude()
        val lng = session.getLongitude()
        if (lat != null && lng != null) {
            var nearestRange = (1000000).toDouble()
            for (order in orders) {
                if (order.isLle && !lat.isNaN() && lat != 0.0 && !lng.isNaN() && lng != 0.0) {
                    val laFm = order.getLat()
                    val loFm = order.getLng()
                    if (!DistanceUtils.distance(lat, lng, laFm, loFm, "K").isNaN()) {
                        val range = DistanceUtils.distance(lat, lng, laFm, loFm, "K")
                        if (range < nearestRange) {
                            nearestRange = range
                        }
                        order.setRange(range)
                    }
                }
            }
        }
        return orders
    }

    /**
     * Sorts in place with compareFeedModels using the false flag, then moves type-2 orders forward
     * in intercity mode. Without a stored position, the list is returned unchanged.
     */
    fun sortOrders(orders: MutableList<FeedModel>): MutableList<FeedModel> {
        val lat = session.getLatitude()
        val lon = session.getLongitude()
        if (lat != null && lon != null) {
            orders.sortWith(Comparator { o1: FeedModel, o2: FeedModel ->
                PassengerUtils.companion.compareFeedModels(
                    session,
                    o1,
                    o2,
                    false
                )
            })

            if (session.isIntercityFeedMode()) prioritizeOrderType2(orders)
        }
        return orders
    }

}
