/*
 * Tracks one ride order from location updates and state switches (free waiting, paid waiting,
 * moving), turns them into paid distance, durations and a debug report, and stores everything so
 * the ride can be rebuilt later. RouteProcessor is the public entry point: loadOrder or setOrder
 * supply the order and tariff, beginTracking, onLocation and the switch methods feed the inner
 * Tracker, and snapshotStats turns Tracker.buildStats output into a QuanetroState through the
 * calculator. Tracker keeps StateSegment lists of events, a LocationHistory of filtered positions
 * and a TrackData with the secured distance, polygon surcharges and JSON histories. Writes run
 * inside ProgressDialogs tasks into SqlStore and PreferenceStore, and loadOrder replays stored
 * rows through Tracker.restoreFrom. State switches are recorded only once isReady holds.
 */
package app.tracking;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ProgressDialogs;
import app.common.SqlStore;
import app.common.QuanetroBridge;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.PolygonDataResult;
import kz.valtavan.aparupassenger.model.PolygonRates;
import kz.valtavan.aparupassenger.model.Tariff;
import kz.valtavan.aparupassenger.model.WaitingRate;
import kz.valtavan.aparupassenger.model.quanetroDatabae.DebugData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.model.quanetroDatabae.Event;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EventData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.LuggageHistory;
import kz.valtavan.aparupassenger.model.quanetroDatabae.OrderTypeHistory;
import kz.valtavan.aparupassenger.model.quanetroDatabae.PositionData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.TrackData;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.AlertPlayer;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.PassengerUtils;
import com.google.gson.reflect.TypeToken;

public class RouteProcessor {

    /**
     * State names are written into Event.name and StateSegment.state and stored with each
     * EventData row; updateStateFlags maps both waiting names to state 1 and STATE_MOVING to state
     * 2, and replayEvent compares stored rows against the literal "moving".
     */
    public static String STATE_FREE_WAITING = "free_waiting";
    public static String STATE_PAY_WAITING = "pay_waiting";
    public static String STATE_MOVING = "moving";

    /**
     * Gives the inner Tracker an explicit handle on the outer instance; setLuggage uses it to
     * fetch the track it saves.
     */
    private final RouteProcessor self = this;
    /**
     * serializeNulls keeps null fields in the JSON this instance writes for waitings, luggage and
     * order-type histories and the debug report; the Gson objects built inside updateOrderMode and
     * replaceStoredOrder use default settings.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SqlStore database;
    private final Tracker tracker = new Tracker();
    /**
     * Shared log of save failures and addLogEntry lines; buildStats puts this same list object
     * into the debug report, so entries added later appear in the next snapshot.
     */
    private final List<String> errors = new ArrayList<>();
    private String timeChanged = "";
    /**
     * Passed to calculator.buildReport on every snapshot; setActive is its only writer.
     */
    private boolean active = true;
    private FeedOrderModel order = null;
    private Tariff tariff = null;
    /**
     * Callers only ever receive clones of this object from snapshotStats, while loadOrder,
     * setOrder, beginTracking and stopTracking write its order id, tariff, start time and running
     * flag directly.
     */
    private final QuanetroBridge.QuanetroState session;
    private final TrackingListener calculator;
    private ArrayList<PolygonDataResult> polygonResults = new ArrayList<>();
    /**
     * Preference store that holds the rate lists, city bounds, polygon debug data and the
     * accepted-orders JSON between runs.
     */
    PreferenceStore storage;
    /**
     * Set by every Tracker.addLocation call and cleared by beginTracking, so it tells
     * switchToMoving whether any location has arrived since tracking began.
     */
    private boolean pending = false;
    /**
     * Set by switchToMoving(true) while no location has arrived yet; the next accepted location
     * performs the move and clears it.
     */
    private boolean deferredMove = false;
    /**
     * Singletons used by updateRoute and notifyLeavingCity for the polygon and city-boundary
     * alerts.
     */
    NotificationHelper alerts = NotificationHelper.Companion.getInstance();
    AlertPlayer sounds = AlertPlayer.Companion.getInstance();

    /**
     * The calculator and an empty session are created here; the store is the only dependency
     * passed in.
     */
    public RouteProcessor(SqlStore store) {
        this.database = store;
        this.calculator = new QuanetroCalculator();
        this.session = new QuanetroBridge.QuanetroState();
        this.storage = new PreferenceStore(ValtavanApplication.getContext());
    }

    /**
     * Builds one "before|extra|after|fromUid|toUid;" record for trackDistSections: the segment
     * length, an extra value (0 in every call in this class), the paid total after the segment,
     * and the uids of both segment ends; doubles print with six decimals through %f.
     */
    private static String formatDistSection(double distTotalBefore, double distExtraBefore, double distTotalAfter, EstimatedLocation fromLocation, EstimatedLocation toLocation) {
        return String.format("%f|%f|%f|%d|%d;",
                distTotalBefore, distExtraBefore, distTotalAfter, fromLocation.getUid(), toLocation.getUid());
    }

    /**
     * Short records hold latitude, longitude, a type tag and the uid; the long form adds accuracy,
     * trust level, speed, a formatted time and provider. Each caller here asks for the short form,
     * tagging R1/R2 for points secured in updateRoute and C1/C2 for the closing segment in
     * finishTracking.
     */
    private static String formatTrackPoint(EstimatedLocation loc, boolean isShort, String type) {
        if (isShort) {
            return String.format("%f|%f|%s|%d;",
                    loc.latitude(), loc.longitude(), type, loc.getUid());
        }
        return String.format("%f|%f|%s|%f|%f|%f|%s|%s|%d;",
                loc.latitude(), loc.longitude(), type,
                loc.accuracy(), loc.trustLevel(), loc.speed(),
                loc.time("yyyy-MM-dd HH:mm:ss"),
                loc.provider(), loc.getUid());
    }

    /**
     * Synchronized so two snapshot requests cannot interleave their writes into the shared
     * session. The tracker's RouteStats goes to the calculator, whose string map replaces the
     * session values, and the caller gets session.clone() rather than the shared object.
     */
    public synchronized QuanetroBridge.QuanetroState snapshotStats(long time) {
        RouteStats stats = tracker.buildStats(time);
        HashMap<String, String> result = calculator.buildReport(stats, active);
        session.replaceValues(result);
        Math.max(0L, stats.snapshotTime - stats.lastFix);
        return session.clone();
    }

