// Part of the stand-in of the app's server (see StandInServer): the passenger's order endpoints,
// standing in for the real server's address search, fare estimate, orders, driver offers, the
// passenger feed, scores, payment, promo codes and trip history. Orders live in State.orders
// (Orders.Order), shared with the driver side: a driver's bid shows up here as an offer, the
// passenger's choice makes the order "taken" by that driver, the driver's done ends it.
// Formats follow the app's callers: app.device.ApiClient (form posts), api.ApiService (Retrofit),
// and the models they parse (PlaceDetailsModel, SearchAddressModel2, CalcRateModel, ResponseModel,
// PassengerUpdateFeedModel, RecordNameModel, NewDriverProfileModel, OrderHistory, Taksometr,
// ScoreItemsModel, PromoOpenModel, CheckRouteTaxiDetailsModel).
//   POST /App/SearchAddress2 (latitude, longitude, text, source)           ApiClient.sendGeoSearch
//   POST /App/PlaceDetails (latitude, longitude, path_guess ...)           ApiClient.sendLocationGuess
//   POST /App/CalcRate ([i].latitude, [i].longitude, autoTypeID, orderTypeId, autoClassId)
//       POST /App/CreateTaxiOrder, /App/DeleteOrder (id, osid, reason, warnForm), /App/RecoverOrder (id)
//       POST /App/ActualOrders, /App/TextOfDelReasonList (taxiorderid), /AppTaxiBus/DriverOrderEdit (id, del_reason, del_comment)
//       POST /App/AuctionAccept (id = auction id), /App/AuctionReject (id, reason)
//       GET  /App/PaymentMethods, POST /App/SetPaymentType (type), GET /App/DriverLocation (id),
//       GET  /App/NearDrivers, GET /Rates/RoutePoints (lat1, lng1, ... lat5, lng5), POST /App/ShareOrder (id)
//   POST /App/AuctionFeed (JSON AuctionModel), POST /App/FeedAcknowledge (req_id, action)
//   POST /App/ScoreItems (id), POST /App/ScoreOrder (id, score, desc, recs[i], to_black_list)
//       POST /App/PayForOrder (sum, id, source, step)
//   POST /App/ClientOrderHistory (id = the last id shown, for the next page), /App/ClientOrderHide (id)
//   POST /App/RatesOrder2 (id)
//   POST /App/PromoOpen (is_driver), /App/PromoActive (code)
//   POST /App/CheckRouteTaxiDetails (the order form: latitude, longitude, wp_ll[i], ordertype, passengers,
//       meetingdatetime): the drivers' minibus routes of the trip (IntercityRoutes); CreateTaxiOrder of
//       ordertype 6 (seats) or 7 (a parcel) books onto the route leaving at meetingdatetime (IntercityRoutes.book)
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PassengerRoutes {

    /** One address the stand-in knows (its small geocoder). */
    static final class Place {
        final String addr;
        final String area;
        final double lat;
        final double lng;

        Place(String addr, String area, double lat, double lng) {
            this.addr = addr;
            this.area = area;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** A tariff: its price is base + perKm for every km of the route, rounded up to 10. */
    static final class Tariff {
        final int id;
        final String title;
        final int autoType;
        final int orderType;
        final int autoClass;
        final int base;
        final int perKm;

        Tariff(int id, String title, int autoType, int orderType, int autoClass, int base, int perKm) {
            this.id = id;
            this.title = title;
            this.autoType = autoType;
            this.orderType = orderType;
            this.autoClass = autoClass;
            this.base = base;
            this.perKm = perKm;
        }
    }

    /** A promo code: the bonus it gives, once per account. */
    static final class Promo {
        final String code;
        final double bonus;
        final List<Integer> usedBy = new ArrayList<>();

        Promo(String code, double bonus) {
            this.code = code;
            this.bonus = bonus;
        }
    }

    static final String PRICE_FORMAT = "{0} ₸";
    static final List<Place> PLACES = new ArrayList<>();
    static final List<Tariff> TARIFFS = new ArrayList<>();
    static final Map<String, Promo> PROMOS = new LinkedHashMap<>();
    static final String[][] SCORE_ITEMS = {
            {"late", "The driver was late"}, {"route", "Took a longer route"}, {"car", "The car was dirty"},
            {"rude", "The driver was rude"}, {"Другое", "Other"}};

    static {
        PLACES.add(new Place("Abay Avenue 10", "Almaty", 43.2410, 76.9460));
        PLACES.add(new Place("Abay Avenue 52", "Almaty", 43.2402, 76.9190));
        PLACES.add(new Place("Dostyk Avenue 5", "Almaty", 43.2580, 76.9560));
        PLACES.add(new Place("Almaty-2 Railway Station", "Almaty", 43.2737, 76.9410));
        PLACES.add(new Place("Almaty International Airport", "Almaty", 43.3521, 77.0405));
        PLACES.add(new Place("Mega Alma-Ata", "Almaty, Rozybakiev St 247A", 43.2019, 76.8924));
        PLACES.add(new Place("Tole Bi Street 59", "Almaty", 43.2556, 76.9335));
        PLACES.add(new Place("Satpaev Street 90", "Almaty", 43.2368, 76.9027));
        PLACES.add(new Place("Kunaev Street 2", "Almaty", 43.2620, 76.9536));
        PLACES.add(new Place("Medeu Skating Rink", "Almaty", 43.1571, 77.0589));
        PLACES.add(new Place("Baiterek Tower", "Astana", 51.1283, 71.4305));
        PLACES.add(new Place("Nurly Zhol Station", "Astana", 51.1133, 71.5310));
        TARIFFS.add(new Tariff(1, "Economy", 1, 1, 1, 500, 100));
        TARIFFS.add(new Tariff(2, "Comfort", 1, 1, 2, 800, 150));
        TARIFFS.add(new Tariff(3, "Minivan", 2, 1, 3, 1200, 200));
        TARIFFS.add(new Tariff(4, "Delivery", 1, 3, 4, 600, 80));
        // intercity: a seat on a driver's minibus route (order type 6), a parcel sent with one (7)
        TARIFFS.add(new Tariff(5, "Minibus", 2, 6, 5, 0, 15));
        TARIFFS.add(new Tariff(6, "Parcel", 2, 7, 6, 0, 8));
        PROMOS.put("WELCOME500", new Promo("WELCOME500", 500));
        PROMOS.put("RIDE1000", new Promo("RIDE1000", 1000));
    }

    private PassengerRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/App/SearchAddress2", true, PassengerRoutes::searchAddress);
        s.route("/App/PlaceDetails", true, PassengerRoutes::placeDetails);
        s.route("/App/CalcRate", true, PassengerRoutes::calcRate);
        s.route("/App/CreateTaxiOrder", true, PassengerRoutes::createOrder);
        s.route("/App/DeleteOrder", true, PassengerRoutes::deleteOrder);
        s.route("/App/RecoverOrder", true, PassengerRoutes::recoverOrder);
        s.route("/App/ActualOrders", true, PassengerRoutes::actualOrders);
        s.route("/App/TextOfDelReasonList", true, x -> StandInServer.json(cancelReasons()));
        s.route("/AppTaxiBus/DriverOrderEdit", true, PassengerRoutes::cancelReason);
        s.route("/App/AuctionAccept", true, PassengerRoutes::acceptOffer);
        s.route("/App/AuctionReject", true, PassengerRoutes::rejectOffer);
        s.route("/App/AuctionFeed", true, PassengerRoutes::feed);
        s.route("/App/FeedAcknowledge", true, x -> StandInServer.json(StandInServer.result("SUCCESS", "")));
        s.route("/App/PaymentMethods", true, x -> StandInServer.json(paymentMethods(x.account)));
        s.route("/App/SetPaymentType", true, PassengerRoutes::setPaymentType);
        s.route("/App/DriverLocation", true, PassengerRoutes::driverLocation);
        s.route("/App/NearDrivers", true, x -> StandInServer.json(new ArrayList<>()));
        s.route("/Rates/RoutePoints", true, PassengerRoutes::routePoints);
        s.route("/App/ShareOrder", true, PassengerRoutes::shareOrder);
        s.route("/App/ScoreItems", true, PassengerRoutes::scoreItems);
        s.route("/App/ScoreOrder", true, PassengerRoutes::scoreOrder);
        s.route("/App/PayForOrder", true, PassengerRoutes::payForOrder);
        s.route("/App/ClientOrderHistory", true, PassengerRoutes::history);
        s.route("/App/ClientOrderHide", true, PassengerRoutes::hideOrder);
        s.route("/App/RatesOrder2", true, PassengerRoutes::ratesOrder);
        s.route("/App/PromoOpen", true, PassengerRoutes::promoOpen);
        s.route("/App/PromoActive", true, PassengerRoutes::promoActive);
        s.route("/App/CheckRouteTaxiDetails", true, PassengerRoutes::checkRouteDetails);
    }

    // ---- addresses ----

    /** Places whose name contains the typed text (all for none), nearest to the point first, at most 10. */
    private static MiniHttp.Response searchAddress(StandInServer.Exchange x) {
        String text = x.param("text") == null ? "" : x.param("text").trim().toLowerCase(Locale.ROOT);
        int comma = text.lastIndexOf(',');
        String q = comma >= 0 ? text.substring(comma + 1).trim() : text;
        double lat = x.doubleParam("latitude") == null ? 0 : x.doubleParam("latitude");
        double lng = x.doubleParam("longitude") == null ? 0 : x.doubleParam("longitude");
        List<Place> found = new ArrayList<>();
        for (Place p : PLACES) {
            if (q.isEmpty() || (p.addr + " " + p.area).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(p);
            }
        }
        found.sort((a, b) -> Double.compare(State.distanceKm(lat, lng, a.lat, a.lng), State.distanceKm(lat, lng, b.lat, b.lng)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Place p : found.subList(0, Math.min(10, found.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("addr", p.addr);
            m.put("add_addr", p.area);
            m.put("lat", p.lat);
            m.put("lng", p.lng);
            m.put("tp", "a");
            list.add(m);
        }
        return StandInServer.json(list);
    }

    /** The known place within 300 m of the point, else null. */
    static Place placeAt(double lat, double lng) {
        Place best = null;
        double bestKm = 0.3;
        for (Place p : PLACES) {
            double km = State.distanceKm(lat, lng, p.lat, p.lng);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    /** The app's PlaceDetailsModel of a point: its address, the tariffs, the payment methods, a first price. */
    private static MiniHttp.Response placeDetails(StandInServer.Exchange x) {
        double lat = x.doubleParam("latitude") == null ? 0 : x.doubleParam("latitude");
        double lng = x.doubleParam("longitude") == null ? 0 : x.doubleParam("longitude");
        Place place = placeAt(lat, lng);
        Map<String, Object> m = new LinkedHashMap<>();
        if (lat == 0 && lng == 0) {
            m.put("place_text", "");
        } else {
            m.put("place_text", place != null ? place.addr
                    : String.format(Locale.ROOT, "%.5f, %.5f", lat, lng));
        }
        m.put("accurate_place", place != null);
        m.put("allow_arbitrary_address", true);
        m.put("suggest_place", false);
        m.put("info_text", "");
        m.put("button_comment", "Comment");
        m.put("with_offers", true);
        State.City city = x.state.nearestCity(lat, lng, 150);
        if (city == null) {
            m.put("tariffs", new ArrayList<>());
            m.put("tariff_text", "Taxi is not available here yet.");
            m.put("rate", null);
            m.put("payment_method", paymentMethods(x.account));
            return StandInServer.json(m);
        }
        m.put("tariff_text", "");
        List<Map<String, Object>> tariffs = new ArrayList<>();
        for (Tariff t : TARIFFS) {
            Map<String, Object> tm = new LinkedHashMap<>();
            tm.put("id", t.id);
            tm.put("title", t.title);
            tm.put("autotypeid", t.autoType);
            tm.put("ordertypeid", t.orderType);
            tm.put("autoclassid", t.autoClass);
            // a delivery needs the recipient's phone (the app asks for it before sending the order)
            tm.put("desc_title", t.orderType == 3 ? "Who receives the parcel? Their phone:" : t.title);
            tm.put("desc_tariff", t.base + " ₸ + " + t.perKm + " ₸/km");
            tm.put("desc_req", t.orderType == 3);
            tm.put("icon", "");
            tm.put("img_src", "");
            tm.put("route_to", "");
            tm.put("sub_tariffs", new ArrayList<>());
            tariffs.add(tm);
        }
        m.put("tariffs", tariffs);
        m.put("rate", rate(TARIFFS.get(0), 0, 0));
        m.put("payment_method", paymentMethods(x.account));
        m.put("trf", "day");
        return StandInServer.json(m);
    }

    static List<Map<String, Object>> paymentMethods(State.Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> cash = new LinkedHashMap<>();
        cash.put("isactive", !"card".equals(a.profile.get("payment_type")));
        cash.put("type", "cash");
        cash.put("card_number", "");
        list.add(cash);
        for (State.Card c : a.cards) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("isactive", "card".equals(a.profile.get("payment_type")));
            card.put("type", "card");
            card.put("card_number", c.masked);
            list.add(card);
        }
        return list;
    }

    private static MiniHttp.Response setPaymentType(StandInServer.Exchange x) {
        String type = x.param("type");
        if (!"cash".equals(type) && !"card".equals(type)) {
            return StandInServer.json(StandInServer.result("ERROR", "Unknown payment method."));
        }
        if ("card".equals(type) && x.account.cards.isEmpty()) {
            return StandInServer.json(StandInServer.result("ERROR", "Add a payment card first."));
        }
        x.account.profile.put("payment_type", type);
        return StandInServer.json(StandInServer.result("SUCCESS", ""));
    }

    // ---- fare ----

    static Tariff tariff(Integer autoType, Integer autoClass) {
        for (Tariff t : TARIFFS) {
            if (autoClass != null && t.autoClass == autoClass) {
                return t;
            }
        }
        for (Tariff t : TARIFFS) {
            if (autoType != null && t.autoType == autoType) {
                return t;
            }
        }
        return TARIFFS.get(0);
    }

    static int price(Tariff t, double km) {
        return (int) (Math.ceil((t.base + t.perKm * km) / 10.0) * 10);
    }

    /** The app's CalcRateModel for the tariff over a route of km, no tariff change asked. */
    static Map<String, Object> rate(Tariff t, double km, int points) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("price", price(t, km));
        m.put("format", PRICE_FORMAT);
        m.put("markup_format", "+{0} ₸");
        m.put("markup_k", 50.0);
        m.put("detail", String.format(Locale.ROOT, "%s: %d ₸ + %d ₸/km × %.1f km", t.title, t.base, t.perKm, km));
        m.put("trf", "day");
        m.put("auction", true);
        m.put("ordertypeid", t.orderType);
        m.put("change_tariff_id", 0);
        m.put("change_subtariff_id", 0);
        m.put("button_text", points > 1 ? "Order " + t.title : "Order");
        return m;
    }

    /** Route points sent as [i].latitude / [i].longitude (or wp_ll[i].latitude), in order. */
    static List<double[]> indexedPoints(StandInServer.Exchange x, String prefix) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; ; i++) {
            Double lat = x.doubleParam(prefix + "[" + i + "].latitude");
            Double lng = x.doubleParam(prefix + "[" + i + "].longitude");
            if (lat == null || lng == null) {
                return points;
            }
            points.add(new double[]{lat, lng});
        }
    }

    static double routeKm(List<double[]> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += State.distanceKm(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return km;
    }

    private static MiniHttp.Response calcRate(StandInServer.Exchange x) {
        List<double[]> points = indexedPoints(x, "");
        Tariff t = tariff(x.intParam("autoTypeID"), x.intParam("autoClassId"));
        return StandInServer.json(rate(t, routeKm(points), points.size()));
    }

    // ---- orders ----

    /** The passenger's orders that are still searching or under way. */
    static List<Orders.Order> openOrders(State state, int passengerId) {
        List<Orders.Order> list = new ArrayList<>();
        for (Orders.Order o : state.orders.values()) {
            if (o.passengerId == passengerId && (Orders.OPEN.equals(o.status) || Orders.TAKEN.equals(o.status))) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The pick-up point is latitude/longitude with fromplace; wp_ll[i] are the stops and then the
     * destination, named by wp_str[i] (the last one by toplace when wp_str is left out).
     */
    private static MiniHttp.Response createOrder(StandInServer.Exchange x) {
        String from = x.param("fromplace") == null ? "" : x.param("fromplace").trim();
        Double lat = x.doubleParam("latitude");
        Double lng = x.doubleParam("longitude");
        if (from.isEmpty() || lat == null || lng == null || (lat == 0 && lng == 0)) {
            return StandInServer.json(StandInServer.result("ERROR", "Enter the pick-up address."));
        }
        List<Orders.Point> points = new ArrayList<>();
        points.add(new Orders.Point(lat, lng, from));
        List<double[]> ll = indexedPoints(x, "wp_ll");
        String to = x.param("toplace") == null ? "" : x.param("toplace").trim();
        for (int i = 0; i < ll.size(); i++) {
            String str = x.param("wp_str[" + i + "]");
            if (str == null) {
                Place p = placeAt(ll.get(i)[0], ll.get(i)[1]);
                str = i == ll.size() - 1 && !to.isEmpty() ? to : p != null ? p.addr : "";
            }
            points.add(new Orders.Point(ll.get(i)[0], ll.get(i)[1], str));
        }
        if (!"yes".equals(x.param("confirm_new_order")) && !openOrders(x.state, x.account.id).isEmpty()) {
            return StandInServer.json(StandInServer.result("ERROR_HAS_UNFINISHED_ORDERS",
                    "You already have an order under way. Make one more?"));
        }
        String payment = x.param("payment_method") == null ? "cash" : x.param("payment_method");
        if ("card".equals(payment) && x.account.cards.isEmpty()) {
            return StandInServer.json(StandInServer.result("ERROR", "Add a payment card first, or pay cash."));
        }
        // a minibus seat (6) or a parcel (7) is booked onto the driver's route leaving at meetingdatetime
        IntercityRoutes.Booking booking = null;
        Integer type = x.intParam("ordertype");
        if (type != null && (type == 6 || type == 7)) {
            State.City[] trip = trip(x);
            String time = x.param("meetingdatetime") == null ? "" : x.param("meetingdatetime").trim();
            if (trip == null || time.length() != 16) {
                return StandInServer.json(StandInServer.result("ERROR_CREATE_NO_ROUTE", "Choose a trip to another city and its time first."));
            }
            int seats = x.intParam("passengers") == null ? 1 : Math.max(1, x.intParam("passengers"));
            try {
                booking = IntercityRoutes.book(x.state, x.account, trip[0].id, trip[1].id, time, type == 7 ? 0 : seats, type == 7,
                        x.param("details") == null ? "" : x.param("details"), from, lat, lng);
            } catch (IllegalStateException e) {
                return StandInServer.json(StandInServer.result("ERROR", e.getMessage()));
            }
            if (booking.route == null) {
                x.state.intercity.bookings.remove(booking);
                return StandInServer.json(StandInServer.result("ERROR_CREATE_NO_ROUTE", "The trip of "
                        + IntercityRoutes.startText(time) + " is no longer open for booking: choose another time."));
            }
        }
        Orders.Order o = Orders.create(x.state, x.account);
        o.points.addAll(points);
        Integer autoType = x.intParam("autotype");
        Integer autoClass = x.intParam("autoclass");
        Integer orderType = x.intParam("ordertype");
        Tariff t = tariff(autoType, autoClass);
        o.autoType = autoType == null ? t.autoType : autoType;
        o.autoClass = autoClass == null ? t.autoClass : autoClass;
        o.orderType = orderType == null ? t.orderType : orderType;
        o.tariffTitle = t.title;
        o.auction = !Boolean.FALSE.equals(x.boolParam("isauction"));
        o.details = x.param("details") == null ? "" : x.param("details");
        o.paymentMethod = payment;
        o.trf = x.param("trf") == null ? "day" : x.param("trf");
        o.passengers = x.intParam("passengers") == null ? 1 : x.intParam("passengers");
        o.meetingDateTime = x.param("meetingdatetime");
        List<double[]> route = new ArrayList<>();
        for (Orders.Point p : o.points) {
            route.add(new double[]{p.lat, p.lng});
        }
        Double prefer = x.doubleParam("preferfee");
        o.preferFee = prefer != null && prefer > 0 ? prefer : (double) price(t, routeKm(route));
        o.markup = x.intParam("markup") == null ? 0 : x.intParam("markup");
        if (booking != null) {
            // the booking is the order: the route's driver has it, at the route's price
            booking.orderId = o.id;
            o.preferFee = booking.fee;
            o.status = Orders.TAKEN;
            o.driverId = booking.route.driverId;
            o.takenAt = System.currentTimeMillis();
        }
        return StandInServer.json(StandInServer.result("SUCCESS", String.valueOf(o.id)));
    }

    static Place findPlace(String text) {
        for (Place p : PLACES) {
            if (p.addr.equalsIgnoreCase(text)) {
                return p;
            }
        }
        return null;
    }

    /** The passenger's own order named by the id param, or null. */
    static Orders.Order own(StandInServer.Exchange x, String param) {
        Integer id = x.intParam(param);
        Orders.Order o = id == null ? null : x.state.orders.get(id);
        return o != null && o.passengerId == x.account.id ? o : null;
    }

    private static MiniHttp.Response deleteOrder(StandInServer.Exchange x) {
        Orders.Order o = own(x, "id");
        if (o == null) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no such order."));
        }
        if (Orders.DONE.equals(o.status) || Orders.CANCELLED.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "The order is already closed."));
        }
        o.status = Orders.CANCELLED;
        // a cancelled minibus booking frees its seats on the route
        for (IntercityRoutes.Booking b : x.state.intercity.bookings) {
            if (b.orderId == o.id && b.route != null) {
                b.route.bookings.remove(b);
            }
        }
        x.state.intercity.bookings.removeIf(b -> b.orderId == o.id);
        String reason = x.param("reason");
        o.cancelReason = "timeout".equals(reason) ? "No driver was found" : "Cancelled by the passenger";
        return StandInServer.json(StandInServer.result("SUCCESS", "Order " + o.id + " is cancelled."));
    }

    /** A cancelled order made again as a new searching order; its id is the answer's text. */
    private static MiniHttp.Response recoverOrder(StandInServer.Exchange x) {
        Orders.Order old = own(x, "id");
        if (old == null) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no such order."));
        }
        if (!Orders.CANCELLED.equals(old.status)) {
            return StandInServer.json(StandInServer.result("ERROR_HASORDER", "This order is still under way."));
        }
        Orders.Order o = Orders.create(x.state, x.account);
        o.points.addAll(old.points);
        o.autoType = old.autoType;
        o.autoClass = old.autoClass;
        o.orderType = old.orderType;
        o.tariffTitle = old.tariffTitle;
        o.auction = true;
        o.details = old.details;
        o.paymentMethod = old.paymentMethod;
        o.preferFee = old.preferFee;
        return StandInServer.json(StandInServer.result("SUCCESS", String.valueOf(o.id)));
    }

    /** The passenger's orders under way (searching or taken) as ActualOrderModel, oldest first: the app takes them back. */
    private static MiniHttp.Response actualOrders(StandInServer.Exchange x) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Orders.Order o : x.state.orders.values()) {
            if (o.passengerId != x.account.id || !(Orders.OPEN.equals(o.status) || Orders.TAKEN.equals(o.status))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", o.id);
            m.put("orderstatusid", Orders.passengerStatus(o));
            m.put("orderstatus", Orders.OPEN.equals(o.status) ? "Looking for a driver" : "A driver is on the way");
            m.put("ordertypeid", o.orderType);
            m.put("autotypeid", o.autoType);
            m.put("isauction", o.auction);
            m.put("details", o.details);
            m.put("fee", o.preferFee);
            m.put("payment_method", o.paymentMethod);
            m.put("way", o.points.isEmpty() ? "" : o.points.get(0).str);
            m.put("lat", o.points.isEmpty() ? null : o.points.get(0).lat);
            m.put("lng", o.points.isEmpty() ? null : o.points.get(0).lng);
            list.add(m);
        }
        return StandInServer.json(list);
    }

    /** The reasons a passenger may give for a cancel (RecordModel); "Другое" asks for the passenger's own words. */
    static List<Map<String, Object>> cancelReasons() {
        String[][] reasons = {{"long", "The search takes too long"}, {"plans", "My plans changed"}, {"Другое", "Other"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < reasons.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RecordID", i + 1);
            m.put("RecordKey", reasons[i][0]);
            m.put("RecordName", reasons[i][1]);
            list.add(m);
        }
        return list;
    }

    /** The reason of the passenger's cancelled order (del_reason, del_comment), kept for the history; other edits are the minibus side's. */
    private static MiniHttp.Response cancelReason(StandInServer.Exchange x) {
        Orders.Order o = x.param("del_reason") == null ? null : own(x, "id");
        if (o == null || !Orders.CANCELLED.equals(o.status)) {
            return null;
        }
        String key = x.param("del_reason");
        for (Map<String, Object> r : cancelReasons()) {
            if (key.equals(r.get("RecordKey"))) {
                o.cancelReason = String.valueOf(r.get("RecordName"));
            }
        }
        String comment = x.param("del_comment");
        if (comment != null && !comment.isEmpty()) {
            o.cancelReason = comment;
        }
        return StandInServer.json(StandInServer.result("SUCCESS", ""));
    }

    /** The order and bid of an auction id among the passenger's open orders, or null. */
    static Object[] bidOf(StandInServer.Exchange x, Integer auctionId) {
        if (auctionId == null) {
            return null;
        }
        for (Orders.Order o : x.state.orders.values()) {
            if (o.passengerId != x.account.id) {
                continue;
            }
            for (Orders.Bid b : o.bids) {
                if (b.auctionId == auctionId) {
                    return new Object[]{o, b};
                }
            }
        }
        return null;
    }

    /** The passenger chooses a driver's offer: the order is taken by that driver at the offered price. */
    private static MiniHttp.Response acceptOffer(StandInServer.Exchange x) {
        Object[] found = bidOf(x, x.intParam("id"));
        if (found == null) {
            return StandInServer.json(StandInServer.result("ERROR", "This offer is no longer valid."));
        }
        Orders.Order o = (Orders.Order) found[0];
        Orders.Bid b = (Orders.Bid) found[1];
        if (!Orders.OPEN.equals(o.status) || o.rejectedBids.contains(b.auctionId)) {
            return StandInServer.json(StandInServer.result("ERROR", "This offer is no longer valid."));
        }
        o.status = Orders.TAKEN;
        o.driverId = b.driverId;
        o.takenAt = System.currentTimeMillis();
        State.Account driver = x.state.account(b.driverId);
        String name = driver == null || driver.name.isEmpty() ? "The driver" : driver.name;
        return StandInServer.json(StandInServer.result("SUCCESS", name + " is on the way for " + Math.round(b.fee) + " ₸."));
    }

    private static MiniHttp.Response rejectOffer(StandInServer.Exchange x) {
        Object[] found = bidOf(x, x.intParam("id"));
        if (found == null) {
            return StandInServer.json(StandInServer.result("ERROR", "This offer is no longer valid."));
        }
        ((Orders.Order) found[0]).rejectedBids.add(((Orders.Bid) found[1]).auctionId);
        return StandInServer.json(StandInServer.result("SUCCESS", ""));
    }

    // ---- the passenger feed ----

    /**
     * The app's list of PassengerUpdateFeedModel for the active order the app names: the new and
     * withdrawn offers while it searches (status -1 with auc records), the order's details once
     * (status 1, when the app has no log id yet), the driver once it is taken (3), the taximeter
     * when done (7), the reason when cancelled (8). notif_orders in the first entry carries the
     * status of each of the passenger's other orders the app sent.
     */
    private static MiniHttp.Response feed(StandInServer.Exchange x) {
        JsonObject model;
        try {
            model = JsonParser.parseString(new String(x.request.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return StandInServer.json(400, StandInServer.result("ERROR", "The body must be the AuctionModel JSON."));
        }
        int orderId = intOf(model.get("orderID"));
        int logId = intOf(model.get("orderLogID"));
        int statusId = intOf(model.get("statusID"));
        List<Integer> held = new ArrayList<>();
        if (model.has("aucsID") && model.get("aucsID").isJsonArray()) {
            for (JsonElement e : model.getAsJsonArray("aucsID")) {
                held.add(e.getAsInt());
            }
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        Orders.Order o = x.state.orders.get(orderId);
        if (o != null && o.passengerId == x.account.id) {
            int status = Orders.passengerStatus(o);
            if (status == -1 || status == 1) {
                if (logId == 0) {
                    entries.add(entry(1, 1, asJson(orderInfo(o)), null));
                }
                List<Map<String, Object>> auc = new ArrayList<>();
                for (Orders.Bid b : o.bids) {
                    if (!held.contains(b.auctionId) && !o.rejectedBids.contains(b.auctionId)) {
                        Map<String, Object> r = new LinkedHashMap<>();
                        r.put("RecordID", 1);
                        r.put("RecordName", asJson(offer(x.state, o, b)));
                        auc.add(r);
                    }
                }
                for (Integer id : held) {
                    boolean live = false;
                    for (Orders.Bid b : o.bids) {
                        live |= b.auctionId == id && !o.rejectedBids.contains(id);
                    }
                    if (!live) {
                        Map<String, Object> r = new LinkedHashMap<>();
                        r.put("RecordID", 0);
                        r.put("RecordName", String.valueOf(id));
                        auc.add(r);
                    }
                }
                if (!auc.isEmpty()) {
                    Map<String, Object> e = entry(0, -1, null, null);
                    e.put("auc", auc);
                    entries.add(e);
                }
            } else if (status == 3) {
                entries.add(entry(2, 3, asJson(driverProfile(x.state, o)), controls(o)));
            } else if (status == 7) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("RatesOrder2", taximeter(o));
                v.put("amountPayOrder", Math.max(0, o.priceFull - o.paid));
                v.put("QuanetroDecoding", decoding(o));
                entries.add(entry(3, 7, asJson(v), controls(o)));
            } else if (status == 8 && statusId != 8) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("RecordID", o.id);
                v.put("RecordKey", "cancelled");
                v.put("RecordName", o.cancelReason.isEmpty() ? "The order was cancelled." : o.cancelReason + ".");
                entries.add(entry(4, 8, asJson(v), null));
            }
        }
        List<Map<String, Object>> notif = new ArrayList<>();
        if (model.has("ordersStatus") && model.get("ordersStatus").isJsonArray()) {
            for (JsonElement e : model.getAsJsonArray("ordersStatus")) {
                Orders.Order other = x.state.orders.get(intOf(e.getAsJsonObject().get("orderID")));
                if (other == null || other.passengerId != x.account.id) {
                    continue;
                }
                int st = Orders.passengerStatus(other);
                if (st == -1 && other.bids.isEmpty()) {
                    continue;
                }
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("id", other.id);
                n.put("statusid", st);
                n.put("status", st == 3 ? "A driver is on the way" : st == 7 ? "The ride is over" : st == 8 ? "The order was cancelled" : "New offers");
                n.put("transferOrderID", 0);
                notif.add(n);
            }
        }
        if (!notif.isEmpty()) {
            if (entries.isEmpty()) {
                entries.add(entry(0, 0, "", null));
            }
            entries.get(0).put("notif_orders", notif);
            entries.get(0).put("value", entries.get(0).get("value") == null ? "notif" : entries.get(0).get("value"));
        }
        return StandInServer.json(entries);
    }

    private static String asJson(Object o) {
        return StandInServer.GSON.toJson(o);
    }

    private static int intOf(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static Map<String, Object> entry(int logId, int statusId, String value, Object controls) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("orderLogID", logId);
        e.put("statusID", statusId);
        e.put("value", value);
        e.put("auc", new ArrayList<>());
        e.put("controls", controls);
        return e;
    }

    /** The RecordModel of status 1: the order's comment, points and how long it searches. */
    private static Map<String, Object> orderInfo(Orders.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment", "Order " + o.id + ": looking for a driver, " + o.tariffTitle + ", from " + Math.round(o.preferFee == null ? 0 : o.preferFee) + " ₸");
        m.put("coordinates", Orders.endpoints(o));
        m.put("length_life", 600);
        m.put("mrk_label", null);
        m.put("urg_quest", null);
        m.put("urg_visible", false);
        return m;
    }

    static String driverName(State state, Integer driverId) {
        State.Account d = driverId == null ? null : state.account(driverId);
        return d == null ? "" : d.name.isEmpty() ? "Driver " + d.id : d.name;
    }

    static String car(State.Account d) {
        Object car = d == null ? null : d.profile.get("auto");
        return car == null ? "White Toyota Camry" : String.valueOf(car);
    }

    static String plate(State.Account d) {
        return d == null ? "" : String.format(Locale.ROOT, "%03d ABC 02", d.id % 1000);
    }

    /** The RecordNameModel of a driver's offer as the passenger's offer list shows it. */
    private static Map<String, Object> offer(State state, Orders.Order o, Orders.Bid b) {
        State.Account d = state.account(b.driverId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("auctionid", b.auctionId);
        m.put("auto", car(d) + ", " + plate(d));
        m.put("fee", b.fee);
        m.put("format", PRICE_FORMAT);
        m.put("isapproved", d != null && d.approved);
        m.put("label", driverName(state, b.driverId));
        m.put("length_life", 60.0);
        m.put("markup_k", 0.0);
        m.put("pics_full", photos(b.driverId, "full"));
        m.put("pics_prev", photos(b.driverId, "prev"));
        m.put("rating", rating(d));
        m.put("timeofsubmit", (int) Math.max(1, (System.currentTimeMillis() - b.at) / 60000));
        return m;
    }

    static List<String> photos(Integer driverId, String size) {
        List<String> list = new ArrayList<>();
        list.add("/Photos/car-" + driverId + "-front-" + size + ".jpg");
        list.add("/Photos/car-" + driverId + "-side-" + size + ".jpg");
        return list;
    }

    static double rating(State.Account d) {
        if (d == null || d.scores.isEmpty()) {
            return 5.0;
        }
        double sum = 0;
        for (int s : d.scores) {
            sum += s;
        }
        return Math.round(sum / d.scores.size() * 100) / 100.0;
    }

    /** The NewDriverProfileModel of the order's driver (status 3). */
    private static Map<String, Object> driverProfile(State state, Orders.Order o) {
        State.Account d = state.account(o.driverId);
        Orders.Bid b = o.bidOf(o.driverId);
        String car = car(d);
        String[] parts = car.split(" ", 3);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accountid", o.driverId);
        m.put("name", driverName(state, o.driverId));
        List<String> phones = new ArrayList<>();
        if (d != null) {
            phones.add(d.phone);
        }
        m.put("phones", phones);
        m.put("rating", rating(d));
        m.put("autocolor", parts.length > 0 ? parts[0] : "");
        m.put("autobrand", parts.length > 1 ? parts[1] : "");
        m.put("automodel", parts.length > 2 ? parts[2] : "");
        m.put("autostatenumber", plate(d));
        m.put("auto", car + ", " + plate(d));
        m.put("fee", b != null ? b.fee : o.preferFee == null ? 0.0 : o.preferFee);
        m.put("format", PRICE_FORMAT);
        m.put("isapproved", d != null && d.approved);
        m.put("main_pic_full", "/Photos/driver-" + o.driverId + "-full.jpg");
        m.put("main_pic_prev", "/Photos/driver-" + o.driverId + "-prev.jpg");
        m.put("auto_pics_full", photos(o.driverId, "full"));
        m.put("auto_pics_prev", photos(o.driverId, "prev"));
        m.put("mrk_label", null);
        m.put("popup", null);
        // a minibus booking (order types 6, 7): its seats (none for a parcel), the route's departure and seats taken
        m.put("passengers", o.orderType == 7 ? 0 : o.passengers);
        m.put("meetingdatetime", o.meetingDateTime == null ? "" : o.meetingDateTime);
        m.put("meetingdatetime_str", o.meetingDateTime == null ? "" : IntercityRoutes.startText(o.meetingDateTime));
        for (IntercityRoutes.Booking seat : state.intercity.bookings) {
            if (seat.orderId == o.id && seat.route != null) {
                m.put("seat_text", seat.route.occupied() + " of " + seat.route.seats + " seats booked, meeting at " + seat.route.meetPlace);
            }
        }
        return m;
    }

    private static List<Map<String, Object>> controls(Orders.Order o) {
        return new ArrayList<>();
    }

    /** The app's Taksometr of a finished order. */
    static Map<String, Object> taximeter(Orders.Order o) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ROOT);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("StartTime", o.takenAt == null ? "" : time.format(new Date(o.takenAt)));
        long minutes = o.takenAt == null || o.finishedAt == null ? 0 : (o.finishedAt - o.takenAt) / 60000;
        m.put("Time", minutes + ":00");
        m.put("Distance", Math.round(o.distanceKm * 100) / 100.0);
        Tariff t = tariff(o.autoType, o.autoClass);
        m.put("PriceDistance", Math.round(t.perKm * o.distanceKm * 100) / 100.0);
        m.put("PriceFull", o.priceFull);
        m.put("PriceWaiting", 0.0);
        m.put("TimeWaiting", "0:00");
        m.put("LuggageFee", 0.0);
        m.put("Discount", 0);
        m.put("DiscountMoney", 0.0);
        m.put("OrderType", o.orderType);
        m.put("QuanetroDecoding", decoding(o));
        m.put("WaitingRates", new ArrayList<>());
        List<Map<String, Object>> positions = new ArrayList<>();
        List<double[]> path = new ArrayList<>(o.track);
        if (path.size() < 2) {
            path.clear();
            for (Orders.Point p : o.points) {
                path.add(new double[]{p.lat, p.lng});
            }
        }
        for (double[] p : path) {
            Map<String, Object> pm = new LinkedHashMap<>();
            pm.put("latitude", p[0]);
            pm.put("longitude", p[1]);
            positions.add(pm);
        }
        m.put("Positions", positions);
        return m;
    }

    static String decoding(Orders.Order o) {
        Tariff t = tariff(o.autoType, o.autoClass);
        return String.format(Locale.ROOT, "%s<br>Distance: %.2f km<br>Total: %d ₸", t.title, o.distanceKm, Math.round(o.priceFull));
    }

    private static MiniHttp.Response driverLocation(StandInServer.Exchange x) {
        Orders.Order o = own(x, "id");
        Map<String, Object> m = new LinkedHashMap<>();
        if (o == null || o.driverId == null) {
            return StandInServer.json(m);
        }
        double[] at = o.track.isEmpty() ? new double[]{o.points.get(0).lat + 0.004, o.points.get(0).lng + 0.004} : o.track.get(o.track.size() - 1);
        m.put("latitude", at[0]);
        m.put("longitude", at[1]);
        m.put("amount", o.priceFull);
        return StandInServer.json(m);
    }

    /** The road between the given points as a list of {lat, lng}: each leg cut into 10 steps. */
    private static MiniHttp.Response routePoints(StandInServer.Exchange x) {
        List<double[]> points = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            Double lat = x.doubleParam("lat" + i);
            Double lng = x.doubleParam("lng" + i);
            if (lat != null && lng != null) {
                points.add(new double[]{lat, lng});
            }
        }
        List<Map<String, Object>> road = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            int steps = i + 1 < points.size() ? 10 : 1;
            for (int k = 0; k < steps; k++) {
                double[] a = points.get(i);
                double[] b = i + 1 < points.size() ? points.get(i + 1) : a;
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("lat", a[0] + (b[0] - a[0]) * k / steps);
                p.put("lng", a[1] + (b[1] - a[1]) * k / steps);
                road.add(p);
            }
        }
        return StandInServer.json(road);
    }

    private static MiniHttp.Response shareOrder(StandInServer.Exchange x) {
        Orders.Order o = own(x, "id");
        if (o == null) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no such order."));
        }
        return StandInServer.json(StandInServer.result("SUCCESS", x.base + "/Track/" + o.id));
    }

    // ---- score and payment ----

    private static MiniHttp.Response scoreItems(StandInServer.Exchange x) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] item : SCORE_ITEMS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("key", item[0]);
            m.put("text", item[1]);
            list.add(m);
        }
        return StandInServer.json(list);
    }

    private static MiniHttp.Response scoreOrder(StandInServer.Exchange x) {
        Orders.Order o = own(x, "id");
        Integer score = x.intParam("score");
        if (o == null) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no such order."));
        }
        if (score == null || (score != 1 && score != -1 && score != -2)) {
            return StandInServer.json(StandInServer.result("ERROR", "Choose a score."));
        }
        if (score == -2 ? !Orders.TAKEN.equals(o.status) : !Orders.DONE.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", score == -2 ? "The order has no driver on the way." : "Only a finished ride can be rated."));
        }
        if (o.score != null) {
            return StandInServer.json(StandInServer.result("ERROR", "You have already rated this ride."));
        }
        o.score = score;
        o.scoreItems.clear();
        for (Map.Entry<String, String> e : x.request.params.entrySet()) {
            if (e.getKey().startsWith("recs")) {
                o.scoreItems.add(e.getValue());
            }
        }
        o.scoreText = x.param("desc") == null ? "" : x.param("desc");
        State.Account driver = x.state.account(o.driverId);
        if (driver != null && score != -2) {
            driver.scores.add(score == 1 ? 5 : 2);
        }
        if (score == -2) {
            o.status = Orders.CANCELLED;
            o.cancelReason = "The driver did not come";
        }
        return StandInServer.json(StandInServer.result("SUCCESS", score == 1 ? "Thank you for the rating!" : "Thank you, we will look into it."));
    }

    private static MiniHttp.Response payForOrder(StandInServer.Exchange x) {
        Orders.Order o = own(x, "id");
        Double sum = x.doubleParam("sum");
        if (o == null) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no such order."));
        }
        if (sum == null || sum <= 0) {
            return StandInServer.json(StandInServer.result("ERROR", "Enter the sum to pay."));
        }
        if (!Orders.DONE.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "The ride is not finished yet."));
        }
        if (x.account.cards.isEmpty()) {
            return StandInServer.json(StandInServer.result("ERROR", "Add a payment card first."));
        }
        if (o.paid > 0 && !"yes".equals(x.param("step"))) {
            return StandInServer.json(StandInServer.result("ERROR_REPEAT_PAY", "This ride is already paid (" + Math.round(o.paid) + " ₸). Pay again?"));
        }
        o.paid += sum;
        Map<String, Object> r = StandInServer.result("SUCCESS", "Paid " + Math.round(sum) + " ₸ by card " + x.account.cards.get(0).masked + ".");
        r.put("sum_amount", o.paid);
        return StandInServer.json(r);
    }

    // ---- history ----

    private static MiniHttp.Response history(StandInServer.Exchange x) {
        Integer before = x.intParam("id");
        List<Orders.Order> mine = new ArrayList<>();
        for (Orders.Order o : x.state.orders.values()) {
            if (o.passengerId == x.account.id && !o.hiddenByPassenger && (before == null || o.id < before)) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> Integer.compare(b.id, a.id));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Orders.Order o : mine.subList(0, Math.min(10, mine.size()))) {
            page.add(historyItem(x.state, o));
        }
        return StandInServer.json(page);
    }

    /** The app's OrderHistory of an order. */
    static Map<String, Object> historyItem(State state, Orders.Order o) {
        int status = Orders.passengerStatus(o);
        int historyStatus = status == -1 ? 1 : status;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("createdon", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT).format(new Date(o.createdAt)));
        m.put("lat", o.points.isEmpty() ? null : o.points.get(0).lat);
        m.put("lng", o.points.isEmpty() ? null : o.points.get(0).lng);
        m.put("passengers", o.passengers);
        m.put("autotypeid", o.autoType);
        m.put("autoclassid", o.autoClass);
        m.put("autoclassname", o.tariffTitle);
        m.put("ordertypeid", o.orderType);
        m.put("orderstatusid", historyStatus);
        m.put("orderstatusname", historyStatus == 7 ? "Done" : historyStatus == 8 ? "Cancelled" : historyStatus == 3 ? "Under way" : "Searching");
        m.put("isauction", o.auction);
        m.put("details", o.details);
        m.put("del_reasonname", status == 8 ? o.cancelReason : "");
        StringBuilder way = new StringBuilder();
        for (Orders.Point p : o.points) {
            way.append(way.length() == 0 ? "" : " → ").append(p.str);
        }
        m.put("wp", StandInServer.GSON.toJson(Orders.endpoints(o)));
        m.put("way", way.toString());
        State.Account d = o.driverId == null ? null : state.account(o.driverId);
        m.put("driver_name", d == null ? "" : driverName(state, o.driverId));
        m.put("auto_brand", d == null ? "" : car(d));
        m.put("auto_statenumber", d == null ? "" : plate(d));
        m.put("scorevalue", o.score);
        m.put("possible_score", o.score == null && status == 7);
        m.put("possible_loss_thing", status == 7);
        Orders.Bid b = o.driverId == null ? null : o.bidOf(o.driverId);
        m.put("fee", status == 7 && o.auction ? (Object) o.priceFull : (Object) (b == null ? null : b.fee));
        m.put("quanetro_fullprice", status == 7 ? o.priceFull : 0.0);
        m.put("qw_amount", o.paid);
        m.put("iscashless_qiwi", "card".equals(o.paymentMethod));
        m.put("payment_method", o.paymentMethod);
        Map<String, Object> tariff = new LinkedHashMap<>();
        tariff.put("tariff_id", tariff(o.autoType, o.autoClass).id);
        tariff.put("sub_tariff_id", 0);
        m.put("tariff", tariff);
        return m;
    }

    private static MiniHttp.Response hideOrder(StandInServer.Exchange x) {
        Orders.Order o = own(x, "id");
        if (o == null) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no such order."));
        }
        if (Orders.OPEN.equals(o.status) || Orders.TAKEN.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR", "An order under way can't be hidden."));
        }
        o.hiddenByPassenger = true;
        return StandInServer.json(StandInServer.result("SUCCESS", ""));
    }

    private static MiniHttp.Response ratesOrder(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        Orders.Order o = id == null ? null : x.state.orders.get(id);
        if (o == null || (o.passengerId != x.account.id && !Integer.valueOf(x.account.id).equals(o.driverId))) {
            return StandInServer.json(StandInServer.result("ERROR", "There is no such order."));
        }
        if (!Orders.DONE.equals(o.status)) {
            return StandInServer.json(StandInServer.result("ERROR_NOROUTE", ""));
        }
        Map<String, Object> r = StandInServer.result("SUCCESS", "");
        r.put("value", StandInServer.GSON.toJson(taximeter(o)));
        return StandInServer.json(r);
    }

    // ---- promo codes ----

    private static MiniHttp.Response promoOpen(StandInServer.Exchange x) {
        Map<String, Object> m = new LinkedHashMap<>();
        String code = "P" + x.account.id;
        boolean driver = Boolean.TRUE.equals(x.boolParam("is_driver"));
        m.put("text_view", "Your promo code: <b>" + code + "</b><br>" + (driver
                ? "A driver who signs up with it gets 1000 ₸ on the balance."
                : "A friend who signs up with it gets 500 ₸ off the first ride."));
        m.put("text_send", "Sign up with my code " + code + " and get " + (driver ? "1000 ₸ on your balance" : "500 ₸ off your first ride") + ".");
        return StandInServer.json(m);
    }

    private static MiniHttp.Response promoActive(StandInServer.Exchange x) {
        String code = x.param("code") == null ? "" : x.param("code").trim().toUpperCase(Locale.ROOT);
        Promo promo = PROMOS.get(code);
        double bonus;
        if (promo != null) {
            if (promo.usedBy.contains(x.account.id)) {
                return StandInServer.json(StandInServer.result("ERROR", "You have already used the promo code " + code + "."));
            }
            promo.usedBy.add(x.account.id);
            bonus = promo.bonus;
        } else if (code.matches("P\\d+") && x.state.account(Integer.parseInt(code.substring(1))) != null
                && Integer.parseInt(code.substring(1)) != x.account.id) {
            if (x.account.referrer != null && x.account.referrer.startsWith("promo:")) {
                return StandInServer.json(StandInServer.result("ERROR", "A friend's code can be used only once."));
            }
            x.account.referrer = "promo:" + code;
            bonus = 500;
        } else {
            return StandInServer.json(StandInServer.result("ERROR", "There is no promo code " + code + "."));
        }
        x.account.bonus += bonus;
        return StandInServer.json(StandInServer.result("SUCCESS", "Promo code " + code + " is active: " + Math.round(bonus) + " ₸ added to your bonuses."));
    }

    // ---- the stand-in's own API for tests ----

    /**
     * The driver ends the ride of the order (what the driver's taximeter does at the end): the
     * track it drove, if any, as lat, lng pairs; the price is the chosen bid's.
     */
    public static void finishRide(StandInServer s, int orderId, double... track) {
        synchronized (s.state) {
            Orders.Order o = s.state.orders.get(orderId);
            for (int i = 0; i + 1 < track.length; i += 2) {
                o.track.add(new double[]{track[i], track[i + 1]});
            }
            Orders.finish(o, null);
        }
    }

    /** The passenger's status of the order as the feed tells it (-1, 3, 7, 8) and its score. */
    public static String status(StandInServer s, int orderId) {
        synchronized (s.state) {
            Orders.Order o = s.state.orders.get(orderId);
            return Orders.passengerStatus(o) + (o.score == null ? "" : " score " + o.score) + (o.paid > 0 ? " paid " + Math.round(o.paid) : "");
        }
    }

    /** Why the order was cancelled, as the history shows it. */
    public static String cancelReason(StandInServer s, int orderId) {
        synchronized (s.state) {
            return s.state.orders.get(orderId).cancelReason;
        }
    }

    /** The passenger's newest order, or 0. */
    public static int lastOrder(StandInServer s, String passengerPhone) {
        synchronized (s.state) {
            State.Account a = s.state.accountByPhone(State.phoneKey(passengerPhone));
            int last = 0;
            for (Orders.Order o : s.state.orders.values()) {
                if (a != null && o.passengerId == a.id) {
                    last = Math.max(last, o.id);
                }
            }
            return last;
        }
    }

    // ---- minibus ----

    /** The cities of the pick-up point (latitude, longitude) and of the destination (the last wp_ll), or null. */
    static State.City[] trip(StandInServer.Exchange x) {
        List<double[]> ll = indexedPoints(x, "wp_ll");
        Double lat = x.doubleParam("latitude");
        Double lng = x.doubleParam("longitude");
        if (ll.isEmpty() || lat == null || lng == null) {
            return null;
        }
        State.City from = x.state.nearestCity(lat, lng, 150);
        State.City to = x.state.nearestCity(ll.get(ll.size() - 1)[0], ll.get(ll.size() - 1)[1], 150);
        return from == null || to == null || from == to ? null : new State.City[]{from, to};
    }

    /** Drivers' minibus routes of the trip open for booking that leave later today or on the next two days (for a parcel: those taking parcels), soonest first. */
    static List<IntercityRoutes.Route> minibusRoutes(State state, State.City from, State.City to, boolean parcel) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        String now = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 3);
        String end = f.format(c.getTime()).substring(0, 10);
        List<IntercityRoutes.Route> list = new ArrayList<>();
        for (IntercityRoutes.Route r : state.intercity.routes) {
            if (r.from == from && r.to == to && "create".equals(r.state) && r.start.compareTo(now) > 0 && r.start.compareTo(end) < 0
                    && (!parcel || r.parcels)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> a.start.compareTo(b.start));
        return list;
    }

    /**
     * The ResponseModel whose value is the CheckRouteTaxiDetailsModel of the trip: the drivers' routes
     * by day with the seats booked, the prices; with meetingdatetime (a route's departure) that
     * route's meeting place, or SUCCESS_MANY_PASSENGERS when it has fewer free seats than passengers.
     */
    private static MiniHttp.Response checkRouteDetails(StandInServer.Exchange x) {
        State.City[] trip = trip(x);
        boolean parcel = Integer.valueOf(7).equals(x.intParam("ordertype"));
        int seats = parcel ? 0 : Math.max(1, x.intParam("passengers") == null ? 1 : x.intParam("passengers"));
        List<IntercityRoutes.Route> routes = trip == null ? new ArrayList<>() : minibusRoutes(x.state, trip[0], trip[1], parcel);
        if (routes.isEmpty()) {
            return StandInServer.json(StandInServer.result("SUCCESS_NO_ROUTES", trip == null
                    ? "Minibuses go from city to city: choose a destination in another city."
                    : "There are no minibus trips from " + trip[0].name + " to " + trip[1].name + " in the next days."));
        }
        String time = x.param("meetingdatetime") == null ? "" : x.param("meetingdatetime").trim();
        IntercityRoutes.Route chosen = null;
        for (IntercityRoutes.Route r : routes) {
            chosen = r.start.equals(time) ? r : chosen;
        }
        if (!time.isEmpty() && chosen == null) {
            return StandInServer.json(StandInServer.result("SUCCESS_NO_ROUTES", "The trip of " + IntercityRoutes.startText(time)
                    + " is no longer open for booking: choose another time."));
        }
        if (chosen != null && chosen.seats - chosen.occupied() < seats) {
            return StandInServer.json(StandInServer.result("SUCCESS_MANY_PASSENGERS", "No seats left: the trip of "
                    + IntercityRoutes.startText(chosen.start) + " has " + (chosen.seats - chosen.occupied()) + " free seats."));
        }
        int seat = IntercityRoutes.seatPrice(trip[0], trip[1]);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("price_full", parcel ? seat / 2.0 : (double) seat * seats);
        d.put("lat_meet_place", chosen == null ? 0.0 : chosen.lat);
        d.put("lng_meet_place", chosen == null ? 0.0 : chosen.lng);
        d.put("meet_place", chosen == null ? "" : chosen.meetPlace);
        d.put("price_meeting_address", 0.0);
        d.put("comment", chosen == null ? "Choose a trip: " + routes.size() + " over the next days."
                : IntercityRoutes.startText(chosen.start) + ", meeting at " + chosen.meetPlace + ": "
                + chosen.occupied() + " of " + chosen.seats + " seats booked.");
        d.put("button_title", parcel ? "Send the parcel" : seats == 1 ? "Book 1 seat" : "Book " + seats + " seats");
        d.put("price_seat", (double) seat);
        d.put("price_package", seat / 2.0);
        d.put("schedule_header", trip[0].name + " \u2192 " + trip[1].name);
        List<Map<String, Object>> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        for (int n = 0; n < 3; n++) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime());
            List<Map<String, Object>> dates = new ArrayList<>();
            for (IntercityRoutes.Route r : routes) {
                if (r.start.startsWith(date)) {
                    int parcels = 0;
                    for (IntercityRoutes.Booking b : r.bookings) {
                        parcels += b.parcel ? 1 : 0;
                    }
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("date_title", r.start.substring(11));
                    t.put("date_lable", r.start.substring(11));
                    t.put("date_time", r.start);
                    t.put("has_car", true);
                    t.put("passenger_count", r.occupied());
                    t.put("date_lable_with_day_week", IntercityRoutes.startText(r.start));
                    t.put("checked", false);
                    t.put("package_count", parcels);
                    dates.add(t);
                }
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("date_title", n == 0 ? "Today" : n == 1 ? "Tomorrow" : new SimpleDateFormat("EEE, dd.MM", Locale.ENGLISH).format(day.getTime()));
            group.put("dates", dates);
            days.add(group);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        d.put("dates_trip", days);
        Map<String, Object> r = StandInServer.result("SUCCESS", "");
        r.put("value", StandInServer.GSON.toJson(d));
        return StandInServer.json(r);
    }
}
