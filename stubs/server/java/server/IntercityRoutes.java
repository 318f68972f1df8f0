// Part of the stand-in of the app's server (see StandInServer): trips between cities. It stands in
// for the real server's companion (ride-share) board and its route taxi (minibus) service, with
// the data in memory (IntercityRoutes.Data, held by State.intercity). Formats follow the callers:
// companions.CompanionOrderApi / CompanionApi (ResponseModel, the list as JSON text in "value",
// text "COMPLETE" on the last page), app.minibus.* view models and handlers (ResponseModel codes,
// FeedRouteModel, DateTripsDriver, RouteTaxiBeforeCreateModel) and ApiClient's form fields.
//   POST /AppTaxiBus/GetDriverOrdersList, /GetPassengerOrdersList (autotypeid, from, to, page, offset)
//       POST /AppTaxiBus/CallForOrder (id)                 the caller gets the owner's number
//   POST /AppTaxiBus/DriverOrderAdd|Edit|Delete, /PassengerOrderAdd|Edit|Delete
//   POST /App/RouteTaxiBeforeCreate                        seats of the minibus, the driver's frequent routes
//   POST /App/GetRouteDateTrips (from_localityid, to_localityid)       departure times by day
//       POST /App/RouteTaxiStatusDate (...)                the driver's takings as plain text
//       POST /App/RouteTaxiCreate (...)                    a new route (FeedRouteModel in "value")
//   POST /App/RouteTaxiAccept (id, taxiorderid[])          form a route from passengers' requests
//   POST /App/FeedRouteTaxiOrders (history, date)          active routes, or the history of one day
//       POST /App/RouteTaxiChangeSeatCount, /App/ChangeTakeParcels, /App/RouteTaxiOnWay,
//            /App/RouteTaxiDone, /App/RouteTaxiDelete, /App/FeedDeleteOrder (a passenger of a route)
// A route (Route) is one driver's trip from city to city at a departure time ("yyyy-MM-dd HH:mm"),
// with a meeting place, a seat count, parcels taken or not, a state ("create" = formed, "onway",
// "done") and its passengers' bookings. A booking (Booking: seats, or a parcel) is made by the
// passenger's side through book(...): it goes onto a route of that day with room, fails with
// "no seats left" when the route is full, or waits as a request; the waiting requests of one city
// pair and day form a feed update (feedUpdates(...), the driver feed's FeedUpdateModel) that a
// driver turns into a route with /App/RouteTaxiAccept.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class IntercityRoutes {

    static final int PAGE_SIZE = 10;
    /** Seats of a driver's minibus (the most a route can offer). */
    static final int MINIBUS_SEATS = 15;

    static final class Companion {
        long id;
        int ownerId;
        /** 1 a driver's offer, 2 a passenger's request. */
        int kind;
        int autotypeid;
        State.City from;
        State.City to;
        String travelDate;
        String descr = "";
        Long autoId;
        String autoName;
        Double price;
        String createdAt;
        int calls;
    }

    static final class Booking {
        int orderId;
        int passengerId;
        String phone;
        int fromId;
        int toId;
        String day;
        int seats;
        boolean parcel;
        String details;
        double fee;
        String address;
        double lat;
        double lng;
        Route route;
    }

    static final class Route {
        long id;
        int driverId;
        State.City from;
        State.City to;
        String start;
        String meetPlace = "";
        double lat;
        double lng;
        int seats;
        boolean parcels;
        String state = "create";
        String doneDay;
        final List<Booking> bookings = new ArrayList<>();

        int occupied() {
            int n = 0;
            for (Booking b : bookings) {
                n += b.seats;
            }
            return n;
        }
    }

    /** Everything this area keeps; State.intercity holds the one instance. */
    static final class Data {
        final List<Companion> companions = new ArrayList<>();
        final List<Route> routes = new ArrayList<>();
        final List<Booking> bookings = new ArrayList<>();
        final Map<String, Long> feedUpdateIds = new LinkedHashMap<>();
        long nextCompanionId = 501;
        long nextRouteId = 9001;
        int nextOrderId = 70001;
    }

    private IntercityRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/AppTaxiBus/GetDriverOrdersList", true, x -> companionList(x, 1));
        s.route("/AppTaxiBus/GetPassengerOrdersList", true, x -> companionList(x, 2));
        s.route("/AppTaxiBus/DriverOrderAdd", true, x -> companionSave(x, 1, true));
        s.route("/AppTaxiBus/DriverOrderEdit", true, x -> companionSave(x, 1, false));
        s.route("/AppTaxiBus/PassengerOrderAdd", true, x -> companionSave(x, 2, true));
        s.route("/AppTaxiBus/PassengerOrderEdit", true, x -> companionSave(x, 2, false));
        s.route("/AppTaxiBus/DriverOrderDelete", true, x -> companionDelete(x, 1));
        s.route("/AppTaxiBus/PassengerOrderDelete", true, x -> companionDelete(x, 2));
        s.route("/AppTaxiBus/CallForOrder", true, IntercityRoutes::companionCall);
        s.route("/App/RouteTaxiBeforeCreate", true, IntercityRoutes::beforeCreate);
        s.route("/App/GetRouteDateTrips", true, IntercityRoutes::dateTrips);
        s.route("/App/RouteTaxiStatusDate", true, IntercityRoutes::takings);
        s.route("/App/RouteTaxiCreate", true, IntercityRoutes::createRoute);
        s.route("/App/RouteTaxiAccept", true, IntercityRoutes::acceptRequests);
        s.route("/App/FeedRouteTaxiOrders", true, IntercityRoutes::routeList);
        s.route("/App/RouteTaxiChangeSeatCount", true, IntercityRoutes::changeSeats);
        s.route("/App/ChangeTakeParcels", true, IntercityRoutes::changeParcels);
        s.route("/App/RouteTaxiOnWay", true, IntercityRoutes::onWay);
        s.route("/App/RouteTaxiDone", true, IntercityRoutes::done);
        s.route("/App/RouteTaxiDelete", true, IntercityRoutes::deleteRoute);
        s.route("/App/FeedDeleteOrder", true, IntercityRoutes::removePassenger);
    }

    private static MiniHttp.Response ok(String text, Object value) {
        Map<String, Object> m = StandInServer.result("SUCCESS", text);
        m.put("value", value == null ? null : value instanceof String ? value : StandInServer.GSON.toJson(value));
        return StandInServer.json(m);
    }

    private static MiniHttp.Response fail(String code, String text) {
        return StandInServer.json(StandInServer.result(code, text));
    }

    private static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }

    private static Date parse(String s, String pattern) {
        try {
            return s == null ? null : new SimpleDateFormat(pattern, Locale.ROOT).parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The price of one seat between two cities: 15 tenge a km, in whole hundreds, at least 1000. */
    static int seatPrice(State.City from, State.City to) {
        double km = State.distanceKm(from.lat, from.lng, to.lat, to.lng);
        return (int) Math.max(1000, Math.round(km * 15 / 100) * 100);
    }

    // ---- companions ----

    private static Map<String, Object> companionModel(StandInServer.Exchange x, Companion c) {
        State.Account owner = x.state.account(c.ownerId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_id", c.id);
        m.put("order_type", c.kind);
        m.put("autotypeid", c.autotypeid);
        m.put("account_id", c.ownerId);
        m.put("account_name", owner == null ? "" : owner.name);
        m.put("account_photo", "");
        m.put("contact_phone", owner == null ? "" : owner.phone);
        m.put("is_owner", c.ownerId == x.account.id);
        m.put("locality_from_id", c.from.id);
        m.put("locality_from_name", c.from.name);
        m.put("locality_to_id", c.to.id);
        m.put("locality_to_name", c.to.name);
        m.put("travel_date", c.travelDate);
        m.put("descr", c.descr);
        m.put("auto_id", c.autoId);
        m.put("auto_name", c.autoName);
        m.put("auto_picture", "");
        m.put("price", c.price);
        m.put("created_at", c.createdAt);
        return m;
    }

    /** Open orders of one kind and vehicle type, filtered by the cities chosen (0 = any), soonest first. */
    private static MiniHttp.Response companionList(StandInServer.Exchange x, int kind) {
        int type = x.intParam("autotypeid") == null ? 1 : x.intParam("autotypeid");
        long from = x.intParam("from") == null ? 0 : x.intParam("from");
        long to = x.intParam("to") == null ? 0 : x.intParam("to");
        int page = Math.max(1, x.intParam("page") == null ? 1 : x.intParam("page"));
        int offset = Math.max(0, x.intParam("offset") == null ? 0 : x.intParam("offset"));
        String now = fmt(new Date(), "yyyy-MM-dd HH:mm");
        List<Companion> found = new ArrayList<>();
        for (Companion c : x.state.intercity.companions) {
            if (c.kind == kind && c.autotypeid == type && (from == 0 || c.from.id == from) && (to == 0 || c.to.id == to)
                    && c.travelDate.compareTo(now) >= 0) {
                found.add(c);
            }
        }
        found.sort((a, b) -> a.travelDate.compareTo(b.travelDate));
        int start = Math.min(found.size(), (page - 1) * PAGE_SIZE + offset);
        int end = Math.min(found.size(), (page - 1) * PAGE_SIZE + PAGE_SIZE);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Companion c : found.subList(start, Math.max(start, end))) {
            items.add(companionModel(x, c));
        }
        Map<String, Object> m = StandInServer.result("SUCCESS", end >= found.size() ? "COMPLETE" : "");
        m.put("value", StandInServer.GSON.toJson(items));
        return StandInServer.json(m);
    }

    private static Companion ownCompanion(StandInServer.Exchange x, int kind) {
        Integer id = x.intParam("order_id");
        for (Companion c : x.state.intercity.companions) {
            if (id != null && c.id == id && c.kind == kind && c.ownerId == x.account.id) {
                return c;
            }
        }
        return null;
    }

    private static MiniHttp.Response companionSave(StandInServer.Exchange x, int kind, boolean add) {
        Companion c = add ? new Companion() : ownCompanion(x, kind);
        if (c == null) {
            return fail("ERROR", "This order is no longer yours to change.");
        }
        State.City from = x.state.city(x.intParam("from"));
        State.City to = x.state.city(x.intParam("to"));
        if (from == null || to == null || from == to) {
            return fail("ERROR", "Choose two different cities.");
        }
        Date date = parse(x.param("travel_date"), "yyyy-MM-dd HH:mm");
        if (date == null || date.getTime() < System.currentTimeMillis() - 60_000) {
            return fail("ERROR", "Choose a date and time that are still ahead.");
        }
        Double price = null;
        if (kind == 1) {
            Integer autoId = x.intParam("auto_id");
            price = x.doubleParam("price");
            if (autoId == null || autoId <= 0) {
                return fail("ERROR", "Choose the car you will drive.");
            }
            if (price == null || price <= 0) {
                return fail("ERROR", "Enter the price of a seat.");
            }
            c.autoId = (long) autoId;
        }
        Integer type = x.intParam("autotypeid");
        c.autotypeid = type == null ? 1 : type;
        c.kind = kind;
        c.from = from;
        c.to = to;
        c.travelDate = fmt(date, "yyyy-MM-dd HH:mm");
        c.descr = x.param("descr") == null ? "" : x.param("descr").trim();
        c.price = price;
        if (add) {
            c.id = x.state.intercity.nextCompanionId++;
            c.ownerId = x.account.id;
            c.createdAt = fmt(new Date(), "yyyy-MM-dd HH:mm:ss");
            x.state.intercity.companions.add(c);
        }
        return ok(add ? (kind == 1 ? "Your offer is published." : "Your request is published.") : "Your changes are saved.",
                String.valueOf(c.id));
    }

    private static MiniHttp.Response companionDelete(StandInServer.Exchange x, int kind) {
        Companion c = ownCompanion(x, kind);
        if (c == null) {
            return fail("ERROR", "This order is no longer yours to remove.");
        }
        x.state.intercity.companions.remove(c);
        return ok("The order is removed.", String.valueOf(c.id));
    }

    private static MiniHttp.Response companionCall(StandInServer.Exchange x) {
        for (Companion c : x.state.intercity.companions) {
            if (x.intParam("id") != null && c.id == x.intParam("id")) {
                State.Account owner = x.state.account(c.ownerId);
                c.calls++;
                return ok("Call " + StartRoutes.pretty(owner.phone) + ". The number is copied.", owner.phone);
            }
        }
        return fail("ERROR", "This order is no longer open.");
    }

    // ---- minibus routes ----

    /** "Today 14:00", "Tomorrow 09:30" or "05.03 14:00" for a departure "yyyy-MM-dd HH:mm". */
    static String startText(String start) {
        Date d = parse(start, "yyyy-MM-dd HH:mm");
        if (d == null) {
            return "";
        }
        String day = start.substring(0, 10);
        Calendar c = Calendar.getInstance();
        if (day.equals(fmt(c.getTime(), "yyyy-MM-dd"))) {
            return "Today " + fmt(d, "HH:mm");
        }
        c.add(Calendar.DAY_OF_MONTH, 1);
        if (day.equals(fmt(c.getTime(), "yyyy-MM-dd"))) {
            return "Tomorrow " + fmt(d, "HH:mm");
        }
        return fmt(d, "dd.MM HH:mm");
    }

    /** One booking as the app's FeedModelKt (a row of a route or of a feed update). */
    private static Map<String, Object> orderModel(Booking b, State state) {
        State.City from = state.city(b.fromId);
        State.City to = state.city(b.toId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taxiorderid", b.orderId);
        m.put("ordertypeid", b.parcel ? 7 : 6);
        m.put("passengers", b.seats);
        m.put("preferfee", b.fee);
        m.put("details", b.details);
        m.put("way", b.address + " \u2192 " + to.name);
        m.put("phone", b.phone);
        m.put("payment_method", "cash");
        m.put("cp_preview", "");
        m.put("lat", b.lat);
        m.put("lng", b.lng);
        List<Map<String, Object>> points = new ArrayList<>();
        points.add(Map.of("lat", b.lat, "lng", b.lng, "str", b.address));
        points.add(Map.of("lat", to.lat, "lng", to.lng, "str", to.name));
        m.put("wp_str", StandInServer.GSON.toJson(points));
        m.put("isChecked", false);
        return m;
    }

    /** A route as the app's FeedRouteModel. */
    static Map<String, Object> routeModel(Route r, State state) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("from_localityname", r.from.name);
        m.put("to_localityname", r.to.name);
        m.put("lat_meet_place", r.lat);
        m.put("lng_meet_place", r.lng);
        m.put("meet_place", r.meetPlace);
        m.put("count_seats", r.seats);
        m.put("count_seats_auto", Math.max(1, r.occupied()));
        m.put("count_seats_occupied", r.occupied());
        int queue = 1;
        for (Route o : state.intercity.routes) {
            if (o != r && o.id < r.id && !"done".equals(o.state) && o.from == r.from && o.to == r.to && o.start.equals(r.start)) {
                queue++;
            }
        }
        m.put("queue_position", queue);
        m.put("datestart_trip_str", startText(r.start));
        m.put("datestart_trip", r.start + ":00");
        m.put("state", r.state);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Booking b : r.bookings) {
            orders.add(orderModel(b, state));
        }
        m.put("orders", orders);
        m.put("state_detailed", "done".equals(r.state) ? "Completed" : "onway".equals(r.state) ? "On the way"
                : "You are number " + queue + " in the queue, " + r.occupied() + " of " + r.seats + " seats booked");
        m.put("receive_parcels", r.parcels);
        return m;
    }

    private static Route ownRoute(StandInServer.Exchange x, String param) {
        Integer id = x.intParam(param);
        for (Route r : x.state.intercity.routes) {
            if (id != null && r.id == id && r.driverId == x.account.id) {
                return r;
            }
        }
        return null;
    }

    private static MiniHttp.Response beforeCreate(StandInServer.Exchange x) {
        List<Map<String, Object>> guesses = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Route> routes = x.state.intercity.routes;
        for (int i = routes.size() - 1; i >= 0 && guesses.size() < 3; i--) {
            Route r = routes.get(i);
            if (r.driverId != x.account.id || seen.contains(r.from.id + ">" + r.to.id)) {
                continue;
            }
            seen.add(r.from.id + ">" + r.to.id);
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("from_localityid", r.from.id);
            g.put("from_localityname", r.from.name);
            g.put("to_localityid", r.to.id);
            g.put("to_localityname", r.to.name);
            g.put("lat_meet_place", r.lat);
            g.put("lng_meet_place", r.lng);
            g.put("meet_place", r.meetPlace);
            guesses.add(g);
        }
        Map<String, Object> m = StandInServer.result("SUCCESS", "");
        m.put("count_seats", MINIBUS_SEATS);
        m.put("route_taxi_guess", guesses);
        return StandInServer.json(m);
    }

    private static State.City[] pair(StandInServer.Exchange x) {
        State.City from = x.state.city(x.intParam("from_localityid"));
        State.City to = x.state.city(x.intParam("to_localityid"));
        return from == null || to == null || from == to ? null : new State.City[]{from, to};
    }

    /** Departure times of today and the next two days, every two hours; today starts with "in the near future". */
    private static MiniHttp.Response dateTrips(StandInServer.Exchange x) {
        State.City[] p = pair(x);
        if (p == null) {
            return fail("ERROR", "Choose two different cities.");
        }
        List<Map<String, Object>> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        long now = System.currentTimeMillis();
        for (int d = 0; d < 3; d++) {
            List<Map<String, Object>> dates = new ArrayList<>();
            if (d == 0) {
                dates.add(dateItem("", "In the near future", "In the near future", 0, "Leave as soon as the minibus is full"));
            }
            for (int h = 6; h <= 22; h += 2) {
                Calendar t = (Calendar) day.clone();
                t.set(Calendar.HOUR_OF_DAY, h);
                t.set(Calendar.MINUTE, 0);
                if (t.getTimeInMillis() <= now) {
                    continue;
                }
                String start = fmt(t.getTime(), "yyyy-MM-dd HH:mm");
                int cars = 0;
                for (Route r : x.state.intercity.routes) {
                    if (r.from == p[0] && r.to == p[1] && r.start.equals(start) && !"done".equals(r.state)) {
                        cars++;
                    }
                }
                dates.add(dateItem(start, fmt(t.getTime(), "HH:mm"), fmt(t.getTime(), "EEE, dd.MM HH:mm"), cars,
                        cars == 0 ? "You will be first in the queue" : "You will be number " + (cars + 1) + " in the queue"));
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("date_title", d == 0 ? "Today" : d == 1 ? "Tomorrow" : fmt(day.getTime(), "EEE, dd.MM"));
            group.put("dates", dates);
            if (!dates.isEmpty()) {
                days.add(group);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ok("", days);
    }

    private static Map<String, Object> dateItem(String time, String label, String labelWithDay, int cars, String comment) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date_time", time);
        m.put("date_lable", label);
        m.put("car_count", cars);
        m.put("comment", comment);
        m.put("date_lable_with_day_week", labelWithDay);
        m.put("checked", false);
        return m;
    }

    /** What the driver takes with every seat sold, as the plain text the create screen shows. */
    private static MiniHttp.Response takings(StandInServer.Exchange x) {
        State.City[] p = pair(x);
        Integer seats = x.intParam("count_seats");
        if (p == null || seats == null || seats < 1) {
            return MiniHttp.Response.of(200, "text/plain; charset=utf-8", "");
        }
        return MiniHttp.Response.of(200, "text/plain; charset=utf-8",
                "Up to " + String.format(Locale.ROOT, "%,d", seats * seatPrice(p[0], p[1])).replace(',', ' ') + " \u20b8 for " + seats + " seats");
    }

    private static MiniHttp.Response createRoute(StandInServer.Exchange x) {
        State.City[] p = pair(x);
        if (p == null) {
            return fail("ERROR", "Choose two different cities.");
        }
        Integer seats = x.intParam("count_seats");
        if (seats == null || seats < 1 || seats > MINIBUS_SEATS) {
            return fail("ERROR", "A route has from 1 to " + MINIBUS_SEATS + " seats.");
        }
        Date start = parse(x.param("datestart_trip"), "yyyy-MM-dd HH:mm");
        if (start == null) {
            return fail("ERROR", "Choose the departure time of the route.");
        }
        Double lat = x.doubleParam("lat_meet_place");
        Double lng = x.doubleParam("lng_meet_place");
        String place = x.param("meet_place") == null ? "" : x.param("meet_place").trim();
        if (lat == null || lng == null || lat == 0 || lng == 0 || place.isEmpty()) {
            return fail("ERROR", "Choose where the passengers meet you.");
        }
        Route r = new Route();
        r.id = x.state.intercity.nextRouteId++;
        r.driverId = x.account.id;
        r.from = p[0];
        r.to = p[1];
        r.start = fmt(start, "yyyy-MM-dd HH:mm");
        r.seats = seats;
        r.lat = lat;
        r.lng = lng;
        r.meetPlace = place;
        r.parcels = Boolean.TRUE.equals(x.boolParam("receive_parcels"));
        x.state.intercity.routes.add(r);
        return ok("Your route " + r.from.name + " \u2192 " + r.to.name + " (" + startText(r.start) + ") is open for booking.", routeModel(r, x.state));
    }

    /** Forms a route from requests of one feed update, or adds them to the driver's route of that trip. */
    private static MiniHttp.Response acceptRequests(StandInServer.Exchange x) {
        Integer updateId = x.intParam("id");
        List<Integer> ids = new ArrayList<>();
        for (String pair : x.request.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).startsWith("taxiorderid")) {
                ids.add(Integer.valueOf(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)));
            }
        }
        List<Booking> chosen = new ArrayList<>();
        for (Booking b : x.state.intercity.bookings) {
            if (ids.contains(b.orderId) && updateId != null && updateId.longValue() == feedUpdateId(x.state, b)) {
                if (b.route != null) {
                    return fail("ERROR_BUSY", "Another driver has already taken some of these passengers.");
                }
                chosen.add(b);
            }
        }
        if (chosen.isEmpty() || chosen.size() != ids.size()) {
            return fail("ERROR", "These requests are no longer waiting for a driver.");
        }
        Booking first = chosen.get(0);
        Route route = null;
        for (Route r : x.state.intercity.routes) {
            if (r.driverId == x.account.id && "create".equals(r.state) && r.from.id == first.fromId && r.to.id == first.toId
                    && r.start.startsWith(first.day)) {
                route = r;
            }
        }
        boolean created = route == null;
        if (created) {
            route = new Route();
            route.id = x.state.intercity.nextRouteId++;
            route.driverId = x.account.id;
            route.from = x.state.city(first.fromId);
            route.to = x.state.city(first.toId);
            route.start = first.day + " 12:00";
            route.seats = MINIBUS_SEATS;
            x.state.intercity.routes.add(route);
        }
        int seats = 0;
        for (Booking b : chosen) {
            seats += b.seats;
        }
        if (route.occupied() + seats > route.seats) {
            return fail("ERROR", "No seats left: your route has " + (route.seats - route.occupied()) + " free seats.");
        }
        for (Booking b : chosen) {
            b.route = route;
            route.bookings.add(b);
            route.parcels |= b.parcel;
        }
        if (created || route.meetPlace.isEmpty()) {
            return StandInServer.json(withValue(StandInServer.result("SUCCESS_QUESTION_MEET_PLACE",
                    "You took " + seats + " passengers. Set the seats of the route to " + route.occupied() + " and choose where you meet them?"), routeModel(route, x.state)));
        }
        return StandInServer.json(withValue(StandInServer.result("SUCCESS", "The passengers are added to your route."), routeModel(route, x.state)));
    }

    private static Map<String, Object> withValue(Map<String, Object> m, Object value) {
        m.put("value", StandInServer.GSON.toJson(value));
        return m;
    }

    /** history=true: the driver's routes that ran on the day "dd.MM.yyyy"; else the routes not yet done. */
    private static MiniHttp.Response routeList(StandInServer.Exchange x) {
        boolean history = Boolean.TRUE.equals(x.boolParam("history"));
        Date day = parse(x.param("date"), "dd.MM.yyyy");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Route r : x.state.intercity.routes) {
            if (r.driverId != x.account.id) {
                continue;
            }
            boolean done = "done".equals(r.state);
            if (history ? done && day != null && fmt(day, "yyyy-MM-dd").equals(r.doneDay) : !done) {
                list.add(routeModel(r, x.state));
            }
        }
        return StandInServer.json(list);
    }

    private static MiniHttp.Response changeSeats(StandInServer.Exchange x) {
        Route r = ownRoute(x, "id");
        if (r == null) {
            return fail("ERROR", "This route is no longer yours.");
        }
        Integer seats = x.intParam("seat_count");
        String place = x.param("meet_place") == null ? "" : x.param("meet_place").trim();
        Double lat = x.doubleParam("lat_meet_place");
        Double lng = x.doubleParam("lng_meet_place");
        if (place.length() < 3 || lat == null || lng == null || lat == 0 || lng == 0) {
            return StandInServer.json(withValue(StandInServer.result("ERROR_MEET_POINT",
                    "Where do the passengers meet you in " + r.from.name + "?"), r.from.name));
        }
        if (seats == null || seats < Math.max(1, r.occupied()) || seats > MINIBUS_SEATS) {
            return fail("ERROR", r.occupied() + " seats are booked: the route needs from " + Math.max(1, r.occupied())
                    + " to " + MINIBUS_SEATS + " seats.");
        }
        r.seats = seats;
        r.meetPlace = place;
        r.lat = lat;
        r.lng = lng;
        return ok("Saved: " + seats + " seats, meeting at " + place + ".", null);
    }

    private static MiniHttp.Response changeParcels(StandInServer.Exchange x) {
        Route r = ownRoute(x, "route_id");
        if (r == null) {
            return fail("ERROR", "This route is no longer yours.");
        }
        r.parcels = Boolean.TRUE.equals(x.boolParam("receive_parcels"));
        return ok(r.parcels ? "You take parcels on this route." : "You take no parcels on this route.", null);
    }

    private static MiniHttp.Response onWay(StandInServer.Exchange x) {
        Route r = ownRoute(x, "id");
        if (r == null || !"create".equals(r.state)) {
            return fail("ERROR", "This route has already left.");
        }
        if (r.bookings.isEmpty()) {
            return fail("ERROR", "Nobody has booked this route yet.");
        }
        r.state = "onway";
        return ok("Have a good trip to " + r.to.name + "!", null);
    }

    private static MiniHttp.Response done(StandInServer.Exchange x) {
        Route r = ownRoute(x, "id");
        if (r == null || !"onway".equals(r.state)) {
            return fail("ERROR", "The route is not on the way.");
        }
        r.state = "done";
        r.doneDay = fmt(new Date(), "yyyy-MM-dd");
        return ok("The route is completed.", null);
    }

    private static MiniHttp.Response deleteRoute(StandInServer.Exchange x) {
        Route r = ownRoute(x, "id");
        if (r == null || "done".equals(r.state)) {
            return fail("ERROR", "This route can no longer be cancelled.");
        }
        if (!r.bookings.isEmpty()) {
            return fail("ERROR", "Passengers have booked this route: remove them first.");
        }
        x.state.intercity.routes.remove(r);
        return ok("The route is cancelled.", null);
    }

    /** A passenger refused or does not answer: the booking leaves the driver's route. Other orders: not this area. */
    private static MiniHttp.Response removePassenger(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        for (Booking b : x.state.intercity.bookings) {
            if (id != null && b.orderId == id) {
                if (b.route == null || b.route.driverId != x.account.id || !"create".equals(b.route.state)) {
                    return fail("ERROR_NO_ORDER", "This passenger is not on your route.");
                }
                b.route.bookings.remove(b);
                x.state.intercity.bookings.remove(b);
                return ok("1".equals(x.param("uncall")) ? "The passenger who does not answer is removed." : "The passenger is removed.", null);
            }
        }
        return null;
    }

    // ---- for the passenger's booking and the driver's feed ----

    /**
     * A passenger books seats (or sends a parcel, seats 0) from city to city on a day
     * ("yyyy-MM-dd"), or at a route's departure ("yyyy-MM-dd HH:mm", as the passenger's order does).
     * It goes onto a driver's route of that trip, else it waits as a request.
     * Returns the new booking, or throws IllegalStateException with the text to show.
     */
    static Booking book(State state, State.Account passenger, int fromId, int toId, String day, int seats, boolean parcel,
                        String details, String address, double lat, double lng) {
        State.City from = state.city(fromId);
        State.City to = state.city(toId);
        if (from == null || to == null || from == to) {
            throw new IllegalStateException("Choose two different cities.");
        }
        Route onto = null;
        boolean full = false;
        for (Route r : state.intercity.routes) {
            if (r.from == from && r.to == to && "create".equals(r.state) && r.start.startsWith(day) && (!parcel || r.parcels)) {
                if (r.seats - r.occupied() >= seats) {
                    onto = r;
                    break;
                }
                full = true;
            }
        }
        if (onto == null && full) {
            throw new IllegalStateException("No seats left on this trip: choose another time.");
        }
        Booking b = new Booking();
        b.orderId = state.intercity.nextOrderId++;
        b.passengerId = passenger.id;
        b.phone = passenger.phone;
        b.fromId = fromId;
        b.toId = toId;
        b.day = day;
        b.seats = seats;
        b.parcel = parcel;
        b.details = details;
        b.address = address;
        b.lat = lat;
        b.lng = lng;
        int price = seatPrice(from, to);
        b.fee = parcel ? price / 2.0 : (double) price * seats;
        state.intercity.bookings.add(b);
        if (onto != null) {
            b.route = onto;
            onto.bookings.add(b);
        }
        return b;
    }

    private static long feedUpdateId(State state, Booking b) {
        return state.intercity.feedUpdateIds.computeIfAbsent(b.fromId + ">" + b.toId + "@" + b.day,
                k -> 800L + state.intercity.feedUpdateIds.size() + 1);
    }

    /** The waiting requests grouped by city pair and day, as the driver feed's FeedUpdateModel list. */
    static List<Map<String, Object>> feedUpdates(State state) {
        Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Booking b : state.intercity.bookings) {
            if (b.route != null) {
                continue;
            }
            long id = feedUpdateId(state, b);
            Map<String, Object> g = groups.get(id);
            State.City from = state.city(b.fromId);
            State.City to = state.city(b.toId);
            if (g == null) {
                g = new LinkedHashMap<>();
                g.put("id", id);
                g.put("from_localityname", from.name);
                g.put("to_localityname", to.name);
                g.put("passangers", 0);
                g.put("parcels", 0);
                g.put("price_seat", seatPrice(from, to));
                g.put("datestart_trip_str", startText(b.day + " 12:00").replace(" 12:00", ""));
                g.put("datestart_trip", b.day + " 00:00:00");
                g.put("share_text", "Trips " + from.name + " \u2192 " + to.name + ": book a seat in the app.");
                g.put("orders", new ArrayList<Map<String, Object>>());
                groups.put(id, g);
            }
            g.put(b.parcel ? "parcels" : "passangers", (Integer) g.get(b.parcel ? "parcels" : "passangers") + (b.parcel ? 1 : b.seats));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> orders = (List<Map<String, Object>>) g.get("orders");
            orders.add(orderModel(b, state));
        }
        return new ArrayList<>(groups.values());
    }
}
