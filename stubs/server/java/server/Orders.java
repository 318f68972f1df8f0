// Part of the stand-in of the app's server (see StandInServer): the taxi orders, held in
// State.orders by id. It stands in for the real server's order table that the passenger side fills
// (/App/CreateTaxiOrder) and the driver side reads and changes (the feed, taking an order, bids,
// a distributed offer to one driver, the passenger's cancel that the driver is told about).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Orders {

    static final String OPEN = "open";
    static final String TAKEN = "taken";
    static final String CANCELLED = "cancelled";
    static final String DONE = "done";

    /** One point of the route: the first is where the passenger is picked up. */
    static final class Point {
        final double lat;
        final double lng;
        final String str;

        Point(double lat, double lng, String str) {
            this.lat = lat;
            this.lng = lng;
            this.str = str;
        }
    }

    /** A driver's price offer on an auction order (the passenger sees it and may choose it). */
    static final class Bid {
        final int auctionId;
        final int driverId;
        double fee;
        final long at = System.currentTimeMillis();

        Bid(int auctionId, int driverId, double fee) {
            this.auctionId = auctionId;
            this.driverId = driverId;
            this.fee = fee;
        }
    }

    static final class Order {
        final int id;
        final int passengerId;
        final long createdAt = System.currentTimeMillis();
        String status = OPEN;
        /** The driver who took the order (or whose bid the passenger chose); null while open. */
        Integer driverId;
        Long takenAt;
        int orderType = 1;
        int autoType = 1;
        int autoClass = 1;
        boolean auction;
        /** The passenger's price; for an auction the price the bids start from. */
        Double preferFee;
        int markup;
        String details = "";
        String paymentMethod = "cash";
        int passengers = 1;
        String meetingDateTime;
        String trf = "day";
        final List<Point> points = new ArrayList<>();
        final List<Bid> bids = new ArrayList<>();
        /** A distributed order is offered to one driver until offerUntil (epoch ms), then to nobody. */
        Integer offeredTo;
        long offerUntil;
        int distributeId;
        /** Set once the driver of a cancelled order has been told of the cancel. */
        boolean cancelToldDriver;
        // ---- the passenger's side (PassengerRoutes) ----
        /** The tariff's name as the passenger chose it, e.g. "Economy". */
        String tariffTitle = "";
        /** Auction ids of the offers the passenger turned down. */
        final List<Integer> rejectedBids = new ArrayList<>();
        /** Why the order was cancelled (the passenger's reason, or the driver's), for the history. */
        String cancelReason = "";
        Long finishedAt;
        /** The taximeter's result when the ride ends: km driven and the full price. */
        double distanceKm;
        double priceFull;
        /** Where the car went during the ride (lat, lng pairs); the route points when no track was sent. */
        final List<double[]> track = new ArrayList<>();
        /** The passenger's score of the ride: 1 good, -1 bad, -2 the driver did not come; null before. */
        Integer score;
        final List<String> scoreItems = new ArrayList<>();
        String scoreText = "";
        double paid;
        boolean hiddenByPassenger;

        Order(int id, int passengerId) {
            this.id = id;
            this.passengerId = passengerId;
        }

        Bid bidOf(int driverId) {
            for (Bid b : bids) {
                if (b.driverId == driverId) {
                    return b;
                }
            }
            return null;
        }
    }

    private Orders() {
    }

    /** The passenger's status of the order as the app's feed knows it: -1 searching, 3 taken, 7 done, 8 cancelled. */
    /** The order's points as the app's Endpoint JSON objects (str, lat, lng). */
    static List<Map<String, Object>> endpoints(Order o) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Point p : o.points) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("str", p.str);
            m.put("lat", p.lat);
            m.put("lng", p.lng);
            list.add(m);
        }
        return list;
    }

    static int passengerStatus(Order o) {
        switch (o.status) {
            case TAKEN: return 3;
            case DONE: return 7;
            case CANCELLED: return 8;
            default: return -1;
        }
    }

    /** Ends the ride: the taximeter's km (from the track, else the route) and the price (the chosen bid, else the order's). */
    static void finish(Order o, Double priceFull) {
        List<double[]> path = new ArrayList<>(o.track);
        if (path.size() < 2) {
            path.clear();
            for (Point p : o.points) {
                path.add(new double[]{p.lat, p.lng});
            }
        }
        double km = 0;
        for (int i = 1; i < path.size(); i++) {
            km += State.distanceKm(path.get(i - 1)[0], path.get(i - 1)[1], path.get(i)[0], path.get(i)[1]);
        }
        o.distanceKm = km;
        Bid bid = o.driverId == null ? null : o.bidOf(o.driverId);
        o.priceFull = priceFull != null ? priceFull : bid != null ? bid.fee : o.preferFee == null ? 0 : o.preferFee;
        o.status = DONE;
        o.finishedAt = System.currentTimeMillis();
    }

    /** A new open order of this passenger, stored in State.orders. */
    static Order create(State state, State.Account passenger) {
        Order order = new Order(state.nextOrderId++, passenger.id);
        state.orders.put(order.id, order);
        return order;
    }
}