    /**
     * Resets session and tracker, then, only if an order row exists for orderId, rebuilds the
     * order with its tariff, the preference-held rate lists and city bounds, restarts the
     * calculator, restores shared polygon data, parses the start time and replays stored events,
     * positions and track through restoreFrom.
     */
    public void loadOrder(int orderId, String code) {
        session.reset();
        tracker.reset();
        FeedOrderModel orderInfo = database.findById(orderId, FeedOrderModel.class);
        if (orderInfo != null) {
            order = orderInfo;
            order.setTaxiorderid(orderId);
            tariff = database.findById(orderId, Tariff.class);
            order.setRate(tariff);
            // The tariff row may be absent, leaving the rate null; only when it exists are the
            // rate lists from preferences, written by saveOrder, put onto it.
            if (order.getRate() != null) {
                order.getRate().setRate_km_stairs(storage.getDistanceRates());
                order.getRate().setRate_minute_wait(storage.getWaitRates());
                order.getRate().setRate_minute_work_stairs(storage.getRateWorkStairs());
                order.getRate().setPolygon_rates(storage.getPolygonRates());
            }
            order.setCity_boundary(storage.getCityBounds());
            session.orderId = orderId;
            calculator.startOrder(order);
            session.tariff = orderInfo.getRate();
            // A missing preference value becomes an empty list so PassengerUtils never receives
            // null.
            ArrayList<PolygonDataResult> polygons = storage.getPolygonDebugData() == null ? new ArrayList<>() : storage.getPolygonDebugData();
            PassengerUtils.Companion.setPolygons(polygons);

            // The creation time must match "dd.MM.yyyy HH:mm"; on a parse failure startTime
            // becomes 0, which keeps isReady false and so blocks every state switch.
            try {
                session.startTime = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(order.getCreatedon()).getTime();
            } catch (ParseException e) {
                session.startTime = 0;
                e.printStackTrace();
            }

            // Events, positions and the track row are all keyed by this order id; restoreFrom
            // rebuilds segments, the location cache and secured distance from them.
            List<EventData> events = database.query("order_id = ?", new String[]{orderId + ""}, EventData.class);
            List<PositionData> locations = database.query("order_id = ?", new String[]{orderId + ""}, PositionData.class);
            TrackData track = database.findById(orderId, TrackData.class);
            tracker.restoreFrom(events, locations, track);
        }
        // Set even when no order row was found.
        session.tariffKey = code;
    }

    /**
     * Checks the tariff field filled by loadOrder and setOrder, not order.getRate(); all three
     * conditions must hold before switchState records anything.
     */
    public boolean isReady() {
        boolean hasOrderInfo = order != null && tariff != null;
        boolean hasStartTime = session.startTime > 0;
        boolean isStarted = tracker.isStarted();
        return hasOrderInfo && hasStartTime && isStarted;
    }

    /**
     * Clearing pending means that until the next location arrives, switchToMoving returns false
     * and only remembers a forced move.
     */
    public boolean beginTracking() {
        boolean result = tracker.startTracking();
        session.running = tracker.isTracking();
        pending = false;
        return result;
    }

    /**
     * Locations are ignored until the tracker is started, by startTracking or restoreFrom. An
     * accepted location saves the track; while waiting (state 1), moving more than 250 m from
     * where waiting began zeroes the restored distance and switches to moving without forcing.
     */
    public boolean onLocation(EstimatedLocation loc) {
        if (!tracker.isStarted()) {
            return false;
        }
        boolean added = tracker.addLocation(loc);
        if (added) {
            saveTrack(tracker.getTrack());
            if (tracker.getState() == 1 && tracker.isMovingAfterWaiting()) {
                tracker.clearRestoredDistance();
                switchToMoving(false);
            }
        }
        return added;
    }

    /**
     * After restoreFrom, lastEventName holds the state of the last replayed event and that state
     * is reopened; with no stored events the choice falls to switchToWaiting.
     */
    public boolean resumeState() {
        String prevState = tracker.getLastEventName();
        if (prevState != null) {
            return switchState(prevState);
        }
        return switchToWaiting();
    }

    /**
     * The first switchState records the move whenever isReady holds. If a location arrived since
     * beginTracking, a second call adds a "next" event in the moving segment, clears any deferred
     * move and returns its result; otherwise forced decides whether the next location repeats the
     * switch, and false is returned even though the first switch happened.
     */
    public boolean switchToMoving(boolean forced) {
        switchState(STATE_MOVING);
        if (pending) {
            boolean result = switchState(STATE_MOVING);
            deferredMove = false;
            return result;
        }
        deferredMove = forced;
        return false;
    }

    /**
     * Waiting before the first move is free; once a moving state has been set or replayed, waiting
     * is paid.
     */
    public boolean switchToWaiting() {
        String state = tracker.hasMoved() ? STATE_PAY_WAITING : STATE_FREE_WAITING;
        return switchState(state);
    }

    /**
     * Lets the caller pick free or paid waiting regardless of hasMoved.
     */
    public boolean switchWaitingPaid(boolean paid) {
        String state = paid ? STATE_PAY_WAITING : STATE_FREE_WAITING;
        return switchState(state);
    }


