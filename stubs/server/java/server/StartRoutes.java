// Part of the stand-in of the app's server (see StandInServer): the JSON endpoints of the start
// jobs, standing in for the real server's sign-in, profile, city and main-screen endpoints.
// Request and answer formats follow the app's own code: api.ApiService (Retrofit, form fields),
// app.device.ApiClient and app.device.FeedHelper (loopj form POSTs), and the models the callers
// parse (ResponseModel, DriverProfileModel, CityModel, BalanceModel, OnlineOrderEnterModel,
// TechDataModel, MenuFromServerModel).
//   POST /App/SendCode (phone, type sms|call, device)               ApiService.sendCode
//       POST /App/ConfirmCode (phone, code, device, token, referrer...) ApiService.submitCode
//       GET  /App/DriverProfile                                     ApiService.getDriverProfile
//       POST /App/AccountSaveLanguage (language)                    FeedHelper.sendLanguage
//       POST /PublicData/NearestCity (latitude, longitude)          FeedHelper.updateCity
//   POST /App/GetLocalities (str)                                   ApiClient.sendSearchQuery
//       POST /App/ChangeActiveLocality (loc)                        ApiClient.sendLocationId
//       POST /App/AccountProfile                                    ApiClient.sendAccountProfile
//   POST /App/OnlineOrderEnter                                      FeedHelper.loadOnlineOrderEnter
//       POST /App/AccountBalance                                    ApiClient.sendAccountBalance (exit ping, balance)
//       POST /App/TechData                                          FeedHelper.loadTechData
//       POST /App/DriverOffline                                     FeedHelper.clearSession (driver logout)
//       POST /App/CheckOrderType (type), /App/OrderTypeSwitch (type, enabled)  driver order-type switch
// The public method at the end is what staff do: allow a driver trips between cities (the profile's
// between_city_allow, false until then).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StartRoutes {

    private StartRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/App/SendCode", false, StartRoutes::sendCode);
        s.route("/App/ConfirmCode", false, StartRoutes::confirmCode);
        s.route("/App/DriverProfile", true, x -> StandInServer.json(profile(x)));
        s.route("/App/AccountProfile", true, x -> StandInServer.json(profile(x)));
        s.route("/App/AccountSaveLanguage", true, StartRoutes::saveLanguage);
        s.route("/PublicData/NearestCity", false, StartRoutes::nearestCity);
        s.route("/App/GetLocalities", false, StartRoutes::localities);
        s.route("/App/ChangeActiveLocality", true, StartRoutes::changeLocality);
        s.route("/App/OnlineOrderEnter", true, StartRoutes::onlineOrderEnter);
        s.route("/App/AccountBalance", true, StartRoutes::balance);
        s.route("/App/TechData", true, StartRoutes::techData);
        s.route("/App/DriverOffline", true, StartRoutes::driverOffline);
        s.route("/App/CheckOrderType", true, StartRoutes::checkOrderType);
        s.route("/App/OrderTypeSwitch", true, StartRoutes::orderTypeSwitch);
    }

    // ---- sign-in ----

    /** Makes a new 4-digit code for the phone and "sends" it: the stand-in prints it. */
    private static MiniHttp.Response sendCode(StandInServer.Exchange x) {
        String phone = State.phoneKey(x.param("phone"));
        String type = x.param("type");
        if (phone == null) {
            return StandInServer.json(StandInServer.result("ERROR", "Enter a valid phone number: +7 and 10 digits."));
        }
        if (!"sms".equals(type) && !"call".equals(type)) {
            return StandInServer.json(StandInServer.result("ERROR", "Choose how to get the code: by SMS or by a call."));
        }
        State.Account existing = x.state.accountByPhone(phone);
        if (existing != null && existing.blocked) {
            return StandInServer.json(StandInServer.result("ERROR", "This number is blocked. Contact support."));
        }
        String code = x.state.newCode(phone, type);
        if ("sms".equals(type)) {
            System.out.println("[stand-in] SMS to +" + phone + ": code " + code);
            return StandInServer.json(StandInServer.result("SUCCESS", "The code was sent by SMS to " + pretty(phone) + "."));
        }
        System.out.println("[stand-in] call to +" + phone + ": the code said is " + code);
        return StandInServer.json(StandInServer.result("SUCCESS", "We are calling " + pretty(phone) + ". Enter the code you hear."));
    }

    /**
     * Checks the code; on a match signs the phone in (creating its account on first sign-in) and
     * opens a session: cookies SessionId and AtForm, and the x-at-ss secret.
     */
    private static MiniHttp.Response confirmCode(StandInServer.Exchange x) {
        String phone = State.phoneKey(x.param("phone"));
        String code = x.param("code") == null ? "" : x.param("code").trim();
        State.PendingCode pending = phone == null ? null : x.state.pendingCodes.get(phone);
        if (pending == null) {
            return StandInServer.json(StandInServer.result("ERROR", "Ask for a code first."));
        }
        if (pending.expiresAt < System.currentTimeMillis()) {
            x.state.pendingCodes.remove(phone);
            return StandInServer.json(StandInServer.result("ERROR", "The code has expired. Ask for a new one."));
        }
        if (!pending.code.equals(code)) {
            pending.attemptsLeft--;
            if (pending.attemptsLeft <= 0) {
                x.state.pendingCodes.remove(phone);
                return StandInServer.json(StandInServer.result("ERROR", "Wrong code. Ask for a new one."));
            }
            return StandInServer.json(StandInServer.result("ERROR", "Wrong code. Attempts left: " + pending.attemptsLeft + "."));
        }
        x.state.pendingCodes.remove(phone);
        State.Account account = x.state.accountByPhone(phone);
        boolean created = account == null;
        if (created) {
            account = x.state.createAccount(phone);
        }
        account.device = x.param("device");
        if (x.param("token") != null && !x.param("token").isEmpty()) {
            account.pushToken = x.param("token");
        }
        if (x.param("referrerData") != null && !x.param("referrerData").isEmpty()) {
            account.referrer = x.param("referrerData");
        }
        State.Session session = x.state.openSession(account);
        x.session = session;
        x.account = account;
        Map<String, Object> body = StandInServer.result("SUCCESS", created ? "Welcome! Your account " + account.id + " was created." : "");
        body.put("account_id", String.valueOf(account.id));
        MiniHttp.Response response = StandInServer.json(body);
        response.header("Set-Cookie", StandInServer.SESSION_COOKIE + "=" + session.sessionId + "; path=/; HttpOnly");
        response.header("Set-Cookie", StandInServer.FORM_COOKIE + "=" + session.atForm + "; path=/; HttpOnly");
        return response;
    }

    /** The app's DriverProfileModel, for passenger and driver alike. */
    static Map<String, Object> profile(StandInServer.Exchange x) {
        State.Account a = x.account;
        State.City city = x.state.city(a.localityId);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("account_id", a.id);
        p.put("accountname", a.name);
        p.put("phone", a.phone);
        List<Map<String, Object>> phones = new ArrayList<>();
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("phone", a.phone);
        main.put("ismain", true);
        phones.add(main);
        p.put("phones", phones);
        p.put("locality_id", city == null ? null : city.id);
        p.put("locality_name", city == null ? null : city.name);
        p.put("is_blocked", a.blocked);
        p.put("is_approved", a.approved);
        p.put("rating", rating(a));
        p.put("discount", 0);
        p.put("datebirth", null);
        p.put("pic_full", "");
        p.put("pic_prev", "");
        p.put("pic_checked", false);
        p.put("auto_pic", "");
        p.put("active_auto", null);
        p.put("between_city_allow", a.betweenCityAllow);
        p.put("air_conditioning", false);
        p.put("animal", false);
        p.put("baby_chair", false);
        p.put("drunk", false);
        p.put("smoke", false);
        p.put("send_order_popup_window", true);
        p.put("send_tb_push", true);
        p.put("send_notif_feed_push", true);
        p.put("show_order", "all");
        Map<String, Object> visibility = new LinkedHashMap<>();
        visibility.put("orders_above_corp_clients", Boolean.TRUE.equals(a.orderTypes.get("corp")));
        visibility.put("orders_above_minivan", false);
        visibility.put("orders_above_optimal_comfort", false);
        visibility.put("orders_above_universal", false);
        p.put("setting_visibility", visibility);
        p.putAll(a.profile);
        return p;
    }

    /** Average of the account's scores with two decimals; "5.00" before the first score. */
    private static String rating(State.Account a) {
        if (a.scores.isEmpty()) {
            return "5.00";
        }
        double sum = 0;
        for (int s : a.scores) {
            sum += s;
        }
        return String.format(Locale.ROOT, "%.2f", sum / a.scores.size());
    }

    private static MiniHttp.Response saveLanguage(StandInServer.Exchange x) {
        String language = x.param("language");
        if (!"ru".equals(language) && !"kk".equals(language) && !"en".equals(language)) {
            return StandInServer.json(StandInServer.result("ERROR", "Unknown language."));
        }
        x.account.language = language;
        return StandInServer.json(StandInServer.result("SUCCESS", ""));
    }

    /** The app's CityModel of the city nearest to the point (within 150 km), or {} when none is near. */
    private static MiniHttp.Response nearestCity(StandInServer.Exchange x) {
        Double lat = x.doubleParam("latitude");
        Double lng = x.doubleParam("longitude");
        State.City city = lat == null || lng == null ? null : x.state.nearestCity(lat, lng, 150);
        return StandInServer.json(city == null ? new LinkedHashMap<>() : cityModel(city));
    }

    // ---- city ----

    static Map<String, Object> cityModel(State.City c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RecordID", c.id);
        m.put("RecordName", c.name);
        m.put("RecordExt", c.name + ", " + c.region);
        m.put("RecordLatitude", c.lat);
        m.put("RecordLongitude", c.lng);
        return m;
    }

    private static MiniHttp.Response localities(StandInServer.Exchange x) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.City c : x.state.findCities(x.param("str"))) {
            list.add(cityModel(c));
        }
        return StandInServer.json(list);
    }

    private static MiniHttp.Response changeLocality(StandInServer.Exchange x) {
        State.City city = x.state.city(x.intParam("loc"));
        if (city == null) {
            return StandInServer.json(StandInServer.result("ERROR", "Choose a city from the list."));
        }
        x.account.localityId = city.id;
        return StandInServer.json(StandInServer.result("SUCCESS", "Your city is now " + city.name + "."));
    }

    // ---- main screen ----

    /** The app's OnlineOrderEnterModel: the passenger menu item, the purse, a popup not yet seen. */
    private static MiniHttp.Response onlineOrderEnter(StandInServer.Exchange x) {
        State.Account a = x.account;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("account_id", String.valueOf(a.id));
        List<Map<String, Object>> menu = new ArrayList<>();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", "Trips between cities");
        item.put("url", x.base + "/Page/PassengerMenu");
        item.put("icon", a.seenNotices.contains("menu") ? "one" : "new");
        item.put("isNew", !a.seenNotices.contains("menu"));
        menu.add(item);
        m.put("menu", menu);
        m.put("mny", a.purse);
        m.put("must_approve", false);
        m.put("phone_quest", null);
        m.put("pin", null);
        m.put("debt", null);
        m.put("share_app_text", "Ride with me: sign up with the code P" + a.id + " and get a discount on your first ride.");
        String notice = WebPages.nextNotice(x);
        m.put("url_popup", notice == null ? null : x.base + "/Page/Popup?id=" + notice);
        return StandInServer.json(m);
    }

    /** The app's BalanceModel of the account. */
    private static MiniHttp.Response balance(StandInServer.Exchange x) {
        State.Account a = x.account;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("balance", a.balance);
        m.put("bonus", a.bonus);
        m.put("badges", 0.0);
        m.put("badges_sale", 0.0);
        m.put("bonus_withdrawal", a.bonus > 0);
        m.put("cashless", a.cards.size());
        m.put("cashless_balance_qw", 0.0);
        m.put("cashless_corp", 0.0);
        m.put("freeorders", 0);
        m.put("undistributedbalance", 0.0);
        m.put("walletId", "W" + a.id);
        return StandInServer.json(m);
    }

    /** The app's TechDataModel: no update, the session secret as atkey, a notice when the session ends soon. */
    private static MiniHttp.Response techData(StandInServer.Exchange x) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("update_version", null);
        m.put("must_update_version", null);
        m.put("atkey", x.session.secret);
        m.put("unread_messages", "0");
        long left = x.session.expiresAt - System.currentTimeMillis();
        m.put("auth_cookie_end_text", left < 3L * 24 * 3600 * 1000
                ? "Your sign-in ends in " + Math.max(0, left / 3600000) + " h. Sign in again to keep using the app." : null);
        return StandInServer.json(m);
    }

    private static MiniHttp.Response driverOffline(StandInServer.Exchange x) {
        x.account.driverOnline = false;
        return StandInServer.json(StandInServer.result("SUCCESS", ""));
    }

    /** First step of the driver's order-type switch: says what the change will do, or why it can't. */
    private static MiniHttp.Response checkOrderType(StandInServer.Exchange x) {
        String type = x.param("type");
        Boolean on = type == null ? null : x.account.orderTypes.get(type);
        if (on == null) {
            return StandInServer.json(StandInServer.result("ERROR", "Unknown order type."));
        }
        if (!"taxi".equals(type) && !x.account.approved) {
            return StandInServer.json(StandInServer.result("ERROR", "These orders open once your account is approved."));
        }
        String name = "taxi".equals(type) ? "taxi" : "delivery".equals(type) ? "delivery" : "corporate";
        return StandInServer.json(StandInServer.result("SUCCESS", on
                ? "<b>Stop getting " + name + " orders?</b><br>You can switch them on again at any time."
                : "<b>Get " + name + " orders?</b><br>They will appear in your feed."));
    }

    /** Second step: stores the order type's new state (the app reads no body). */
    private static MiniHttp.Response orderTypeSwitch(StandInServer.Exchange x) {
        String type = x.param("type");
        Boolean enabled = x.boolParam("enabled");
        if (type == null || enabled == null || !x.account.orderTypes.containsKey(type)) {
            return StandInServer.json(400, StandInServer.result("ERROR", "type and enabled are required."));
        }
        x.account.orderTypes.put(type, enabled);
        return StandInServer.empty();
    }

    /** Staff allow (or forbid) this phone's driver trips between cities; the account is made if it is new. */
    public static void allowBetweenCities(StandInServer s, String phone, boolean allow) {
        synchronized (s.state) {
            String key = State.phoneKey(phone);
            State.Account a = s.state.accountByPhone(key);
            (a != null ? a : s.state.createAccount(key)).betweenCityAllow = allow;
        }
    }

    /** "77012345678" as "+7 701 234-56-78". */
    static String pretty(String phoneKey) {
        return "+7 " + phoneKey.substring(1, 4) + " " + phoneKey.substring(4, 7) + "-" + phoneKey.substring(7, 9) + "-" + phoneKey.substring(9);
    }
}
