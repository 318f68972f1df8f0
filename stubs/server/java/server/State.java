// Part of the stand-in of the app's server (see StandInServer): the data it keeps, in memory only.
// It stands in for the real server's database: accounts by phone number, sign-in codes waiting to
// be confirmed, sessions (the cookies and the x-at-ss secret each one was given), profiles, the
// list of cities and the per-city discounts. Everything is lost when the stand-in stops.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    static final int CODE_ATTEMPTS = 5;
    static final long SESSION_LIFETIME_MS = 30L * 24 * 3600 * 1000;

    static final class City {
        final int id;
        final String name;
        final String region;
        final double lat;
        final double lng;

        City(int id, String name, String region, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.region = region;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final class Discount {
        final int cityId;
        final boolean forDrivers;
        final String title;
        final int percent;

        Discount(int cityId, boolean forDrivers, String title, int percent) {
            this.cityId = cityId;
            this.forDrivers = forDrivers;
            this.title = title;
            this.percent = percent;
        }
    }

    static final class Card {
        final int id;
        final String masked;
        final String brand;

        Card(int id, String masked, String brand) {
            this.id = id;
            this.masked = masked;
            this.brand = brand;
        }
    }

    static final class Account {
        final int id;
        /** Eleven digits, no "+" (the form the app's TextFormatter.formatPhone expects). */
        final String phone;
        final long createdAt = System.currentTimeMillis();
        String name = "";
        Integer localityId;
        String language = "ru";
        boolean approved;
        boolean blocked;
        boolean driverOnline;
        /** Staff allow the driver trips between cities (minibus routes); false until they do. */
        boolean betweenCityAllow;
        double balance;
        double bonus;
        double purse;
        String device;
        String pushToken;
        String referrer;
        final List<Card> cards = new ArrayList<>();
        final Map<String, Boolean> orderTypes = new LinkedHashMap<>();
        final Set<String> seenNotices = new LinkedHashSet<>();
        final List<Integer> scores = new ArrayList<>();
        /** A driver's finished orders as FeedOrderModel JSON objects, oldest first (the order history). */
        final List<Map<String, Object>> finishedOrders = new ArrayList<>();
        /** Profile fields the settings screens changed (ProfileRoutes), laid over the profile answer. */
        final Map<String, Object> profile = new LinkedHashMap<>();

        Account(int id, String phone) {
            this.id = id;
            this.phone = phone;
            orderTypes.put("taxi", true);
            orderTypes.put("delivery", false);
            orderTypes.put("corp", false);
        }
    }

    static final class Session {
        final String sessionId;
        final String atForm;
        /** Sent as x-at-ss; the app answers with x-at-sk = RC5(account id, this secret). */
        final String secret;
        final int accountId;
        final long createdAt = System.currentTimeMillis();
        final long expiresAt = createdAt + SESSION_LIFETIME_MS;

        Session(String sessionId, String atForm, String secret, int accountId) {
            this.sessionId = sessionId;
            this.atForm = atForm;
            this.secret = secret;
            this.accountId = accountId;
        }
    }

    static final class PendingCode {
        final String code;
        final String channel;
        final long expiresAt;
        int attemptsLeft = CODE_ATTEMPTS;

        PendingCode(String code, String channel, long expiresAt) {
            this.code = code;
            this.channel = channel;
            this.expiresAt = expiresAt;
        }
    }

    static final class BusinessRequest {
        final int number;
        final Integer accountId;
        final String company;
        final String contact;

        BusinessRequest(int number, Integer accountId, String company, String contact) {
            this.number = number;
            this.accountId = accountId;
            this.company = company;
            this.contact = contact;
        }
    }

    final Map<String, Account> accountsByPhone = new HashMap<>();
    final Map<Integer, Account> accountsById = new HashMap<>();
    final Map<String, Session> sessionsById = new HashMap<>();
    final Map<String, Session> sessionsByForm = new HashMap<>();
    final Map<String, PendingCode> pendingCodes = new HashMap<>();
    /** The last code "sent" to each phone, kept after use so tests can read it. */
    final Map<String, String> lastCodes = new HashMap<>();
    final List<City> cities = new ArrayList<>();
    final List<Discount> discounts = new ArrayList<>();
    final List<BusinessRequest> businessRequests = new ArrayList<>();
    /** The detail pages by id, each its title and HTML body (WebPages.publish). */
    final Map<String, String[]> pages = new LinkedHashMap<>();
    /** Trips between cities: companion orders, minibus routes and their bookings (IntercityRoutes; the passenger's seat booking goes through it). */
    final IntercityRoutes.Data intercity = new IntercityRoutes.Data();
    /** The taxi orders by id (Orders): passengers create them, drivers take them. */
    final Map<Integer, Orders.Order> orders = new LinkedHashMap<>();
    int nextOrderId = 5001;
    private final SecureRandom random = new SecureRandom();
    private int nextAccountId = 1001;
    private int nextCardId = 1;

    State() {
        cities.add(new City(1, "Almaty", "Almaty Region", 43.2389, 76.8897));
        cities.add(new City(2, "Astana", "Akmola Region", 51.1694, 71.4491));
        cities.add(new City(3, "Shymkent", "Turkistan Region", 42.3417, 69.5901));
        cities.add(new City(4, "Karaganda", "Karaganda Region", 49.8047, 73.1094));
        cities.add(new City(5, "Aktobe", "Aktobe Region", 50.2839, 57.1670));
        cities.add(new City(6, "Pavlodar", "Pavlodar Region", 52.2873, 76.9674));
        cities.add(new City(7, "Taraz", "Jambyl Region", 42.9000, 71.3667));
        cities.add(new City(8, "Ust-Kamenogorsk", "East Kazakhstan Region", 49.9481, 82.6278));

        discounts.add(new Discount(1, false, "First ride in the city", 20));
        discounts.add(new Discount(1, false, "Night rides, 00:00 to 06:00", 10));
        discounts.add(new Discount(1, true, "Lower commission for the first 50 orders", 50));
        discounts.add(new Discount(2, false, "Rides to the airport", 15));
        discounts.add(new Discount(2, true, "Commission-free Sundays", 100));
        discounts.add(new Discount(3, false, "First ride in the city", 25));
    }

    // ---- phones and codes ----

    /** "+7 (701) 234-56-78", "+77012345678" and "77012345678" all give "77012345678"; null if not a +7 number. */
    static String phoneKey(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("7") ? digits : null;
    }

    String newCode(String phoneKey, String channel) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        pendingCodes.put(phoneKey, new PendingCode(code, channel, System.currentTimeMillis() + CODE_LIFETIME_MS));
        lastCodes.put(phoneKey, code);
        return code;
    }

    // ---- accounts and sessions ----

    Account account(int id) {
        return accountsById.get(id);
    }

    Account accountByPhone(String phoneKey) {
        return accountsByPhone.get(phoneKey);
    }

    Account createAccount(String phoneKey) {
        Account account = new Account(nextAccountId++, phoneKey);
        accountsByPhone.put(phoneKey, account);
        accountsById.put(account.id, account);
        return account;
    }

    Session openSession(Account account) {
        Session session = new Session(token(16), token(20), token(12), account.id);
        sessionsById.put(session.sessionId, session);
        sessionsByForm.put(session.atForm, session);
        return session;
    }

    /** The session named by the SessionId cookie, else by the AtForm cookie; null when unknown or expired. */
    Session sessionFor(Map<String, String> cookies) {
        Session session = null;
        String sid = cookies.get(StandInServer.SESSION_COOKIE);
        if (sid != null) {
            session = sessionsById.get(sid);
        }
        if (session == null && cookies.get(StandInServer.FORM_COOKIE) != null) {
            session = sessionsByForm.get(cookies.get(StandInServer.FORM_COOKIE));
        }
        if (session != null && session.expiresAt < System.currentTimeMillis()) {
            sessionsById.remove(session.sessionId);
            sessionsByForm.remove(session.atForm);
            return null;
        }
        return session;
    }

    Card addCard(Account account, String digits) {
        String brand = digits.startsWith("4") ? "Visa" : digits.startsWith("5") ? "Mastercard" : "Card";
        String masked = digits.substring(0, 4) + " **** **** " + digits.substring(digits.length() - 4);
        Card card = new Card(nextCardId++, masked, brand);
        account.cards.add(card);
        return card;
    }

    // ---- cities ----

    City city(Integer id) {
        if (id == null) {
            return null;
        }
        for (City c : cities) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** Cities whose name contains the query, ignoring case; all of them for an empty query. */
    List<City> findCities(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<City> found = new ArrayList<>();
        for (City c : cities) {
            if (q.isEmpty() || c.name.toLowerCase(Locale.ROOT).contains(q)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The nearest city within maxKm of the point, or null. */
    City nearestCity(double lat, double lng, double maxKm) {
        City best = null;
        double bestKm = maxKm;
        for (City c : cities) {
            double km = distanceKm(lat, lng, c.lat, c.lng);
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    List<Discount> discounts(Integer cityId, boolean forDrivers) {
        List<Discount> found = new ArrayList<>();
        for (Discount d : discounts) {
            if (cityId != null && d.cityId == cityId && d.forDrivers == forDrivers) {
                found.add(d);
            }
        }
        return found;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.toString();
    }
}