    /**
     * Replaces the stored order row with mode "quanetro" (delete then insert), tells the
     * calculator, mirrors the mode into the accepted-orders JSON in preferences and broadcasts
     * QUANETRO_FRAGMENT locally. Any exception, including the one thrown when no row exists, is
     * reported rather than rethrown.
     */
    public void setQuanetroMode(int id) {
        try {
            FeedOrderModel feed = database.findById(id, FeedOrderModel.class);
            feed.setMode_total_price("quanetro");
            database.deleteById(id, FeedOrderModel.class);
            database.insert(feed, FeedOrderModel.class);
            calculator.onModeChanged(feed);
            updateOrderMode(id, true, 0);
            Intent intent = new Intent();
            intent.setAction("QUANETRO_FRAGMENT");
            intent.putExtra("type", "quanetro");
            LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Rewrites the accepted-orders JSON: each entry with this order id gets mode "quanetro", or
     * "preliminary" plus total as its fixed price. An empty list leaves preferences untouched, and
     * parse or write errors are reported.
     */
    private void updateOrderMode(int id, Boolean quanetroMode, double total) {
        try {
            Gson gson = new Gson();
            List<FeedOrderModel> list = gson.fromJson(storage.getDriverAcceptedOrder(), new TypeToken<List<FeedOrderModel>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // The int id is boxed for equals, so values are compared; an entry whose id is
                    // null throws and lands in the catch.
                    if (list.get(i) != null && list.get(i).getTaxiorderid().equals(id)) {
                        if (quanetroMode) {
                            list.get(i).setMode_total_price("quanetro");
                        } else {
                            list.get(i).setMode_total_price("preliminary");
                            list.get(i).getRate().setFix_price(total);
                        }
                    }
                }
                storage.setDriverAcceptedOrder(gson.toJson(list));
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, e.getMessage());
        }
    }

    /**
     * The Integer id is unboxed by == only after both null checks pass.
     */
    public boolean isCurrentOrder(int orderId) {
        return (order != null && order.getTaxiorderid() != null && order.getTaxiorderid() == orderId);
    }

    /**
     * After finishTracking the tracker's tracking flag is false, and session.running mirrors it.
     */
    public boolean stopTracking() {
        boolean result = tracker.finishTracking();
        session.running = tracker.isTracking();
        return result;
    }

    /**
     * Keeps at most 101 entries: while the list holds 100 or fewer, the entry is appended, with
     * ";orderId" when a session is given; at 101 entries the next call empties the list and that
     * entry is dropped. The parameter shadows the session field.
     */
    public void addLogEntry(String entry, QuanetroBridge.QuanetroState session) {
        if (errors.size() <= 100) {
            String item = (session != null) ? entry + ";" + session.orderId : entry;
            errors.add(item);
        } else {
            errors.clear();
        }
    }

    /**
     * Returns false and records nothing until isReady holds. Tracker.switchState returns an event
     * in both of its branches, so the result is true whenever ready; session.mode mirrors the
     * tracker's 0/1/2 state.
     */
    private boolean switchState(String state) {
        if (isReady()) {
            Event event = tracker.switchState(state);
            session.mode = tracker.getState();
            return (event != null);
        }
        return false;
    }

    /**
     * Runs inside a ProgressDialogs task; events are skipped while no order is set, and insert
     * failures go to the reporter, the errors list and the log.
     */
    private void saveEvent(Event event) {
        ProgressDialogs.showWithTask(new ProgressDialogs.Callback() {
            @Override
            public void run() {
                try {
                    if (order != null) {
                        PreferenceStore storage = new PreferenceStore(ValtavanApplication.getContext());
                        EventData data = new EventData(event, order.getTaxiorderid());
                        database.insert(data, EventData.class);
                    }
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                    errors.add("SAVE_EVENT_ERROR: " + e.toString());
                    Log.e("SAVE_EVENT_INSERT", e.toString());
                }
            }
        });
    }

    /**
     * Stores the location against the current order id; insert failures are added to errors and
     * logged.
     */
    private void saveLocation(EstimatedLocation loc) {
        ProgressDialogs.showWithTask(new ProgressDialogs.Callback() {
            @Override
            public void run() {
                Log.d("RouteProcessor", "saveLocation");
                PositionData data = new PositionData(loc, order.getTaxiorderid());
                try {
                    database.insert(data, PositionData.class);
                } catch (Exception e) {
                    errors.add("SAVE_LOCATION_ERROR: " + e.toString());
                    Log.e("SAVE_LOCATION_INSERT", e.toString());
                }
            }
        });

    }

    /**
     * Replaces both the order and its tariff rows, then copies the rate lists, city boundary and
     * polygon debug data into preferences, where loadOrder reads them back, and finally swaps the
     * order into the accepted-orders JSON.
     */
    private void saveOrder(FeedOrderModel order) {
        ProgressDialogs.showWithTask(new ProgressDialogs.Callback() {
            @Override
            public void run() {
                try {
                    int id = order.getTaxiorderid();
                    database.deleteById(id, FeedOrderModel.class);
                    database.insert(order, FeedOrderModel.class);
                    database.deleteById(id, Tariff.class);
                    database.insert(order.getRate(), Tariff.class);
                    storage.setDistanceRates(order.getRate().getRate_km_stairs());
                    storage.setWaitRates(order.getRate().getRate_minute_wait());
                    storage.setRateWorkStairs(order.getRate().getRate_minute_work_stairs());
                    storage.setPolygonRates(order.getRate().getPolygon_rates());
                    storage.setCityBounds(order.getCity_boundary());
                    storage.setPolygonDebugData(PassengerUtils.Companion.getPolygons());
                    replaceStoredOrder(order);
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                    errors.add("SAVE_ORDER_ERROR: " + e.getMessage());
                    Log.e("SAVE_ORDER_INSERT: ", e.getMessage());
                }
            }
        });

    }

    /**
     * Each entry whose id matches listOrder is replaced, and preferences are rewritten after every
     * replacement; entries with a null id are skipped.
     */
    private void replaceStoredOrder(FeedOrderModel listOrder) {
        PreferenceStore storage = new PreferenceStore(ValtavanApplication.getContext());
        try {
            Gson gson = new Gson();
            List<FeedOrderModel> list = gson.fromJson(storage.getDriverAcceptedOrder(), new TypeToken<List<FeedOrderModel>>() {
            }.getType());
            if (list != null && listOrder != null && listOrder.getTaxiorderid() != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getTaxiorderid() != null && list.get(i).getTaxiorderid().equals(listOrder.getTaxiorderid())) {
                        list.set(i, listOrder);
                        storage.setDriverAcceptedOrder(gson.toJson(list));
                        Log.d("TEST", "SAVE");
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, e.getMessage());
        }
    }

    /**
     * Deletes every stored row that does not belong to this order ("<>"), so only the given
     * order's positions, events, track, tariff and order row remain.
     */
    private void deleteOrderData(int id) {
        String idq = "" + id;
        database.deleteWhere("order_id <> ?", new String[]{idq}, PositionData.class);
        database.deleteWhere("order_id <> ?", new String[]{idq}, EventData.class);
        database.deleteWhere("id <> ?", new String[]{idq}, TrackData.class);
        database.deleteWhere("id <> ?", new String[]{idq}, Tariff.class);
        database.deleteWhere("id <> ?", new String[]{idq}, FeedOrderModel.class);
    }

    /**
     * Stamps the tracker's live TrackData with the current order id and replaces that row, keeping
     * one track row per order.
     */
    private void saveTrack(TrackData track) {
        ProgressDialogs.showWithTask(new ProgressDialogs.Callback() {
            @Override
            public void run() {
                PreferenceStore storage = new PreferenceStore(ValtavanApplication.getContext());
                int id = order.getTaxiorderid();
                track.id = id;
                database.deleteById(track.id, TrackData.class);
                try {
                    database.insert(track, TrackData.class);
                } catch (Exception e) {
                    errors.add("SAVE_TRACK_ERROR: " + e.toString());
                    Log.e("SAVE_TRACK_INSERT", e.getMessage());
                }
            }
        });

    }

    public boolean isQuanetroWorking() {
        return session.running;
    }

    /**
     * Clears the tracked route and state, as at the start of a new order.
     */
    public void reset() {
        // Only the tracker is cleared; order, tariff and session keep their values, whereas
        // loadOrder also resets the session.
        this.tracker.reset();
    }

    public void clearLuggage() {
        // Each luggage call appends a timestamped entry to the luggage history and saves the
        // track.
        this.tracker.setLuggage(false);
    }

    public void setLuggage() {
        this.tracker.setLuggage(true);
    }

    public void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * Overrides the start time parsed in loadOrder; a value of 0 or less keeps isReady false.
     */
    public void setStartTime(long time) {
        session.startTime = time;
    }

    /**
     * Orders without an id are ignored. For a closed order, rows of all other orders are purged
     * and the rate lists and shared polygons cleared; city bounds and polygon rates in preferences
     * stay. The order's rate becomes the tariff, stamped with the order id so loadOrder can find
     * it by that id, then the calculator restarts and saveOrder persists both.
     */
    public void setOrder(boolean isClosed, FeedOrderModel feed) {
        if (feed.getTaxiorderid() == null) {
            return;
        }
        if (isClosed) {
            deleteOrderData(feed.getTaxiorderid());
            storage.setDistanceRates(new ArrayList<>());
            storage.setWaitRates(new ArrayList<>());
            storage.setRateWorkStairs(new ArrayList<>());
            PassengerUtils.Companion.setPolygons(new ArrayList<>());
        }
        order = feed;
        tariff = feed.getRate();
        tariff.setId(order.getTaxiorderid());
        session.orderId = order.getTaxiorderid();
        session.tariff = feed.getRate();
        feed.setRate(tariff);
        calculator.startOrder(feed);
        saveOrder(order);
    }

    /**
     * Always purges other orders' data through setOrder(true), then records the rate's order type
     * in the order-type history.
     */
    public void openOrder(FeedOrderModel model) {
        setOrder(true, model);
        tracker.addOrderType(model.getRate().getOrdertypeid());
    }

    public QuanetroBridge.QuanetroState currentStats() {
        // Snapshot taken at the current elapsed time from QuanetroBridge.
        long time = QuanetroBridge.getElapsedTime();
        return snapshotStats(time);
    }

    /**
     * One continuous run of a single state; events stay sorted by time after each insert, so index
     * 0 is the opening event and the last is the latest, which durationUntil and computeWaitings
     * rely on.
     */
    private class StateSegment {
        private final List<Event> events = new ArrayList<>();
        public String state;

        /**
         * The event takes its name from the segment state and its position from the location uid;
         * persisting it is left to the caller.
         */
        public Event addEvent(String action, EstimatedLocation loc) {
            Event event = new Event();
            event.time = QuanetroBridge.getElapsedTime();
            event.name = state;
            event.positionKey = loc.getUid();
            event.action = action;
            events.add(event);
            sortEvents();
            return event;
        }

        /**
         * Sums straight-line distances between the positions of consecutive events, resolved in
         * the given history. Events whose uid is missing there (trimmed by removeBefore or zeroed
         * on replay) are skipped and the chain bridges over them: with uids 3, 5, 8 and 5 missing,
         * the result is distance(3, 8). Each addition goes through compound assignment to long, so
         * fractional meters are cut at every step.
         */
        public synchronized long computeDistance(LocationHistory locations) {
            if (events.size() < 2) {
                return 0;
            }
            EstimatedLocation prevLocation = null;
            long distance = 0;

            List<Event> eventsSorted;
            eventsSorted = new ArrayList<Event>(events);
            for (Event event : eventsSorted) {
                EstimatedLocation loc = locations.getByUid(event.positionKey);
                if ((loc != null) && (prevLocation != null)) {
                    distance += GeoUtil.distanceBetween(prevLocation, loc);
                }
                if (loc != null) {
                    prevLocation = loc;
                }
            }
            return distance;
        }

        /**
         * Open segments grow up to the requested time; a segment whose last action is "close" ends
         * at the earlier of time and the close. Example: first event at 1000, last at 5000, time
         * 8000 gives 7000 if open and 4000 if closed. The result is never negative.
         */
        public long durationUntil(long time) {
            if (events.size() == 0) {
                return 0;
            }
            long start = events.get(0).time;
            List<Event> eventsSorted;
            eventsSorted = new ArrayList<Event>(events);
            Event lastEvent = eventsSorted.get(eventsSorted.size() - 1);
            long stop = "close".equals(lastEvent.action) ? Math.min(time, lastEvent.time) : Math.max(time, lastEvent.time);
            return Math.max(0, stop - start);
        }

        /**
         * Adds a "close" event at the tracker's current location without persisting it;
         * closeSegment saves it afterwards, finishTracking does not.
         */
        public Event endSegment() {
            return addEvent("close", tracker.currentLocation);
        }

        /**
         * Ascending by time; Collections.sort is stable, so events with equal times keep their
         * insertion order.
         */
        public void sortEvents() {
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event o1, Event o2) {
                    return o1.time > o2.time ? 1 : (o1.time < o2.time ? -1 : 0);
                }
            });
        }
    }

    /**
     * Accepted locations keyed by uid, plus a coordinate-string index that rejects repeats; the
     * time-sorted list and the smoothed copy are caches that add, removeBefore and clear reset.
     */
    private class LocationHistory {
        private final HashMap<Long, EstimatedLocation> locationsByUid = new HashMap<>();
        private final HashMap<String, Long> keysByCoords = new HashMap<>();
        private LocationHistory smoothedCopy;
        private List<EstimatedLocation> sortedCache;
        /**
         * Last location offered to add, whether accepted or not, so the jump check compares
         * against the previous input.
         */
        private EstimatedLocation lastAdded;

        /**
         * Slides a window over the time-sorted points (B oldest, A middle, C newest), stores on A
         * the angle GeoUtil.angleFromSides gives for the three side lengths, and returns [C, A, B]
         * for the smallest angle. With fewer than three points every slot stays null.
         */
        private EstimatedLocation[] findSharpestTriplet() {
            EstimatedLocation A = null, B = null, C = null;
            EstimatedLocation[] result = new EstimatedLocation[3];
            double minAngle = 9999;
            List<EstimatedLocation> points = getSorted();
            for (EstimatedLocation point : points) {
                B = A;
                A = C;
                C = point;
                if ((C == null) || (A == null) || (B == null)) {
                    continue;
                }
                Double a = GeoUtil.distanceBetween(A, C);
                Double b = GeoUtil.distanceBetween(A, B);
                Double c = GeoUtil.distanceBetween(C, B);
                Double angle = GeoUtil.angleFromSides(a, b, c);
                A.setAngle(angle);
                if (angle < minAngle) {
                    result[0] = C;
                    result[1] = A;
                    result[2] = B;
                    minAngle = angle;
                }
            }
            return result;
        }

        /**
         * A uid already held, or coordinates equal to six decimals, is ignored without updating
         * lastAdded. Otherwise the point is kept unless it lies over 2000 m from lastAdded or
         * implies over 100 km/h, using the time difference divided by 1000, floored at 1, as
         * seconds. Example: 300 m in 5 s is 216 km/h and rejected; 300 m in 20 s is 54 km/h and
         * kept.
         */
        public void add(EstimatedLocation loc) {
            long uid = loc.getUid();
            if (locationsByUid.containsKey(uid)) {
                return;
            } else {
                String key = String.format("%f_%f", loc.latitude(), loc.longitude());// найти ключи координат, добавить локацию к списку
                if (keysByCoords.containsKey(key)) {
                    return;
                } else {
                    boolean isCorrect = true;
                    if (lastAdded != null) {
                        double distance = GeoUtil.distanceBetween(lastAdded, loc);
                        double time = Math.max(1, (loc.time() - lastAdded.time()) / 1000);
                        double speedKmH = (distance / time) * 3.6;
                        isCorrect = !(distance > 2000) && !(speedKmH > 100);
                    }
                    if (isCorrect) {
                        locationsByUid.put(uid, loc);
                        keysByCoords.put(key, uid);
                        smoothedCopy = null;
                        sortedCache = null;
                    }
                    lastAdded = loc;
                }
            }
        }

        /**
         * Runs on the copy made by getSmoothed. Every count is reset to 1, then the sharpest
         * triplet is taken again and again; while its middle point's angle is below 90 and it has
         * moved fewer than two times, it moves to the midpoint of its neighbours. The loop stops
         * at the first sharpest triplet that fails, so other sharp points may stay; the per-point
         * limit ends the loop.
         */
        public void smooth() {
            if (locationsByUid.size() < 3) {
                return;
            }
            for (EstimatedLocation loc : locationsByUid.values()) {
                loc.setSourcesCount(1);
            }
            for (; ; ) {
                EstimatedLocation[] group = findSharpestTriplet();
                EstimatedLocation C = group[1];
                if ((C != null) && (C.angle() < 90) && (C.sourcesCount() < 3)) {
                    EstimatedLocation A = group[0];
                    EstimatedLocation B = group[2];
                    C.setLatitude((A.latitude() + B.latitude()) / 2);
                    C.setLongitude((A.longitude() + B.longitude()) / 2);
                    C.setSourcesCount(C.sourcesCount() + 1);
                    continue;
                }
                break; // нет вообще подходящей точки
            }
        }

        public void clear() {
            locationsByUid.clear();
            keysByCoords.clear();
            sortedCache = null;
            smoothedCopy = null;
            lastAdded = null;
        }

        /**
         * Copies only the uid map, each entry through loc.clone(); the coordinate keys, caches and
         * lastAdded of the copy start empty, which is enough for the smoothing copy.
         */
        @Override
        public LocationHistory clone() {
            LocationHistory copy = new LocationHistory();
            for (EstimatedLocation loc : locationsByUid.values()) {
                copy.locationsByUid.put((long) loc.getUid(), loc.clone());
            }
            return copy;
        }

        /**
         * Walks the time-sorted points, comparing the path length from the first point (distPrev)
         * with the straight distance to the current point (distNow). When the ratio drops below
         * 0.9 or the path exceeds the straight line by over 10 m, the preceding point is returned
         * as a stop point: path 100 m with straight 85 m gives 0.85; path 200 m with straight 185
         * m exceeds by 15 m. Fewer than three points or no bend gives null, and the first point is
         * never returned.
         */
        public EstimatedLocation findStopPoint() {
            List<EstimatedLocation> filtered = new ArrayList<>();
            if (getSorted() != null) {
                filtered.addAll(getSorted());
            }
            if (filtered.size() < 3) {
                return null;
            }
            EstimatedLocation first = filtered.get(0);
            EstimatedLocation last = null;
            double distPrev = 0;
            for (EstimatedLocation curLoc : filtered) {
                if (last != null) {
                    double distNow = GeoUtil.distanceBetween(first, curLoc);
                    distPrev += GeoUtil.distanceBetween(last, curLoc);
                    if (distPrev > 0) {
                        double quality = (distPrev != 0) ? (distNow / distPrev) : 1.0;
                        if ((quality < 0.9) || (distPrev - distNow > 10)) {
                            return last;
                        }
                    }
                }
                last = curLoc;
            }
            return null;
        }

        /**
         * Built on first use after a change and reused until add, removeBefore or clear drops it.
         */
        public LocationHistory getSmoothed() {
            if (smoothedCopy == null) {
                smoothedCopy = clone();
                smoothedCopy.smooth();
            }
            return smoothedCopy;
        }

        /**
         * Ordered by device time; callers get the cached list itself, so it must not be modified
         * from outside.
         */
        public List<EstimatedLocation> getSorted() {
            if (sortedCache == null) {
                sortedCache = new ArrayList<EstimatedLocation>(locationsByUid.values());
                Collections.sort(sortedCache, new Comparator<EstimatedLocation>() {
                    @Override
                    public int compare(EstimatedLocation a, EstimatedLocation b) {
                        return (a.timeOfDevice() > b.timeOfDevice() ? 1 : (a.timeOfDevice() < b.timeOfDevice() ? -1 : 0));
                    }
                });
            }
            return sortedCache;
        }

        public EstimatedLocation getFirst() {
            // Null when empty; otherwise the ends of the device-time order.
            if (locationsByUid.size() == 0) {
                return null;
            }
            List<EstimatedLocation> list = getSorted();
            return list.get(0);
        }

        public EstimatedLocation getLast() {
            if (locationsByUid.size() == 0) {
                return null;
            }
            List<EstimatedLocation> list = getSorted();
            return list.get(list.size() - 1);
        }

        public EstimatedLocation getByUid(long uid) {
            return locationsByUid.containsKey(uid) ? locationsByUid.get(uid) : null;
        }

        /**
         * Drops every point earlier in sorted order than loc and keeps loc; a loc not present
         * changes nothing. Coordinate keys of dropped points remain, so those exact coordinates
         * still count as repeats. Matching is by uid, so a smoothed copy and the original history
         * can be trimmed with the same location.
         */
        public void removeBefore(EstimatedLocation loc) {
            if (getByUid(loc.getUid()) == null) {
                return;
            }
            List<EstimatedLocation> list = getSorted();
            synchronized (locationsByUid) {
                for (EstimatedLocation item : list) {
                    if (item.getUid() == loc.getUid()) {
                        break;
                    }
                    locationsByUid.remove(Long.valueOf(item.getUid()));
                }
            }
            smoothedCopy = null;
            sortedCache = null;
        }

        public int size() {
            return locationsByUid.size();
        }
    }

    /**
     * Snapshot handed to calculator.buildReport; createdAt defaults to the build moment, but
     * buildStats overwrites it with the tracker's start time.
     */
    public static class RouteStats {
        public long
                snapshotTime, durationTotal, distanceSecured, distanceRestored,
                distanceTemporary, pauseDuration, freeWaitingDuration, extraDistance, extraDistancePay,
                payWaitingDuration, lastFix;
        public String trackPoints, debugJson, waitingsData;
        public boolean beforeMoving, hasLuggageFlag;
        public long createdAt = QuanetroBridge.getElapsedTime();
    }

    /**
     * Owns the route: event segments, the location cache, the filtered history and the TrackData
     * that is persisted. state is 0 before any switch, 1 while waiting and 2 while moving.
     */
    private class Tracker {

        /**
         * Meters, matching the GeoUtil distances that LocationHistory.add turns into km/h with the
         * 3.6 factor; isMovingAfterWaiting compares the distance from the waiting anchor against
         * it.
         */
        private final double movingThreshold = 250;
        private final EstimatedLocation emptyLocation = EstimatedLocation.getNullLocation();
        private final LocationHistory history = new LocationHistory();
        /**
         * Every accepted location by uid; unlike history it is not trimmed by removeBefore, so
         * event positionKeys stay resolvable until reset.
         */
        private final HashMap<Long, EstimatedLocation> locationCache = new HashMap<>();
        private final List<StateSegment> segments = new ArrayList<>();
        private final TrackData track = new TrackData();
        private int state = 0;
        private boolean started = false, tracking = false, hasMoved = false;
        private StateSegment currentSegment;
        /**
         * lastLocation is the anchor where the current waiting began; currentLocation is the
         * latest accepted location and is kept non-null by setCurrentLocation.
         */
        private EstimatedLocation lastLocation, currentLocation;
        private long startTime = 0, lastFixTime = 0;
        private String lastEventName, debugRoute = "";

        public Tracker() {
            currentLocation = emptyLocation;
        }

        /**
         * A null type sums all segments. A copy of the list is iterated, and a segment whose
         * calculation throws is reported and adds nothing.
         */
        private long sumSegmentDistance(String type, LocationHistory locations) {
            long result = 0;
            List<StateSegment> list = new ArrayList<>(segments);
            for (StateSegment segment : list) {
                if ((type == null) || (segment.state.equals(type))) {
                    double distMeters = 0;
                    try {
                        distMeters = segment.computeDistance(locations);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, (order != null) ? String.format("Ошибка расчета дистанции в заказе %d", order.getTaxiorderid()) : "Попытка расчета дистанции в null-заказе");
                    }
                    result += distMeters;
                }
            }
            return result;
        }

        /**
         * A null type sums the durations of all segments up to time.
         */
        private long sumSegmentDuration(String type, long time) {
            long result = 0;
            List<StateSegment> list = new ArrayList<>(segments);
            for (StateSegment segment : list) {
                if ((type == null) || (segment.state.equals(type))) {
                    result += segment.durationUntil(time);
                }
            }
            return result;
        }

        /**
         * Adds the event to the segment and persists it; replayEvent bypasses this so stored rows
         * are not written twice.
         */
        private Event createEvent(String type, StateSegment seg, EstimatedLocation loc) {
            Event event = seg.addEvent(type, loc);
            saveEvent(event);
            return event;
        }

        private StateSegment startSegment(String state) {
            StateSegment segment = new StateSegment();
            segment.state = state;
            segments.add(segment);
            return segment;
        }

        /**
         * In the background the alert is flagged in preferences and shown as a notification; in
         * the foreground a local "TaxiActReciver" broadcast carries INTERCITY_ALERT true.
         */
        private void notifyLeavingCity(){
            if(storage.getAppIsBackground()){
                storage.setAlertCityBounds(true);
                alerts.showIntercityNotification(ValtavanApplication.getContext().getString(R.string.leaving_city));
            }else{
                Intent intent = new Intent();
                intent.setAction("TaxiActReciver");
                intent.putExtra("INTERCITY_ALERT",true);
                LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
            }
        }

        /**
         * Unknown names leave state and hasMoved untouched; hasMoved is cleared only by reset.
         */
        private void updateStateFlags(String newState) {
            if (newState.equals(STATE_FREE_WAITING) || newState.equals(STATE_PAY_WAITING)) {
                state = 1;
            } else if (newState.equals(STATE_MOVING)) {
                state = 2;
                hasMoved = true;
            }
        }

        /**
         * FloatPoint takes longitude first.
         */
        private boolean isInsidePolygon(double lat, double lng, EstimatedLocation location, List<List<Float>> polygon) {
            PassengerUtils.Companion utils = PassengerUtils.Companion;
            // Checks the path from the first accurate point to location against the boundary, also
            // passing whether that start point lies inside; addLocation treats true as its
            // one-time leaving-city trigger.
            boolean isInPolygon = utils.isPathInsidePolygon(new PassengerUtils.FloatPoint((float) lng, (float) lat),
                    new PassengerUtils.FloatPoint((float) location.longitude(), (float) location.latitude()),
                    polygon, utils.isPointInPolygon(lat, lng, polygon));
            return isInPolygon;
        }

        /**
         * The close event is tied to the current location and saved, unlike the bare endSegment
         * call in finishTracking.
         */
        private void closeSegment(StateSegment seg) {
            Event endEvent = seg.endSegment();
            endEvent.positionKey = currentLocation.getUid();
            saveEvent(endEvent);
        }

        /**
         * Secures distance: from the last support point (or the first smoothed point) each stop
         * point found in the smoothed history adds its straight-line distance to sumDistancePay
         * and becomes the next start. Both histories are trimmed to begin at that stop point so
         * the next search starts there. recalculation is true on replay, which keeps the alerts
         * silent.
         */
        private void updateRoute(Boolean recalculation) {
            if (history == null) {
                return;// нет истории для обсчета
            }
            LocationHistory smoothed = history.getSmoothed();
            EstimatedLocation start = track.lastSupportPoint;
            if (start == null) {
                start = smoothed.getFirst();
            }
            // The first call on an empty track writes an R1 record with a zero-length section.
            if ((start != null) && "".equals(track.trackPoints)) {
                track.trackPoints += formatTrackPoint(start, true, "R1");
                track.trackDistSections += formatDistSection(0, 0, track.sumDistancePay, emptyLocation, start);
            }

            EstimatedLocation stopLocation = smoothed.findStopPoint();
            int plgnCount = 0;
            // i only limits the loop to size+1 rounds; the usual exit is findStopPoint returning
            // null.
            for (int i = smoothed.size(); ((stopLocation != null) && (i >= 0)); i--) {
                double distance = GeoUtil.distanceBetween(start, stopLocation);
                // Surcharges apply only when the order has polygon rates and its type is not 2.
                // For each rate polygon, the in-polygon part of start to stop is added to
                // extraDistance; if start lies inside and the helper returns 0, the whole segment
                // counts.
                if (order != null && order.getRate() != null && order.getRate().getPolygon_rates() != null && order.getOrdertypeid() != 2) {
                    for (PolygonRates pl : order.getRate().getPolygon_rates()) {
                        PassengerUtils.Companion utils = PassengerUtils.Companion;
                        PassengerUtils.FloatPoint point1 = new PassengerUtils.FloatPoint((float) start.longitude(), (float) start.latitude());
                        PassengerUtils.FloatPoint point2 = new PassengerUtils.FloatPoint((float) stopLocation.longitude(), (float) stopLocation.latitude());
                        boolean isInPolygon = utils.isLocationInRate(start, pl);
                        double distanceInPolygon = utils.getPolygonRateDistance(point1, point2, pl, isInPolygon);
                        track.extraDistance += distanceInPolygon;
                        if (isInPolygon && distanceInPolygon == 0) {
                            distanceInPolygon = distance;
                            track.extraDistance += distance;
                        } else {
                            // The entering-polygon alert sounds only for live fixes in quanetro
                            // mode. Replayed fixes pass recalculation=true and stay silent.
                            if (!isInPolygon && distanceInPolygon > 0 && !recalculation) {
                                if (order.getMode_total_price() != null && order.getMode_total_price().equals("quanetro")) {
                                    sounds.playAlert(R.raw.extra);
                                    alerts.showIntercityNotification(ValtavanApplication.getContext().getString(R.string.go_in_plgn));
                                }
                            }
                        }
                        // Adds rt_km per kilometre: 1200 m at rt_km 50 adds 1.2 × 50 = 60.
                        // over_price is added once per PolygonRates object, the first time a
                        // segment starting inside it has distance, since the flag is kept on that
                        // object.
                        track.extraDistancePay += pl.getRt_km() * (distanceInPolygon / 1000);
                        if (isInPolygon && distanceInPolygon > 0) {
                            if (!pl.getOver_price_take()) {
                                pl.setOver_price_take(true);
                                track.extraDistancePay += (pl.getOver_price());
                            }
                        }
                        if (distanceInPolygon > 0) {
                            try {
                                // plgnCount is not reset between stop points, so debug indices
                                // keep counting across rounds.
                                utils.addPolygonDebugData(new PolygonDataResult(plgnCount, distanceInPolygon / 1000, (distanceInPolygon / 1000) * pl.getRt_km()));
                                track.plgnDist = utils.getPolygonDistancesString();
                                track.plgnDistPrice = utils.getPolygonPricesString();
                                storage.setPolygonDebugData(utils.getPolygons());
                            } catch (Exception e) {
                                ErrorReporter.reportError(e);
                            }
                        }
                        plgnCount++;
                    }


                }

                // The stop point is cloned before trimming to serve as the next start; an R2
                // record and a section with the new total follow.
                track.lastSupportPoint = stopLocation.clone();
                track.sumDistancePay += Math.max(0, distance - 0);
                track.trackPoints += formatTrackPoint(stopLocation, true, "R2");
                track.trackDistSections += formatDistSection(distance, 0, track.sumDistancePay, start, stopLocation);

                // Удалить все точки до stopLocation:
                history.removeBefore(stopLocation);
                // history.removeBefore drops its smoothed cache, but the loop keeps trimming the
                // copy held in smoothed, so the search goes on without re-smoothing; the next
                // getSmoothed rebuilds from the trimmed history.
                smoothed.removeBefore(stopLocation);

                // Искать следующую точку остановки:
                start = track.lastSupportPoint;
                stopLocation = smoothed.findStopPoint();
                Log.i("SupportF&N", start  + " " + stopLocation );
            }
            Log.d("POLYGON", track.trackPoints);
        }

        // Saves the start point and duration of every paid waiting segment
        private void computeWaitings() {
            List<WaitingRate> waitings = new ArrayList<>();
            // Only segments whose first event position is cached with a non-zero uid are reported;
            // duration is last minus first event time, so a segment ended by finishTracking runs
            // to its close event. finishTracking is the only caller.
            for (StateSegment segment : segments) {
                if (STATE_PAY_WAITING.equals(segment.state)) {
                    Event first = segment.events.get(0);
                    Event last = segment.events.get(segment.events.size() - 1);
                    EstimatedLocation location = locationCache.get(first.positionKey);
                    if (location != null && location.getUid() != 0) {
                        WaitingRate rate = new WaitingRate();
                        rate.setLatitude(location.latitude());
                        rate.setLongitude(location.longitude());
                        rate.setDateStart(new Timestamp(first.time).toString());
                        rate.setDuration("" + (last.time - first.time));
                        waitings.add(rate);
                    }
                }
            }
            // Also records whether the session was running when the waitings were computed.
            track.quanetroIsWorking = isQuanetroWorking();
            track.waitingsData = gson.toJson(waitings);
        }

        /**
         * Replays one stored EventData: a new segment starts whenever the name differs from the
         * current one, and the first event sets startTime. Positions missing from the cache are
         * zeroed so computeDistance skips them. Moving events feed their location into history and
         * run updateRoute(true), rebuilding secured distance without alerts; waiting events add no
         * points.
         */
        private void replayEvent(EventData data) {
            // Создать результирующий сегмент, если формируется новый:
            Event event = new Event();
            event.time = data.time;
            event.positionKey = data.positionKey;
            event.name = data.name;
            event.action = data.action;
            StateSegment seg = currentSegment;
            if ((seg == null) || (!seg.state.equals(event.name))) {
                seg = new StateSegment();
                seg.state = event.name;
                segments.add(seg);
                currentSegment = seg;
                if (startTime == 0) {
                    startTime = event.time;
                }
            }
            if ((event.positionKey > 0) && (locationCache.get(event.positionKey) == null)) {
                event.positionKey = 0;
            }
            seg.events.add(event);
            if ("moving".equals(event.name)) {
                hasMoved = true;
                if ((event.positionKey > 0) && (locationCache.get(event.positionKey) != null)) {
                    this.history.add(locationCache.get(event.positionKey));
                    updateRoute(true);
                }
            }
        }

        /**
         * Each call appends a timestamped entry to the JSON history, saves the track and hands the
         * current paid distance to calculator.
         */
        public void addOrderType(int ordertypeid) {
            // A null or empty history JSON gives null from Gson, so a new list is started.
            List<OrderTypeHistory> list = gson.fromJson(track.orderTypeHistory, new TypeToken<List<OrderTypeHistory>>() {
            }.getType());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(new OrderTypeHistory(new Timestamp(QuanetroBridge.getElapsedTime()).toString(), ordertypeid));
            track.orderTypeHistory = gson.toJson(list);

            saveTrack(tracker.getTrack());
            // The calculator receives the current secured distance after each order-type change.
            calculator.setAccumulatedDistance(tracker.getTrack().sumDistancePay);
        }

        /**
         * A null location becomes the placeholder. Locations whose uid is already cached are
         * logged and rejected, as are ones over 10 km from the current location. Accepted ones are
         * cached, persisted, logged as a "fixture" event in the current segment, added to history
         * and run through updateRoute before the city check and any deferred move.
         */
        public boolean addLocation(EstimatedLocation loc) {
            if (loc == null) {
                loc = emptyLocation;
            }
            pending = true;
            lastFixTime = QuanetroBridge.getElapsedTime();
            long key = loc.getUid();
            // While waiting, an anchor with uid 0 is replaced by the first location with a
            // non-zero uid, so isMovingAfterWaiting has a real point to measure from.
            if ((lastLocation != null) && (lastLocation.getUid() == 0) && (key != 0) && (tracker.getState() == 1)) {
                lastLocation = loc;
            }
            if (locationCache.containsKey(key)) {
                addLogEntry(PassengerUtils.Companion.formatLocationLog(loc, false, "D") + ";fixKey", session);
                return false;
            }
            if ((this.currentLocation != null) && GeoUtil.distanceBetween(this.currentLocation, loc) > 10000) {
                return false;
            }
            locationCache.put(key, loc);

            saveLocation(loc);
            createEvent("fixture", this.currentSegment, loc);

            history.add(loc);
            updateRoute(false);

            // The boundary is a JSON list of float lists. Only locations with accuracy 25 or
            // better count: the first sets startLat/startLng, later ones test leaving the city,
            // which notifies once because checkOutOfCity is then cleared.
            List<List<Float>> polygon = gson.fromJson(order.getCity_boundary(), new TypeToken<List<List<Float>>>(){}.getType());
            if (loc.accuracy() <= 25) {
                if ((track.startLat != 0) && (track.startLng != 0)) {
                    if(track.checkOutOfCity && polygon != null && isInsidePolygon(track.startLat, track.startLng, loc, polygon)) {
                        track.checkOutOfCity = false;
                        notifyLeavingCity();
                    }
                    if (track.checkInPolygon) {

                    }
                } else {
                    track.startLat = loc.get_latitude();
                    track.startLng = loc.get_longitude();
                }
            }
            setCurrentLocation(loc);
            // A move deferred by switchToMoving(true) runs now that a location exists.
            if (deferredMove) {
                String newState = STATE_MOVING;
                switchState(newState);
                deferredMove = false;
            }
            return true;
        }

        /**
         * Adds the closing section from the last support point to the last smoothed point as C1/C2
         * records, clears history, appends an unsaved close event to the current segment, computes
         * waitings and stops tracking. started stays true, so onLocation still accepts locations.
         */
        public boolean finishTracking() {
            LocationHistory smoothed = history.getSmoothed();
            EstimatedLocation start = track.lastSupportPoint;
            if (start == null) {
                start = smoothed.getFirst();
            }
            EstimatedLocation end = smoothed.getLast();
            if ((start != null) && "".equals(track.trackPoints)) {
                track.trackPoints += formatTrackPoint(start, true, "C1");
                track.trackDistSections += formatDistSection(0, 0, track.sumDistancePay, emptyLocation, start);
            }
            if ((start != null) && (end != null)) {
                double distance = GeoUtil.distanceBetween(start, end);
                track.sumDistancePay += distance;
                track.trackPoints += formatTrackPoint(end, true, "C2");
                track.trackDistSections += formatDistSection(distance, 0, track.sumDistancePay, start, end);
            }
            history.clear();
            StateSegment seg = this.currentSegment;
            seg.endSegment();
            computeWaitings();
            tracking = false;
            return true;
        }

        /**
         * A new state closes and saves the old segment, opens a new one with an "open" event at
         * the current location and, for waiting states, clones the current location as the anchor
         * for isMovingAfterWaiting. Repeating the current state only adds a "next" event.
         */
        public Event switchState(String newstate) {
            StateSegment seg = this.currentSegment;
            Event result = null;
            if ((seg == null) || (!seg.state.equals(newstate))) { // произошло переключение состояния
                if (seg != null) {
                    closeSegment(seg);
                }
                seg = startSegment(newstate);
                currentSegment = seg;
                result = createEvent("open", seg, currentLocation);
                if (!STATE_MOVING.equals(newstate)) {
                    lastLocation = currentLocation.clone();
                }
            } else { // так и должно быть
                result = createEvent("next", seg, currentLocation);
            }
            updateStateFlags(newstate);
            return result;
        }


        /**
         * distanceSecured is the stored paid sum; distanceTemporary sums moving segments over the
         * smoothed history, which only holds points from the last support point on, so it covers
         * the part not yet secured. The debug data bundles sections, histories, the shared errors
         * list and polygon strings into debugJson; a serialization failure is reported and leaves
         * debugJson null.
         */
        public synchronized RouteStats buildStats(long time) {
            RouteStats stats = new RouteStats();
            stats.snapshotTime = time;
            stats.createdAt = startTime;
            stats.durationTotal = sumSegmentDuration(null, time);
            stats.beforeMoving = !this.hasMoved();
            stats.freeWaitingDuration = sumSegmentDuration(STATE_FREE_WAITING, time);
            stats.payWaitingDuration = sumSegmentDuration(STATE_PAY_WAITING, time);
            stats.lastFix = lastFixTime;
            stats.distanceSecured = track.sumDistancePay;
            stats.distanceRestored = track.restoredDistance;
            stats.distanceTemporary = sumSegmentDistance(STATE_MOVING, history.getSmoothed());
            stats.extraDistance = track.extraDistance;
            stats.extraDistancePay = track.extraDistancePay;
            stats.pauseDuration = 0;
            stats.trackPoints = track.trackPoints;


            stats.waitingsData = track.waitingsData;
            stats.hasLuggageFlag = hasLuggage();

            DebugData debugData = new DebugData();
            debugData.distSecure = stats.distanceSecured;
            debugData.distRestored = stats.distanceRestored;
            debugData.distTemporary = stats.distanceTemporary;
            debugData.distItems = track.trackDistSections;
            debugData.luggageHistory = gson.fromJson(track.luggageHistory, new TypeToken<List<LuggageHistory>>() {
            }.getType());
            debugData.orderTypeHistory = gson.fromJson(track.orderTypeHistory, new TypeToken<List<OrderTypeHistory>>() {
            }.getType());
            debugData.quanetroErrorsList = errors;
            // The stored state log name is split on spaces into separate entries.
            debugData.quanetroStateLog = storage.getQuanetroStateLogName().split(" ");
            debugData.timeChanged = timeChanged;
            debugData.plgnDist = track.plgnDist;
            debugData.plgnDistPrice = track.plgnDistPrice;
            debugData.debugRoute = debugRoute;
            try {
                // A failing lookup is reported and leaves workingTime unset.
                debugData.workingTime = session.getValue("riding_time");
            } catch (Exception e) {
                ErrorReporter.reportError(e, e);
            }
            try {
                stats.debugJson = gson.toJson(debugData);
            } catch (Exception ex) {
                ErrorReporter.reportError(ex, "RouteProcessor|ConcurrentModificationException");
            }
            return stats;
        }

        public void setLuggage(boolean luggage) {
            // Sets the flag, appends a timestamped entry to the JSON history (starting a list when
            // none exists) and saves the track.
            track.hasLuggage = luggage;
            List<LuggageHistory> list = gson.fromJson(track.luggageHistory, new TypeToken<List<LuggageHistory>>() {
            }.getType());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(new LuggageHistory(new Timestamp(QuanetroBridge.getElapsedTime()).toString(), luggage));
            track.luggageHistory = gson.toJson(list);
            saveTrack(self.tracker.getTrack());
        }

        /**
         * True when the latest smoothed point lies over 250 m from the waiting anchor: 260 m gives
         * true, 240 m false. Needs a non-empty history and an anchor with a non-zero uid.
         */
        public boolean isMovingAfterWaiting() {
            if ((history.size() > 0) && (lastLocation != null) && (lastLocation.getUid() != 0)) {
                double distance = GeoUtil.distanceBetween(lastLocation, history.getSmoothed().getLast());
                Log.d("isMovingStartAfterWtg", distance + "; " + movingThreshold + "; " + (distance > movingThreshold) + "");
                return (distance > movingThreshold);
            }
            return false;
        }


        /**
         * startTime is kept when replay already set it, so a restored order keeps its original
         * start.
         */
        public boolean startTracking() {
            track.quanetroIsWorking = isQuanetroWorking();
            if (startTime == 0) {
                startTime = QuanetroBridge.getElapsedTime();
            }
            tracking = true;
            started = true;
            return true;
        }

        /**
         * Also empties the polygon list held in PassengerUtils, shared with updateRoute's debug
         * data.
         */
        public void reset() {
            debugRoute = "";
            this.startTime = 0;
            this.lastFixTime = 0;
            this.lastLocation = null;
            this.lastEventName = null;
            this.locationCache.clear();
            this.currentLocation = emptyLocation;
            this.segments.clear();
            this.currentSegment = null;
            this.track.reset();
            this.history.clear();
            PassengerUtils.Companion.setPolygons(new ArrayList<>());
            this.state = 0;
            this.hasMoved = false;
            this.tracking = false;
            this.started = false;
        }

        /**
         * Positions fill the cache first; the first one in list order with accuracy 25 or better
         * sets the start point, and the EstimatedLocation sequence is raised past stored uids: max
         * uid 40 with sequence 35 sets it to 41. Events are then replayed, and the anchor is
         * cloned from the current location, which replay leaves as the placeholder. The current
         * location becomes the last history point.
         */
        public void restoreFrom(List<EventData> events, List<PositionData> positions, TrackData track) {
            this.reset();

            for (PositionData ld : positions) {
                EstimatedLocation loc = ld.getOriginal();
                long uid = loc.getUid();
                locationCache.put(uid, loc);
                if ((this.track.startLat == 0) && (this.track.startLng == 0) && (ld.getAccuracy() <= 25)) {
                    this.track.startLat = ld.getLatitude();
                    this.track.startLng = ld.getLongitude();
                }
                if (loc.getUid() > EstimatedLocation.getSeq()) {
                    EstimatedLocation.setSeq(loc.getUid() + 1);
                }
            }
            lastFixTime = QuanetroBridge.getElapsedTime();
            currentSegment = null;
            segments.clear();


            for (EventData ed : events) {
                replayEvent(ed);
                lastEventName = ed.name;
            }
            lastLocation = currentLocation.clone();

            for (StateSegment segment : segments) {
                segment.sortEvents();
            }

            setCurrentLocation(history.getLast());

            // Restored distance, luggage and order-type data are copied; tracking stays false
            // until startTracking.
            if (track != null) {
                this.track.restoredDistance = track.restoredDistance;
                this.track.hasLuggage = track.hasLuggage;
                this.track.luggageHistory = track.luggageHistory;
                this.track.orderTypeHistory = track.orderTypeHistory;
                // The stored sumDistancePay goes to calculator and is not copied into this.track.
                calculator.setAccumulatedDistance(track.sumDistancePay);
            }
            started = true;
        }

        /**
         * Zeroed by onLocation when moving resumes after waiting.
         */
        public void clearRestoredDistance() {
            this.track.restoredDistance = 0;
        }

        public void setCurrentLocation(EstimatedLocation loc) {
            // A null location falls back to the placeholder, so currentLocation is never null.
            this.currentLocation = (loc != null) ? loc : emptyLocation;
        }

        public int getState() {
            return this.state;
        }

        public boolean hasLuggage() {
            return track.hasLuggage;
        }

        public String getLastEventName() {
            return lastEventName;
        }

        public TrackData getTrack() {
            return track;
        }

        public boolean hasMoved() {
            return hasMoved;
        }

        public boolean isTracking() {
            return tracking;
        }

        public boolean isStarted() {
            return started;
        }
    }

}
