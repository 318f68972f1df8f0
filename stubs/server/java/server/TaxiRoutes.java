// Part of the stand-in of the app's server (see StandInServer): the driver's ride and the taximeter.
// It stands in for the real server's taximeter tariffs, the driver's position log and the order
// state the taximeter reports. Formats follow the app's callers: ApiClient.sendQuanetroTariff
// (QuanetroSecondaryFragment), OrderSyncManager (position batches, order state, tariff switch),
// QuanetroCalculator (paid waiting), LocationTrackingService (single positions), ApiClient
// sendIdWithFlag / sendFeedTransferOrder / sendCallCheck (DriverInfoFragment: done, transfer).
//   POST /App/QuanetroTariff (latitude, longitude)           -> ResponseModel, value = Tariff JSON, text = markup
//   POST /GPS/SPDPbatch (coords[], phoneNow, amount, mode)     -> "OK" once stored
//       POST /App/QuanetroState (id, start, inform, priceFull, distance, ...) -> 200
//       POST /App/PaidWaitingStart (taxiorderid)             -> ResponseModel
//       POST /App/SwitchRateFrom (orderId, orderTypeId, latitude, longitude)
//       POST /App/SwitchRateWithWheels (orderId, autotypeid, autoclassid, ordertypeid, latitude, longitude)
//   POST /GPS/SPDPLight (latitude, longitude, speed, time, provider, accuracy) -> ResponseModel
//   POST /App/FeedDoneOrder (id, ci), /App/FeedTransferOrder (id)
//       POST /App/TextOfComplaintList  the reasons (RecordModel list); POST /App/ComplaintOrder (id,
//           reason, message)  the driver's complaint; POST /App/FeedDeleteOrder (id, uncall,
//           check_free_min)  the driver cancels the order (after a complaint: with its reason)
//       POST /App/ScoreOrder (id, score 1|-1, desc, recs[i], good)  the driver rates the passenger
//           of the taken order (the passenger's own ScoreOrder is PassengerRoutes')
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TaxiRoutes {

    /** A city's taximeter tariff reaches this far from its centre. */
    static final double TARIFF_RADIUS_KM = 60;

    private static final Map<StandInServer, TaxiRoutes> BY_SERVER = new ConcurrentHashMap<>();

    /** Positions the driver's phone sent, per account: {lat, lng, accuracy, time}. */
    private final Map<Integer, List<double[]>> positions = new LinkedHashMap<>();
    /** The last taximeter state posted for an order id (the app's QuanetroState fields). */
    private final Map<Integer, Map<String, String>> meterStates = new LinkedHashMap<>();
    /** Amount and mode of the last position batch, per account. */
    private final Map<Integer, String> lastAmounts = new LinkedHashMap<>();
    /** Orders whose free waiting ran out. */
    private final List<Integer> paidWaiting = new ArrayList<>();
    /** The driver's score of the passenger, by order id. */
    private final Map<Integer, Integer> passengerScores = new LinkedHashMap<>();
    /** The reason of the driver's last complaint about an order, by order id. */
    private final Map<Integer, String> complaints = new LinkedHashMap<>();
    /** The reasons a driver may complain of an order: key, text, whether a message is asked for. */
    private static final String[][] REASONS = {
            {"wrong_address", "There is no such address", "false"},
            {"no_passenger", "The passenger is not at the address", "false"},
            {"other", "Other", "true"}};

    private TaxiRoutes() {
    }

    static void register(StandInServer s) {
        TaxiRoutes t = new TaxiRoutes();
        BY_SERVER.put(s, t);
        s.route("/App/QuanetroTariff", true, t::quanetroTariff);
        s.route("/App/SwitchRateFrom", true, t::switchRate);
        s.route("/App/SwitchRateWithWheels", true, t::switchRate);
        s.route("/GPS/SPDPbatch", true, t::positionBatch);
        s.route("/GPS/SPDPLight", true, t::position);
        s.route("/App/QuanetroState", true, t::meterState);
        s.route("/App/PaidWaitingStart", true, t::paidWaitingStart);
        s.route("/App/FeedDoneOrder", true, t::done);
        s.route("/App/FeedTransferOrder", true, t::transfer);
        s.route("/App/TextOfComplaintList", true, t::complaintTexts);
        s.route("/App/ComplaintOrder", true, t::complaint);
        s.route("/App/FeedDeleteOrder", true, t::delete);
        s.route("/App/ScoreOrder", true, t::scorePassenger);
    }

    // ---- tariffs ----

    static State.City cityAt(State state, double lat, double lng) {
        State.City best = null;
        double bestKm = TARIFF_RADIUS_KM;
        for (State.City c : state.cities) {
            double km = State.distanceKm(lat, lng, c.lat, c.lng);
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    private static Map<String, Object> stair(double min, double max, double price) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("min_value", min);
        m.put("max_value", max);
        m.put("price", price);
        return m;
    }

    /**
     * The city's tariff as the app's Tariff model (its Gson field names). Order type 2 (out of
     * town) has dearer kilometres and no minute price; cities after the first two are cheaper.
     */
    static Map<String, Object> tariff(State.City city, int orderType) {
        double base = city.id <= 2 ? 1.0 : 0.8;
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("localityid", city.id);
        t.put("ordertypeid", orderType);
        t.put("autotypeid", 1);
        t.put("min_rate", Math.round(400 * base) * 1.0);
        t.put("luggage_rate", 150.0);
        t.put("free_waiting_sec", 180);
        t.put("overprice", 0.0);
        t.put("markup_correct", 0);
        t.put("isVisiblePaidWaiting", true);
        // past this many metres from the pickup, starting the ride asks the driver to confirm
        t.put("confirm_trashhold", 300);
        t.put("details", city.name + (orderType == 2 ? ", out of town" : ", in town"));
        List<Object> km = new ArrayList<>();
        if (orderType == 2) {
            km.add(stair(0, 1000, Math.round(120 * base)));
        } else {
            km.add(stair(0, 5, Math.round(100 * base)));
            km.add(stair(5, 1000, Math.round(80 * base)));
        }
        t.put("rate_km_stairs", km);
        List<Object> minutes = new ArrayList<>();
        if (orderType != 2) {
            minutes.add(stair(0, 1000, Math.round(10 * base)));
        }
        t.put("rate_minute_work_stairs", minutes);
        List<Object> wait = new ArrayList<>();
        wait.add(stair(0, 1000, Math.round(20 * base)));
        t.put("rate_minute_wait", wait);
        return t;
    }

    private static MiniHttp.Response tariffAnswer(StandInServer.Exchange x, int orderType) {
        Double lat = x.doubleParam("latitude");
        Double lng = x.doubleParam("longitude");
        State.City city = lat == null || lng == null ? null : cityAt(x.state, lat, lng);
        if (city == null) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no taximeter tariff where you are."));
        }
        Map<String, Object> r = StandInServer.result("SUCCESS", "0");
        r.put("value", StandInServer.GSON.toJson(tariff(city, orderType)));
        return StandInServer.json(r);
    }

    private MiniHttp.Response quanetroTariff(StandInServer.Exchange x) {
        return tariffAnswer(x, 1);
    }

    /** The order's tariff switched to another order type (SwitchRateWithWheels names it ordertypeid). */
    private MiniHttp.Response switchRate(StandInServer.Exchange x) {
        Integer type = x.intParam("ordertypeid");
        if (type == null) {
            type = x.intParam("orderTypeId");
        }
        Integer orderId = x.intParam("orderId");
        Orders.Order o = orderId == null ? null : x.state.orders.get(orderId);
        if (o != null && type != null) {
            o.orderType = type;
        }
        return tariffAnswer(x, type == null ? 1 : type);
    }

    // ---- positions and the taximeter's state ----

    /** coords: "orderId|lat|lng|0.0|accuracy|0.0|speed|bearing|time|provider" (OrderSyncManager.addCoord). */
    private MiniHttp.Response positionBatch(StandInServer.Exchange x) {
        List<String> coords = new ArrayList<>();
        for (String pair : x.request.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).startsWith("coords")) {
                coords.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (coords.isEmpty()) {
            return MiniHttp.Response.of(400, "text/plain; charset=utf-8", "no coords");
        }
        List<double[]> mine = positions.computeIfAbsent(x.account.id, k -> new ArrayList<>());
        for (String c : coords) {
            String[] f = c.split("\\|");
            if (f.length < 10) {
                return MiniHttp.Response.of(400, "text/plain; charset=utf-8", "bad coord " + c);
            }
            double lat = Double.parseDouble(f[1]);
            double lng = Double.parseDouble(f[2]);
            mine.add(new double[]{lat, lng, Double.parseDouble(f[4]), Double.parseDouble(f[8])});
            Orders.Order o = x.state.orders.get((int) Double.parseDouble(f[0]));
            if (o != null && o.driverId != null && o.driverId == x.account.id) {
                o.track.add(new double[]{lat, lng});
            }
        }
        if (x.param("amount") != null) {
            lastAmounts.put(x.account.id, x.param("amount") + " " + x.param("mode"));
        }
        return MiniHttp.Response.of(200, "text/plain; charset=utf-8", "OK");
    }

    private MiniHttp.Response position(StandInServer.Exchange x) {
        Double lat = x.doubleParam("latitude");
        Double lng = x.doubleParam("longitude");
        if (lat == null || lng == null) {
            return StandInServer.json(StandInServer.result("ERROR", "No position."));
        }
        Double acc = x.doubleParam("accuracy");
        Double time = x.doubleParam("time");
        positions.computeIfAbsent(x.account.id, k -> new ArrayList<>())
                .add(new double[]{lat, lng, acc == null ? 0 : acc, time == null ? System.currentTimeMillis() : time});
        return StandInServer.json(StandInServer.result("SUCCESS", ""));
    }

    /** The taximeter's state: while running only id/start/inform, once stopped the fare breakdown. */
    private MiniHttp.Response meterState(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        if (id == null) {
            return MiniHttp.Response.of(400, "text/plain; charset=utf-8", "no id");
        }
        meterStates.put(id, new LinkedHashMap<>(x.request.params));
        Orders.Order o = x.state.orders.get(id);
        if (o != null && "false".equals(x.param("start")) && x.doubleParam("priceFull") != null) {
            o.priceFull = x.doubleParam("priceFull");
            Double km = x.doubleParam("distance");
            o.distanceKm = km == null ? 0 : km;
        }
        return StandInServer.empty();
    }

    private MiniHttp.Response paidWaitingStart(StandInServer.Exchange x) {
        Integer id = x.intParam("taxiorderid");
        if (id == null) {
            return StandInServer.json(StandInServer.result("ERROR", "No order."));
        }
        paidWaiting.add(id);
        return StandInServer.json(StandInServer.result("SUCCESS", "Paid waiting started."));
    }

    // ---- the accepted order ----

    private static Orders.Order driversOrder(StandInServer.Exchange x, Integer id) {
        Orders.Order o = id == null ? null : x.state.orders.get(id);
        return o != null && o.driverId != null && o.driverId == x.account.id ? o : null;
    }

    /** The driver finishes the ride: the order is done with the taximeter's last fare. */
    private MiniHttp.Response done(StandInServer.Exchange x) {
        Orders.Order o = driversOrder(x, x.intParam("id"));
        if (o == null) {
            return StandInServer.json(StandInServer.result("ERROR", "This order is not yours."));
        }
        if (!Orders.TAKEN.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "The order is already closed."));
        }
        Orders.finish(o, o.priceFull > 0 ? o.priceFull : null);
        return StandInServer.json(StandInServer.result("SUCCESS", "The order is done."));
    }

    /** The driver gives the order back to the feed for another driver. */
    private MiniHttp.Response transfer(StandInServer.Exchange x) {
        Orders.Order o = driversOrder(x, x.intParam("id"));
        if (o == null || !Orders.TAKEN.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "This order cannot be transferred."));
        }
        o.status = Orders.OPEN;
        o.driverId = null;
        o.takenAt = null;
        return StandInServer.json(StandInServer.result("SUCCESS", "The order is passed to other drivers."));
    }

    private MiniHttp.Response complaintTexts(StandInServer.Exchange x) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < REASONS.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RecordID", i + 1);
            m.put("RecordKey", REASONS[i][0]);
            m.put("RecordName", REASONS[i][1]);
            m.put("with_message", Boolean.valueOf(REASONS[i][2]));
            list.add(m);
        }
        return StandInServer.json(list);
    }

    /** The driver complains of the taken order (a reason, a message where the reason asks for one). */
    private MiniHttp.Response complaint(StandInServer.Exchange x) {
        Orders.Order o = driversOrder(x, x.intParam("id"));
        if (o == null || !Orders.TAKEN.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "This order is not yours."));
        }
        for (String[] r : REASONS) {
            if (r[0].equals(x.param("reason"))) {
                String message = x.param("message");
                if (Boolean.parseBoolean(r[2]) && (message == null || message.isBlank())) {
                    return StandInServer.json(StandInServer.result("ERROR", "Describe the problem."));
                }
                complaints.put(o.id, Boolean.parseBoolean(r[2]) ? message.trim() : r[1]);
                return StandInServer.json(StandInServer.result("SUCCESS", "Your complaint is sent."));
            }
        }
        return StandInServer.json(StandInServer.result("ERROR", "Choose a reason."));
    }

    /** The driver cancels the taken order: the passenger declined (uncall 0), does not answer (1), or the complaint's reason (2). */
    private MiniHttp.Response delete(StandInServer.Exchange x) {
        Orders.Order o = driversOrder(x, x.intParam("id"));
        if (o == null) {
            return null;
        }
        if (!Orders.TAKEN.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR_NO_ORDER", "The order is already closed."));
        }
        Integer uncall = x.intParam("uncall");
        String reason = uncall != null && uncall == 0 ? "The passenger declined the ride"
                : uncall != null && uncall == 1 ? "The passenger did not answer the driver" : complaints.get(o.id);
        o.status = Orders.CANCELLED;
        o.cancelReason = reason == null ? "Cancelled by the driver" : reason;
        o.cancelToldDriver = true;
        return StandInServer.json(StandInServer.result("SUCCESS", "The order is cancelled."));
    }

    private MiniHttp.Response scorePassenger(StandInServer.Exchange x) {
        Orders.Order o = driversOrder(x, x.intParam("id"));
        Integer score = x.intParam("score");
        if (o == null || score == null || (score != 1 && score != -1)) {
            return null;
        }
        passengerScores.put(o.id, score);
        return StandInServer.json(StandInServer.result("SUCCESS", score > 0 ? "Thank you, the passenger gets your like." : "Thank you, we will look into it."));
    }

    // ---- the stand-in's own API for tests ----

    private static TaxiRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    /** The positions the driver's phone sent, as {lat, lng, accuracy, time}. */
    public static List<double[]> positions(StandInServer s, int accountId) {
        synchronized (s.state) {
            return new ArrayList<>(of(s).positions.getOrDefault(accountId, new ArrayList<>()));
        }
    }

    /** The last taximeter state the app posted for the order id, or null. */
    public static Map<String, String> meterState(StandInServer s, int orderId) {
        synchronized (s.state) {
            Map<String, String> m = of(s).meterStates.get(orderId);
            return m == null ? null : new LinkedHashMap<>(m);
        }
    }

    /** "amount mode" of the driver's last position batch, or null. */
    public static String lastAmount(StandInServer s, int accountId) {
        synchronized (s.state) {
            return of(s).lastAmounts.get(accountId);
        }
    }

    /** The driver's score of the order's passenger, or null. */
    public static Integer passengerScore(StandInServer s, int orderId) {
        synchronized (s.state) {
            return of(s).passengerScores.get(orderId);
        }
    }

    public static boolean paidWaitingStarted(StandInServer s, int orderId) {
        synchronized (s.state) {
            return of(s).paidWaiting.contains(orderId);
        }
    }
}
