// Part of the stand-in of the app's server (see StandInServer): the driver's order feed and the
// taking of orders. It stands in for the real server's feed, order-taking, auction, order
// distribution, route and intercity-commission endpoints, over the orders that passengers create
// (State.orders, Orders). Formats follow the app's callers: DriverFeedService, FeedOrdersProblem,
// DriverInfoOrderFirstActivity, ApiHelper and MapRouteToClientActivity (loopj form POSTs),
// api.ApiService (Retrofit), and the models they parse (WrapFeedModel, FeedModel, FeedOrderModel,
// FeedCheckUpRecord, ResponseModel, OrderDistribute, AuctionResponseModel, OSRM and GraphHopper
// route models). The SignalR hub is SignalRHub.
//   POST /App/FeedUpdate (ids, rts, lat, lng, sa)  segments c=0 new orders, c=1 gone ids,
//           c=3 an order distributed to this driver; to a driver allowed between cities c=4 the new
//           minibus requests from the driver's city (IntercityRoutes.feedUpdates), c=5 gone ones of rts
//       POST /App/FeedCheckUp (id, html)  record os=8 when the passenger cancelled the driver's order,
//           os=10 once for the newly taken order the app holds (it reloads it)
//       POST /App/FeedStatusFee (ids[])  SUCCESS when the passenger chose the driver's bid, ERROR
//           (value = id) when the order went to someone else or was cancelled
//       POST /App/FeedOrders  the driver's taken orders (FeedOrders?history=true is BalanceRoutes')
//   POST /App/FeedAcceptOrder (id, fee, accept_shift, latitude, longitude, z,
//           taxiorder_distribute_id, from)  take an order (a second one only from=quanetro, the
//           next order offered during a ride), or bid on an auction order
//       POST /App/FeedCancelFee (id)  withdraw a bid;  GET /App/Auction?taxiorderid=  the bid to start from
//       GET  /App/ActualizationTime?taxiorderid=;  POST /App/OfferDriverAgree?accept=
//   POST /App/OrderDistributeAction (id, action delivery|cancel|timeout)
//   POST /Rates/FindRoute (rid "lon,lat;lon,lat")  OSRM route;  GET /api/1/route?point=&point=
//           the GraphHopper route API (the app's graphhopper.com host follows valtavan.server);
//       POST /App/WrongCoord (id)
//   POST /App/IntercityComissionDebt, /App/IntercityComissionPay (id)
// The public methods at the end are the stand-in's own API for tests: the server distributing an
// order to one driver, an intercity debt, and what a test reads back (status, offer, balance).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FeedRoutes {

    /** The commission the driver pays of a taken order, in percent. */
    static final double COMMISSION_PERCENT = 10.0;
    /** An auction bid may be from the passenger's price up to this many times it. */
    static final double MAX_BID_FACTOR = 3.0;

    private static final Map<StandInServer, FeedRoutes> BY_SERVER = new ConcurrentHashMap<>();

    private final StandInServer server;
    /** The intercity commission each driver still owes, by account id. */
    private final Map<Integer, Double> debts = new LinkedHashMap<>();
    private final Set<Integer> offerAccepted = new LinkedHashSet<>();
    /** How often each driver has asked for their taken orders. */
    private final Map<Integer, Integer> ordersAsked = new ConcurrentHashMap<>();
    /** The time each taken order was taken when its driver's app was last told to reload it (os=10). */
    private final Map<Integer, Long> updateTold = new ConcurrentHashMap<>();
    private int nextAuctionId = 1;
    private int nextDistributeId = 1;

    private FeedRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        FeedRoutes f = new FeedRoutes(s);
        BY_SERVER.put(s, f);
        s.route("/App/FeedUpdate", true, f::feedUpdate);
        s.route("/App/FeedCheckUp", true, f::checkUp);
        s.route("/App/FeedStatusFee", true, f::statusFee);
        s.route("/App/FeedOrders", true, f::feedOrders);
        s.route("/App/FeedAcceptOrder", true, f::accept);
        s.route("/App/FeedCancelFee", true, f::cancelFee);
        s.route("/App/Auction", true, f::auction);
        s.route("/App/ActualizationTime", true, f::actualizationTime);
        s.route("/App/OfferDriverAgree", true, f::offerAgree);
        s.route("/App/OrderDistributeAction", true, f::distributeAction);
        s.route("/Rates/FindRoute", true, f::osrmRoute);
        s.route("/api/1/route", false, f::graphHopperRoute);
        s.route("/App/WrongCoord", true, f::wrongCoord);
        s.route("/App/IntercityComissionDebt", true, f::debt);
        s.route("/App/IntercityComissionPay", true, f::payDebt);
        SignalRHub.register(s);
    }

    // ---- the feed ----

    /** Whether the distributed offer of this order still stands (it lapses at offerUntil). */
    private static boolean offered(Orders.Order o) {
        if (o.offeredTo != null && System.currentTimeMillis() > o.offerUntil) {
            o.offeredTo = null;
        }
        return o.offeredTo != null;
    }

    /** The open orders this driver's feed shows, as the app's FeedModel: not their own, not offered to one driver. */
    static List<Map<String, Object>> openOrders(State state, State.Account driver) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Orders.Order o : state.orders.values()) {
            if (Orders.OPEN.equals(o.status) && o.passengerId != driver.id && !offered(o)) {
                list.add(feedModel(state, o, driver));
            }
        }
        return list;
    }

    private static String date(long ms) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).format(new Date(ms));
    }

    private static String points(Orders.Order o) {
        return StandInServer.GSON.toJson(Orders.endpoints(o));
    }

    private static Double commission(Orders.Order o) {
        return o.preferFee == null ? null : Math.round(o.preferFee * COMMISSION_PERCENT) / 100.0;
    }

    /** The app's FeedModel of an order (a row of the driver's feed), with this driver's distance to it. */
    static Map<String, Object> feedModel(State state, Orders.Order o, State.Account driver) {
        Orders.Point from = o.points.isEmpty() ? null : o.points.get(0);
        Orders.Point to = o.points.size() > 1 ? o.points.get(o.points.size() - 1) : null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taxiorderid", o.id);
        m.put("lat", from == null ? null : from.lat);
        m.put("lng", from == null ? null : from.lng);
        m.put("to_lat", to == null ? 0.0 : to.lat);
        m.put("to_lng", to == null ? 0.0 : to.lng);
        m.put("lle", from != null);
        m.put("wp_str", points(o));
        m.put("ordertypeid", o.orderType);
        m.put("autotypeid", o.autoType);
        m.put("autoclassid", o.autoClass);
        m.put("isauction", o.auction);
        m.put("isonline", true);
        m.put("preferfee", o.preferFee);
        m.put("markup", o.markup);
        m.put("details", o.details);
        m.put("createdon", date(o.createdAt));
        m.put("meetingdatetime", o.meetingDateTime);
        m.put("regularclient", false);
        m.put("perhour", false);
        m.put("is_partner_disp", false);
        m.put("iscashless", !"cash".equals(o.paymentMethod));
        m.put("iscashless_qiwi", false);
        m.put("payment_method", o.paymentMethod);
        m.put("passengers", o.passengers);
        m.put("trf", o.trf);
        m.put("pref", new String[0]);
        m.put("commission", commission(o));
        m.put("t", 0);
        double[] at = driverPosition(driver);
        m.put("range", at == null || from == null ? null : Math.round(State.distanceKm(at[0], at[1], from.lat, from.lng) * 100) / 100.0);
        return m;
    }

    private static final Map<Integer, double[]> POSITIONS = new ConcurrentHashMap<>();

    private static double[] driverPosition(State.Account driver) {
        return POSITIONS.get(driver.id);
    }

    /** The app's FeedOrderModel of an order the driver has taken. */
    static Map<String, Object> feedOrderModel(State state, Orders.Order o) {
        State.Account passenger = state.account(o.passengerId);
        Orders.Point from = o.points.isEmpty() ? null : o.points.get(0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taxiorderid", o.id);
        m.put("lat", from == null ? null : from.lat);
        m.put("lng", from == null ? null : from.lng);
        m.put("hascoord", from != null);
        m.put("wp", points(o));
        m.put("ordertypeid", o.orderType);
        m.put("autotypeid", o.autoType);
        m.put("autoclassid", o.autoClass);
        m.put("isauction", o.auction);
        m.put("isonline", true);
        Orders.Bid bid = o.driverId == null ? null : o.bidOf(o.driverId);
        m.put("preferfee", bid != null ? bid.fee : o.preferFee);
        m.put("markup", o.markup);
        m.put("details", o.details);
        m.put("createdon", date(o.createdAt));
        // the card shows this one as today/tomorrow/a weekday (TextFormatter.formatDate)
        m.put("accepted_at", o.takenAt == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(o.takenAt)));
        m.put("meetingdatetime", o.meetingDateTime);
        m.put("clientname", passenger == null ? "" : passenger.name);
        m.put("phonecell", passenger == null ? null : "+" + passenger.phone);
        m.put("orderstatusid", Orders.TAKEN.equals(o.status) ? 2 : Orders.CANCELLED.equals(o.status) ? 8 : 1);
        m.put("orderstatus", o.status);
        m.put("regularclient", false);
        m.put("perhour", false);
        m.put("iscashless", !"cash".equals(o.paymentMethod));
        m.put("payment_method", o.paymentMethod);
        m.put("passengers", o.passengers);
        m.put("trf", o.trf);
        m.put("pref", new String[0]);
        m.put("commission", commission(o));
        // the taximeter tariff of the pickup's city, which the ride is metered by
        State.City city = from == null ? null : TaxiRoutes.cityAt(state, from.lat, from.lng);
        m.put("rate", city == null ? null : TaxiRoutes.tariff(city, o.orderType));
        return m;
    }

    private Map<String, Object> segment(int c, String v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("c", c);
        m.put("v", v);
        return m;
    }

    /** One feed poll: what is new since the ids the app holds, what of those is gone, and an offer. */
    private MiniHttp.Response feedUpdate(StandInServer.Exchange x) {
        State.Account driver = x.account;
        driver.driverOnline = true;
        Double lat = x.doubleParam("lat");
        Double lng = x.doubleParam("lng");
        if (lat != null && lng != null) {
            POSITIONS.put(driver.id, new double[]{lat, lng});
        }
        Set<Integer> held = new LinkedHashSet<>();
        String ids = x.param("ids");
        if (ids != null) {
            for (String id : ids.split(",")) {
                try {
                    held.add(Integer.valueOf(id.trim()));
                } catch (NumberFormatException ignored) {
                    // an empty list is sent as ""
                }
            }
        }
        List<Map<String, Object>> open = openOrders(x.state, driver);
        Set<Integer> openIds = new LinkedHashSet<>();
        List<Map<String, Object>> fresh = new ArrayList<>();
        for (Map<String, Object> o : open) {
            openIds.add((Integer) o.get("taxiorderid"));
            if (!held.contains((Integer) o.get("taxiorderid"))) {
                fresh.add(o);
            }
        }
        List<String> gone = new ArrayList<>();
        for (Integer id : held) {
            if (!openIds.contains(id)) {
                gone.add(String.valueOf(id));
            }
        }
        List<Map<String, Object>> segments = new ArrayList<>();
        if (!fresh.isEmpty()) {
            segments.add(segment(0, StandInServer.GSON.toJson(fresh)));
        }
        if (!gone.isEmpty()) {
            segments.add(segment(1, String.join(",", gone)));
        }
        for (Orders.Order o : x.state.orders.values()) {
            if (Orders.OPEN.equals(o.status) && offered(o) && o.offeredTo == driver.id) {
                segments.add(segment(3, StandInServer.GSON.toJson(distributed(o))));
            }
        }
        if (driver.betweenCityAllow) {
            List<String> heldUpdates = new ArrayList<>(List.of(x.param("rts") == null ? new String[0] : x.param("rts").split(",")));
            List<Map<String, Object>> freshUpdates = new ArrayList<>();
            State.City city = x.state.city(driver.localityId);
            for (Map<String, Object> u : IntercityRoutes.feedUpdates(x.state)) {
                if (city != null && city.name.equals(u.get("from_localityname")) && !heldUpdates.remove(String.valueOf(u.get("id")))) {
                    freshUpdates.add(u);
                }
            }
            if (!freshUpdates.isEmpty()) {
                segments.add(segment(4, StandInServer.GSON.toJson(freshUpdates)));
            }
            if (!heldUpdates.isEmpty()) {
                segments.add(segment(5, String.join(",", heldUpdates)));
            }
        }
        return StandInServer.json(segments);
    }

    /** The app's OrderDistribute of an order offered to one driver. */
    private static Map<String, Object> distributed(Orders.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.distributeId);
        m.put("taxiorderid", o.id);
        m.put("timeout_length", (int) Math.max(1, (o.offerUntil - System.currentTimeMillis() + 999) / 1000));
        m.put("sound", "default");
        m.put("message", "An order for you");
        StringBuilder details = new StringBuilder();
        for (int i = 0; i < o.points.size(); i++) {
            details.append(i == 0 ? "<b>From:</b> " : "<br><b>To:</b> ").append(o.points.get(i).str);
        }
        if (o.preferFee != null) {
            details.append("<br><b>Price:</b> ").append(Math.round(o.preferFee));
        }
        m.put("details", details.toString());
        return m;
    }

    /**
     * Records the app polls for: os=8 once for each of the driver's orders the passenger cancelled;
     * os=10 once for the taken order the app names (id) since it was taken: the app reloads it.
     */
    private MiniHttp.Response checkUp(StandInServer.Exchange x) {
        List<Map<String, Object>> records = new ArrayList<>();
        Orders.Order held = x.state.orders.get(x.intParam("id") == null ? -1 : x.intParam("id"));
        if (held != null && Orders.TAKEN.equals(held.status) && held.driverId != null && held.driverId == x.account.id
                && !held.takenAt.equals(updateTold.put(held.id, held.takenAt))) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", held.id);
            r.put("os", 10);
            r.put("s", "");
            records.add(r);
        }
        for (Orders.Order o : x.state.orders.values()) {
            if (Orders.CANCELLED.equals(o.status) && o.driverId != null && o.driverId == x.account.id && !o.cancelToldDriver) {
                o.cancelToldDriver = true;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", o.id);
                r.put("os", 8);
                r.put("s", "");
                records.add(r);
            }
        }
        return StandInServer.json(records);
    }

    /** The state of the orders the driver bid on: chosen (SUCCESS) or lost (ERROR, value = id); still open ones are left out. */
    private MiniHttp.Response statusFee(StandInServer.Exchange x) {
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map.Entry<String, String> p : x.request.params.entrySet()) {
            if (!p.getKey().startsWith("ids")) {
                continue;
            }
            Integer id;
            try {
                id = Integer.valueOf(p.getValue().trim());
            } catch (NumberFormatException e) {
                continue;
            }
            Orders.Order o = x.state.orders.get(id);
            if (o != null && Orders.OPEN.equals(o.status) && o.bidOf(x.account.id) != null) {
                continue;
            }
            Map<String, Object> r;
            if (o != null && Orders.TAKEN.equals(o.status) && o.driverId != null && o.driverId == x.account.id) {
                r = StandInServer.result("SUCCESS", "The passenger chose your offer.");
            } else {
                r = StandInServer.result("ERROR", o == null || Orders.CANCELLED.equals(o.status)
                        ? "The passenger cancelled the order." : "The passenger chose another offer.");
            }
            r.put("value", String.valueOf(id));
            answers.add(r);
        }
        return StandInServer.json(answers);
    }

    /** The orders the driver has taken and not finished (not the history). */
    private MiniHttp.Response feedOrders(StandInServer.Exchange x) {
        if ("true".equals(x.param("history"))) {
            return null;
        }
        ordersAsked.merge(x.account.id, 1, Integer::sum);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Orders.Order o : x.state.orders.values()) {
            if (Orders.TAKEN.equals(o.status) && o.driverId != null && o.driverId == x.account.id) {
                list.add(feedOrderModel(x.state, o));
            }
        }
        return StandInServer.json(list);
    }

    private static Orders.Order takenBy(State state, int driverId) {
        for (Orders.Order o : state.orders.values()) {
            if (Orders.TAKEN.equals(o.status) && o.driverId != null && o.driverId == driverId) {
                return o;
            }
        }
        return null;
    }

    /** Takes an order for the driver, or, for an auction order, records the driver's bid on it. */
    private MiniHttp.Response accept(StandInServer.Exchange x) {
        State.Account driver = x.account;
        Orders.Order o = x.state.orders.get(x.intParam("id"));
        Double lat = x.doubleParam("latitude");
        Double lng = x.doubleParam("longitude");
        if (lat != null && lng != null) {
            POSITIONS.put(driver.id, new double[]{lat, lng});
        }
        Double debt = debts.get(driver.id);
        if (debt != null && debt > 0) {
            return StandInServer.json(StandInServer.result("ERROR_HASUNPAIDINTERCITY",
                    "You have an unpaid intercity commission of " + Math.round(debt) + ". Pay it to take orders again."));
        }
        if (o == null || Orders.CANCELLED.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "The passenger has cancelled this order."));
        }
        if (!Orders.OPEN.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "This order has already been taken by another driver."));
        }
        // a driver holds one order, but may take the next one offered during the ride (from=quanetro)
        Orders.Order mine = takenBy(x.state, driver.id);
        if (mine != null && !"quanetro".equals(x.param("from"))) {
            return StandInServer.json(StandInServer.result("ERROR_HASORDER", "You already have order " + mine.id + ". Finish it first."));
        }
        Integer distributeId = x.intParam("taxiorder_distribute_id");
        if (offered(o) && (o.offeredTo != driver.id || distributeId == null || distributeId != o.distributeId)) {
            return StandInServer.json(StandInServer.result("ERROR", "This order is offered to another driver right now."));
        }
        if (distributeId != null && o.offeredTo == null) {
            return StandInServer.json(StandInServer.result("ERROR", "The time to take this order is over."));
        }
        if (o.auction && distributeId == null) {
            Double fee = x.doubleParam("fee");
            double min = o.preferFee == null ? 0 : o.preferFee;
            double max = Math.max(min, 1) * MAX_BID_FACTOR;
            if (fee == null || fee < min || fee > max) {
                return StandInServer.json(StandInServer.result("ERROR", "Offer a price from " + Math.round(min) + " to " + Math.round(max) + "."));
            }
            Orders.Bid bid = o.bidOf(driver.id);
            if (bid == null) {
                bid = new Orders.Bid(nextAuctionId++, driver.id, fee);
                o.bids.add(bid);
            } else {
                bid.fee = fee;
            }
            Map<String, Object> r = StandInServer.result("SUCCESS", "Your offer of " + Math.round(fee) + " was sent to the passenger.");
            r.put("fee", fee);
            r.put("value", String.valueOf(bid.auctionId));
            return StandInServer.json(r);
        }
        o.status = Orders.TAKEN;
        o.driverId = driver.id;
        o.takenAt = System.currentTimeMillis();
        o.offeredTo = null;
        Map<String, Object> r = StandInServer.result("SUCCESS", "Order " + o.id + " is yours. Drive to the passenger.");
        r.put("value", StandInServer.GSON.toJson(feedOrderModel(x.state, o)));
        return StandInServer.json(r);
    }

    /** Withdraws the driver's bid on an auction order. */
    private MiniHttp.Response cancelFee(StandInServer.Exchange x) {
        Orders.Order o = x.state.orders.get(x.intParam("id"));
        Orders.Bid bid = o == null ? null : o.bidOf(x.account.id);
        if (bid == null) {
            return StandInServer.json(StandInServer.result("ERROR", "You have no offer on this order."));
        }
        o.bids.remove(bid);
        return StandInServer.json(StandInServer.result("SUCCESS", "Your offer was withdrawn."));
    }

    /** The app's AuctionResponseModel: the price a bid starts from (the driver's own bid, else the passenger's). */
    private MiniHttp.Response auction(StandInServer.Exchange x) {
        Orders.Order o = x.state.orders.get(x.intParam("taxiorderid"));
        if (o == null || !o.auction) {
            return StandInServer.json(404, StandInServer.result("ERROR", "No auction for this order."));
        }
        Orders.Bid bid = o.bidOf(x.account.id);
        double min = o.preferFee == null ? 0 : o.preferFee;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fee", (int) Math.round(bid != null ? bid.fee : min));
        m.put("details", "Offers: " + o.bids.size() + ". From " + Math.round(min) + " to " + Math.round(Math.max(min, 1) * MAX_BID_FACTOR) + ".");
        return StandInServer.json(m);
    }

    /** When the order was last confirmed by the passenger: its creation, or its last bid. */
    private MiniHttp.Response actualizationTime(StandInServer.Exchange x) {
        Orders.Order o = x.state.orders.get(x.intParam("taxiorderid"));
        if (o == null) {
            return StandInServer.json(404, StandInServer.result("ERROR", "No such order."));
        }
        long last = o.createdAt;
        for (Orders.Bid b : o.bids) {
            last = Math.max(last, b.at);
        }
        return MiniHttp.Response.of(200, "text/plain; charset=utf-8", date(last));
    }

    /** The driver's answer to the public offer; value "false": no photo check is due after it. */
    private MiniHttp.Response offerAgree(StandInServer.Exchange x) {
        if (!"true".equals(x.param("accept"))) {
            offerAccepted.remove(x.account.id);
            return StandInServer.json(StandInServer.result("ERROR", "Orders can be taken only after accepting the public offer."));
        }
        offerAccepted.add(x.account.id);
        Map<String, Object> r = StandInServer.result("SUCCESS", "");
        r.put("value", String.valueOf(false));
        return StandInServer.json(r);
    }

    /** The driver's device reports the distributed offer shown, let go, or timed out. */
    private MiniHttp.Response distributeAction(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        String action = x.param("action");
        for (Orders.Order o : x.state.orders.values()) {
            if (id != null && o.distributeId == id && o.offeredTo != null && o.offeredTo == x.account.id) {
                if ("cancel".equals(action) || "timeout".equals(action)) {
                    o.offeredTo = null;
                }
                System.out.println("[stand-in] distributed order " + o.id + ": " + action + " by account " + x.account.id);
                return StandInServer.json(StandInServer.result("SUCCESS", ""));
            }
        }
        return StandInServer.json(StandInServer.result("ERROR", "No such offer for you."));
    }

    // ---- routes ----

    /**
     * The stand-in draws no road map: its route goes along the latitude first, then along the
     * longitude, with a point about every 100 m. Each point is {lat, lng}.
     */
    static List<double[]> route(double fromLat, double fromLng, double toLat, double toLng) {
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{fromLat, fromLng});
        int a = (int) Math.max(1, Math.ceil(State.distanceKm(fromLat, fromLng, toLat, fromLng) * 10));
        for (int i = 1; i <= a; i++) {
            points.add(new double[]{fromLat + (toLat - fromLat) * i / a, fromLng});
        }
        int b = (int) Math.max(1, Math.ceil(State.distanceKm(toLat, fromLng, toLat, toLng) * 10));
        for (int i = 1; i <= b; i++) {
            points.add(new double[]{toLat, fromLng + (toLng - fromLng) * i / b});
        }
        return points;
    }

    private static double length(List<double[]> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += State.distanceKm(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return km * 1000;
    }

    /** OSRM's answer for rid = "lon,lat;lon,lat": one route, one leg, one step whose intersections are the points. */
    private MiniHttp.Response osrmRoute(StandInServer.Exchange x) {
        String rid = x.param("rid");
        double[][] ends = new double[2][];
        try {
            String[] pair = rid.split(";");
            for (int i = 0; i < 2; i++) {
                String[] ll = pair[i].split(",");
                ends[i] = new double[]{Double.parseDouble(ll[1]), Double.parseDouble(ll[0])};
            }
        } catch (RuntimeException e) {
            return StandInServer.json(400, Map.of("code", "InvalidQuery", "message", "rid must be lon,lat;lon,lat"));
        }
        List<double[]> points = route(ends[0][0], ends[0][1], ends[1][0], ends[1][1]);
        List<Map<String, Object>> intersections = new ArrayList<>();
        for (double[] p : points) {
            intersections.add(Map.of("location", new double[]{p[1], p[0]}));
        }
        double meters = length(points);
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("distance", meters);
        step.put("duration", meters / 8.3);
        step.put("mode", "driving");
        step.put("name", "");
        step.put("intersections", intersections);
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("distance", meters);
        leg.put("duration", meters / 8.3);
        leg.put("summary", "");
        leg.put("steps", List.of(step));
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("distance", meters);
        route.put("duration", meters / 8.3);
        route.put("weight_name", "routability");
        route.put("legs", List.of(leg));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "Ok");
        m.put("routes", List.of(route));
        return StandInServer.json(m);
    }

    /** GraphHopper's route API with points_encoded=false: the points as [lon, lat] pairs. */
    private MiniHttp.Response graphHopperRoute(StandInServer.Exchange x) {
        List<double[]> ends = new ArrayList<>();
        for (String part : x.request.query.split("&")) {
            if (part.startsWith("point=")) {
                String[] ll = java.net.URLDecoder.decode(part.substring(6), java.nio.charset.StandardCharsets.UTF_8).split(",");
                try {
                    ends.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
                } catch (RuntimeException e) {
                    break;
                }
            }
        }
        if (ends.size() != 2) {
            return StandInServer.json(400, Map.of("message", "Give two points: point=lat,lon&point=lat,lon"));
        }
        List<double[]> points = route(ends.get(0)[0], ends.get(0)[1], ends.get(1)[0], ends.get(1)[1]);
        List<double[]> coordinates = new ArrayList<>();
        for (double[] p : points) {
            coordinates.add(new double[]{p[1], p[0]});
        }
        double meters = length(points);
        Map<String, Object> path = new LinkedHashMap<>();
        path.put("distance", meters);
        path.put("time", (long) (meters / 8.3 * 1000));
        path.put("points_encoded", false);
        path.put("points", Map.of("type", "LineString", "coordinates", coordinates));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("paths", List.of(path));
        return StandInServer.json(m);
    }

    private MiniHttp.Response wrongCoord(StandInServer.Exchange x) {
        Orders.Order o = x.state.orders.get(x.intParam("id"));
        if (o == null) {
            return MiniHttp.Response.of(200, "text/plain; charset=utf-8", "No such order.");
        }
        System.out.println("[stand-in] wrong pickup point reported for order " + o.id);
        return MiniHttp.Response.of(200, "text/plain; charset=utf-8", "Thank you. The pickup point of order " + o.id + " will be checked.");
    }

    // ---- intercity commission ----

    private MiniHttp.Response debt(StandInServer.Exchange x) {
        Double debt = debts.get(x.account.id);
        if (debt == null || debt <= 0) {
            return StandInServer.json(StandInServer.result("ERROR", "You have no unpaid commission."));
        }
        Map<String, Object> r = StandInServer.result("SUCCESS", "<b>Your intercity trips left a commission unpaid.</b><br>Pay it from your balance ("
                + Math.round(x.account.balance) + ") to take orders again.");
        r.put("sum_amount", debt);
        r.put("value", String.valueOf(x.account.id));
        return StandInServer.json(r);
    }

    private MiniHttp.Response payDebt(StandInServer.Exchange x) {
        Double debt = debts.get(x.account.id);
        Integer id = x.intParam("id");
        if (debt == null || debt <= 0 || id == null || id != x.account.id) {
            return StandInServer.json(StandInServer.result("ERROR", "You have no unpaid commission."));
        }
        if (x.account.balance < debt) {
            return StandInServer.json(StandInServer.result("ERROR", "Your balance (" + Math.round(x.account.balance)
                    + ") is less than the commission (" + Math.round(debt) + "). Top it up first."));
        }
        x.account.balance -= debt;
        debts.remove(x.account.id);
        return StandInServer.json(StandInServer.result("SUCCESS", "The commission of " + Math.round(debt) + " is paid."));
    }

    // ---- the stand-in's own API for tests ----

    private static FeedRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    private static State.Account account(StandInServer s, String phone) {
        String key = State.phoneKey(phone);
        State.Account a = s.state.accountByPhone(key);
        return a != null ? a : s.state.createAccount(key);
    }

    /** Offers the order to this driver alone for the given seconds (an order the server distributes). */
    public static void offerTo(StandInServer s, int orderId, String driverPhone, int seconds) {
        synchronized (s.state) {
            Orders.Order o = s.state.orders.get(orderId);
            o.offeredTo = account(s, driverPhone).id;
            o.offerUntil = System.currentTimeMillis() + seconds * 1000L;
            o.distributeId = of(s).nextDistributeId++;
        }
    }

    /** The order's status (Orders.OPEN, TAKEN, ...) and, once taken, its driver's phone. */
    public static String status(StandInServer s, int orderId) {
        synchronized (s.state) {
            Orders.Order o = s.state.orders.get(orderId);
            State.Account d = o.driverId == null ? null : s.state.account(o.driverId);
            return o.status + (d == null ? "" : " by " + d.phone);
        }
    }

    /** Whether the order is offered to a driver right now. */
    public static boolean isOffered(StandInServer s, int orderId) {
        synchronized (s.state) {
            return offered(s.state.orders.get(orderId));
        }
    }

    /** The driver owes this intercity commission (and holds this balance). */
    public static void intercityDebt(StandInServer s, String driverPhone, double amount, double balance) {
        synchronized (s.state) {
            State.Account a = account(s, driverPhone);
            of(s).debts.put(a.id, amount);
            a.balance = balance;
        }
    }

    /** How often the driver's app has asked for the driver's taken orders (/App/FeedOrders). */
    public static int takenOrdersAsked(StandInServer s, String driverPhone) {
        synchronized (s.state) {
            return of(s).ordersAsked.getOrDefault(account(s, driverPhone).id, 0);
        }
    }

    /** Whether the driver's app holds a connection to the SignalR hub. */
    public static boolean hubConnected(StandInServer s, String driverPhone) {
        int id;
        synchronized (s.state) {
            id = account(s, driverPhone).id;
        }
        return SignalRHub.connected(s, id);
    }

    /** The driver's balance. */
    public static double balance(StandInServer s, String driverPhone) {
        synchronized (s.state) {
            return account(s, driverPhone).balance;
        }
    }
}
