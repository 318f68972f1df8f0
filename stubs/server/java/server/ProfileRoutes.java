// Part of the stand-in of the app's server (see StandInServer): the profile, settings and support
// jobs. It stands in for the real server's account, phone-number, car, notification, achievement,
// social-share and support-chat endpoints. Codes for a new number or for deleting the account are
// not sent anywhere: they are printed like the sign-in code ("[stand-in] SMS to ...: code 1234").
// Formats follow the app's callers (ApiClient form POSTs, the AsyncTasks of PhoneNumberAdapter,
// AddCarActivity and EditCarActivity, the multipart uploads of ProfileActivity2, EditCarActivity and
// SendTechSupportMessageActivity) and the models they parse (ResponseModel, DriverProfileModel,
// DriverCarModel, AutoBrandListModel, AutoModelListModel, SocialLinksModel, OfficeAddressModel).
// What a screen changed in the profile goes into State.Account.profile, laid over /App/AccountProfile.
//   POST /App/AccountPhotoUpload (multipart photo), /App/AutoDeletePhoto (id), /App/AccountSaveDateBirth (date)
//       POST /App/OfferDriverAgree (accept), /App/OrderTypeShow (value); pages /Legal?mode=, /App/ViewPassengerStat
//   POST /App/AccountSaveAccountName (name)
//   POST /App/PhoneAdd (phone: 10 digits), /App/PhoneAddConfirm (code), /App/PhoneSetMain?phone=, /App/PhoneDelete?phone=
//   POST /App/AccountDelete, /App/AccountDeleteConfirm (code)
//   POST /App/AutoList, /App/AutoCheckActive (id), /App/AutoDelete (id)
//   POST /App/AutoBrandList2, /App/AutoModelList2 (id), /App/FeedCheckClassAuto (autobrand, automodel, year)
//       POST /App/AutoCreate (loc, autotypeid, autoclassid, autobrand, ...), /App/AutoEdit (id, ...)
//       POST /App/AutoPhotoUpload (multipart id, isMain, photo); GET /Content/Photos/<id>.jpg
//   POST /App/FeedSwitchState (state On|Off)
//   POST /App/SendAllowPushForTB, /App/SendNotifFeedPush, /App/SendOrderPopupWindow (accept)
//   page /App/MyAchievements?type=              POST /App/ShareSN (name vk|fb|tw|ok)
//   POST /App/GetSocialLinks; page /faq          page /App/SupportView   POST /App/UserCallback (text, photo)
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ProfileRoutes {

    /** The reward for the first share on each network, in bonus units. */
    static final int SHARE_BONUS = 100;

    static final class Photo {
        final int id;
        final int accountId;
        final byte[] bytes;

        Photo(int id, int accountId, byte[] bytes) {
            this.id = id;
            this.accountId = accountId;
            this.bytes = bytes;
        }

        String path() {
            return "/Content/Photos/" + id + ".jpg";
        }
    }

    static final class Car {
        final int id;
        int typeId;
        String brand;
        String model;
        int classId = 1;
        String year;
        String stateNumber;
        String color;
        Double capacity;
        Double capacity1;
        Double weight;
        Photo mainPhoto;
        final List<Photo> photos = new ArrayList<>();

        Car(int id) {
            this.id = id;
        }

        String title() {
            StringBuilder t = new StringBuilder();
            for (String part : new String[]{brand == null ? null : brand + (model == null ? "" : " " + model), stateNumber}) {
                if (part != null && !part.isEmpty()) {
                    t.append(t.length() == 0 ? "" : ", ").append(part);
                }
            }
            return t.toString();
        }
    }

    static final class Message {
        final boolean fromSupport;
        final String text;
        final Photo photo;
        final long at = System.currentTimeMillis();

        Message(boolean fromSupport, String text, Photo photo) {
            this.fromSupport = fromSupport;
            this.text = text;
            this.photo = photo;
        }
    }

    /** What the settings jobs keep for one account. */
    static final class Data {
        /** Phone numbers of the account (phone keys), the main one first. */
        final List<String> phones = new ArrayList<>();
        String pendingPhone;
        String pendingPhoneCode;
        String deleteCode;
        Photo avatar;
        final List<Car> cars = new ArrayList<>();
        Integer activeCarId;
        final Set<String> shares = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        int sentMessages;
        /** The precise-range feed state the app sent last; null until it sends one. */
        Boolean feedOn;
    }

    /** Brand -> model -> class name, the catalogue of /App/AutoBrandList2 and /App/AutoModelList2. */
    private static final Map<String, Map<String, String>> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("Toyota", models("Camry", "Comfort", "Corolla", "Economy", "Land Cruiser", "Business", "Alphard", "Minivan"));
        CATALOGUE.put("Hyundai", models("Accent", "Economy", "Elantra", "Economy", "Sonata", "Comfort", "Staria", "Minivan"));
        CATALOGUE.put("Kia", models("Rio", "Economy", "K5", "Comfort", "Carnival", "Minivan"));
        CATALOGUE.put("Lada", models("Granta", "Economy", "Vesta", "Economy", "Largus", "Universal"));
        CATALOGUE.put("Chevrolet", models("Cobalt", "Economy", "Malibu", "Comfort"));
    }

    private static Map<String, String> models(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();
    private static final Map<StandInServer, ProfileRoutes> BY_SERVER = new java.util.WeakHashMap<>();
    private final StandInServer server;
    private final Map<Integer, Data> data = new HashMap<>();
    private final Map<Integer, Photo> photos = new HashMap<>();
    private int nextPhotoId = 1;
    private int nextCarId = 501;

    private ProfileRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        ProfileRoutes p = new ProfileRoutes(s);
        BY_SERVER.put(s, p);
        s.route("/App/AccountSaveAccountName", true, p::saveName);
        s.route("/App/AccountSaveDateBirth", true, p::saveBirthday);
        s.route("/App/AccountPhotoUpload", true, p::uploadAvatar);
        s.route("/App/AutoDeletePhoto", true, p::deletePhoto);
        s.route("/App/OfferDriverAgree", true, p::offerAgree);
        s.route("/App/OrderTypeShow", true, p::orderTypeShow);
        s.route("/App/PhoneAdd", true, p::phoneAdd);
        s.route("/App/PhoneAddConfirm", true, p::phoneAddConfirm);
        s.route("/App/PhoneSetMain", true, p::phoneSetMain);
        s.route("/App/PhoneDelete", true, p::phoneDelete);
        s.route("/App/AccountDelete", true, p::accountDelete);
        s.route("/App/AccountDeleteConfirm", true, p::accountDeleteConfirm);
        s.route("/App/AutoList", true, x -> StandInServer.json(p.carList(x)));
        s.route("/App/AutoBrandList2", true, p::brands);
        s.route("/App/AutoModelList2", true, p::models);
        s.route("/App/FeedCheckClassAuto", true, p::carClass);
        s.route("/App/AutoCreate", true, p::carCreate);
        s.route("/App/AutoEdit", true, p::carEdit);
        s.route("/App/AutoCheckActive", true, p::carActivate);
        s.route("/App/AutoDelete", true, p::carDelete);
        s.route("/App/AutoPhotoUpload", true, p::carPhotoUpload);
        s.route("/App/FeedSwitchState", true, p::feedSwitch);
        s.route("/App/SendAllowPushForTB", true, x -> p.flag(x, "send_tb_push", "Intercity trip offers will come as notifications.", "Intercity trip offers will no longer come as notifications."));
        s.route("/App/SendNotifFeedPush", true, x -> p.flag(x, "send_notif_feed_push", "Important messages will come as notifications.", "Important messages will no longer come as notifications."));
        s.route("/App/SendOrderPopupWindow", true, x -> p.flag(x, "send_order_popup_window", "Suitable orders will pop up over the feed.", "Orders will no longer pop up over the feed."));
        s.route("/App/MyAchievements", false, p::achievements);
        s.route("/App/ViewPassengerStat", false, p::passengerStat);
        s.route("/Legal", false, ProfileRoutes::legal);
        s.route("/App/ShareSN", true, p::share);
        s.route("/App/GetSocialLinks", false, ProfileRoutes::socialLinks);
        s.route("/faq", false, ProfileRoutes::faq);
        s.route("/App/SupportView", false, p::supportView);
        s.route("/App/UserCallback", true, p::userCallback);
    }

    /** The language the account of this phone chose (tests read it: no screen shows it). */
    public static String language(StandInServer server, String phone) {
        synchronized (server.state) {
            State.Account a = server.state.accountByPhone(State.phoneKey(phone));
            return a == null ? null : a.language;
        }
    }

    /** Whether the account of this phone switched the precise-range feed on (no screen shows it); null until it switched. */
    public static Boolean feedOn(StandInServer server, String phone) {
        synchronized (server.state) {
            State.Account a = server.state.accountByPhone(State.phoneKey(phone));
            ProfileRoutes p = a == null ? null : BY_SERVER.get(server);
            return p != null && p.data.containsKey(a.id) ? p.data.get(a.id).feedOn : null;
        }
    }

    private Data data(State.Account a) {
        Data d = data.computeIfAbsent(a.id, k -> new Data());
        if (d.phones.isEmpty()) {
            d.phones.add(a.phone);
        }
        return d;
    }

    private static String code() {
        return String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
    }

    private static MiniHttp.Response ok(String text) {
        return StandInServer.json(StandInServer.result("SUCCESS", text));
    }

    private static MiniHttp.Response error(String text) {
        return StandInServer.json(StandInServer.result("ERROR", text));
    }

    private static String trimmed(StandInServer.Exchange x, String name) {
        String v = x.param(name);
        return v == null ? "" : v.trim();
    }

    private Photo newPhoto(State.Account a, byte[] bytes) {
        Photo photo = new Photo(nextPhotoId++, a.id, bytes);
        photos.put(photo.id, photo);
        server.route(photo.path(), false, x -> {
            MiniHttp.Response r = new MiniHttp.Response();
            r.contentType = "image/jpeg";
            r.body = photos.containsKey(photo.id) ? photo.bytes : new byte[0];
            r.status = photos.containsKey(photo.id) ? 200 : 404;
            return r;
        });
        return photo;
    }

    // ---- profile hub ----

    private MiniHttp.Response saveBirthday(StandInServer.Exchange x) {
        String date = trimmed(x, "date");
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
        format.setLenient(false);
        Date born;
        try {
            born = format.parse(date);
        } catch (ParseException e) {
            return error("Enter the date as day.month.year.");
        }
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -16);
        if (born.after(limit.getTime())) {
            return error("You must be at least 16 years old.");
        }
        x.account.profile.put("datebirth", date);
        return ok("Date of birth saved: " + date + ".");
    }

    private MiniHttp.Response uploadAvatar(StandInServer.Exchange x) {
        byte[] bytes = BalanceRoutes.multipart(x.request).get("photo");
        if (bytes == null || bytes.length == 0) {
            return error("Choose a photo to upload.");
        }
        Data d = data(x.account);
        if (d.avatar != null) {
            photos.remove(d.avatar.id);
        }
        d.avatar = newPhoto(x.account, bytes);
        x.account.profile.put("pic_full", d.avatar.path());
        x.account.profile.put("pic_prev", d.avatar.path());
        x.account.profile.put("pic_checked", false);
        return ok("Your photo was uploaded (" + (bytes.length / 1024) + " kB). It will be checked soon.");
    }

    /** Deletes the avatar or a car photo of this account by its id. */
    private MiniHttp.Response deletePhoto(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        Photo photo = id == null ? null : photos.get(id);
        if (photo == null || photo.accountId != x.account.id) {
            return error("There is no such photo.");
        }
        Data d = data(x.account);
        photos.remove(photo.id);
        if (d.avatar == photo) {
            d.avatar = null;
            x.account.profile.put("pic_full", "");
            x.account.profile.put("pic_prev", "");
            return ok("Your photo was deleted.");
        }
        for (Car c : d.cars) {
            if (c.mainPhoto == photo) {
                c.mainPhoto = null;
            }
            c.photos.remove(photo);
        }
        return ok("The photo of the car was deleted.");
    }

    private MiniHttp.Response offerAgree(StandInServer.Exchange x) {
        if (!Boolean.TRUE.equals(x.boolParam("accept"))) {
            return error("Accept the public offer to go on.");
        }
        x.account.profile.put("offer_accepted", true);
        return ok("Thank you, the public offer is accepted.");
    }

    /** The order types a driver sees in the feed (the app reads no body). */
    private MiniHttp.Response orderTypeShow(StandInServer.Exchange x) {
        String value = trimmed(x, "value");
        if (!value.equals("all") && !value.equals("taxi") && !value.equals("delivery")) {
            return StandInServer.json(400, StandInServer.result("ERROR", "value must be all, taxi or delivery."));
        }
        x.account.profile.put("show_order", value);
        return StandInServer.empty();
    }

    private static MiniHttp.Response legal(StandInServer.Exchange x) {
        boolean driver = x.param("mode") != null && x.param("mode").endsWith("driver");
        String body = driver
                ? "<ol><li>The driver takes orders through the feed and keeps to the price agreed.</li>"
                + "<li>The service commission is taken from the balance for each finished order.</li>"
                + "<li>The car and the documents must match what the profile shows.</li></ol>"
                : "<ol><li>The passenger pays the price shown when the order was made.</li>"
                + "<li>An order can be cancelled free of charge before the driver arrives.</li>"
                + "<li>Trips and payments are kept as the law requires.</li></ol>";
        return page(200, driver ? "Legal information for drivers" : "Legal information for passengers", body);
    }

    private MiniHttp.Response passengerStat(StandInServer.Exchange x) {
        if (x.account == null) {
            return signInFirst();
        }
        int trips = x.account.finishedOrders.size();
        return page(200, "Your expenses", "<p>Trips: " + trips + "</p><p>Payment cards: " + x.account.cards.size()
                + "</p><p>Bonus: " + String.format(Locale.ROOT, "%.0f", x.account.bonus) + "</p>");
    }

    // ---- name ----

    private MiniHttp.Response saveName(StandInServer.Exchange x) {
        String name = trimmed(x, "name");
        if (name.isEmpty()) {
            return error("Enter your name.");
        }
        if (name.length() > 60) {
            return error("The name is too long: 60 characters at most.");
        }
        if (x.account.approved) {
            return error("The name of an approved account can be changed only by support.");
        }
        x.account.name = name;
        x.account.profile.put("accountname", name);
        return ok("Your name is now " + name + ".");
    }

    // ---- phone numbers ----

    private void putPhones(State.Account a, Data d) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String phone : d.phones) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("phone", phone);
            m.put("ismain", phone.equals(d.phones.get(0)));
            list.add(m);
        }
        a.profile.put("phone", d.phones.get(0));
        a.profile.put("phones", list);
    }

    private MiniHttp.Response phoneAdd(StandInServer.Exchange x) {
        String digits = trimmed(x, "phone").replaceAll("\\D", "");
        String key = digits.length() == 10 ? State.phoneKey("7" + digits) : null;
        if (key == null) {
            return error("Enter a valid number: 10 digits after +7.");
        }
        Data d = data(x.account);
        if (d.phones.contains(key)) {
            return error("The number " + StartRoutes.pretty(key) + " is already yours.");
        }
        if (x.state.accountByPhone(key) != null) {
            return error("The number " + StartRoutes.pretty(key) + " belongs to another account.");
        }
        String code = code();
        d.pendingPhone = key;
        d.pendingPhoneCode = code;
        x.state.lastCodes.put(key, code);
        System.out.println("[stand-in] SMS to +" + key + ": code " + code);
        return ok("The code was sent by SMS to " + StartRoutes.pretty(key) + ".");
    }

    private MiniHttp.Response phoneAddConfirm(StandInServer.Exchange x) {
        Data d = data(x.account);
        if (d.pendingPhone == null) {
            return error("Ask for a code first.");
        }
        if (!d.pendingPhoneCode.equals(trimmed(x, "code"))) {
            return error("Wrong code. Check the SMS sent to " + StartRoutes.pretty(d.pendingPhone) + ".");
        }
        String key = d.pendingPhone;
        d.pendingPhone = null;
        d.pendingPhoneCode = null;
        if (x.state.accountByPhone(key) != null) {
            return error("The number " + StartRoutes.pretty(key) + " belongs to another account.");
        }
        d.phones.add(0, key);
        x.state.accountsByPhone.put(key, x.account);
        putPhones(x.account, d);
        return ok("Your number is now " + StartRoutes.pretty(key) + ".");
    }

    private MiniHttp.Response phoneSetMain(StandInServer.Exchange x) {
        Data d = data(x.account);
        String key = State.phoneKey(x.param("phone"));
        if (key == null || !d.phones.contains(key)) {
            return error("This number is not in your list.");
        }
        d.phones.remove(key);
        d.phones.add(0, key);
        putPhones(x.account, d);
        return ok(StartRoutes.pretty(key) + " is now your main number.");
    }

    private MiniHttp.Response phoneDelete(StandInServer.Exchange x) {
        Data d = data(x.account);
        String key = State.phoneKey(x.param("phone"));
        if (key == null || !d.phones.contains(key)) {
            return error("This number is not in your list.");
        }
        if (key.equals(d.phones.get(0))) {
            return error("The main number can't be deleted. Make another number the main one first.");
        }
        d.phones.remove(key);
        x.state.accountsByPhone.remove(key);
        putPhones(x.account, d);
        return ok("The number " + StartRoutes.pretty(key) + " was deleted.");
    }

    // ---- delete the account ----

    private MiniHttp.Response accountDelete(StandInServer.Exchange x) {
        Data d = data(x.account);
        String phone = d.phones.get(0);
        d.deleteCode = code();
        x.state.lastCodes.put(phone, d.deleteCode);
        System.out.println("[stand-in] SMS to +" + phone + ": code " + d.deleteCode + " (delete the account)");
        return ok("We sent a code to " + StartRoutes.pretty(phone) + ". Enter it to delete the account.");
    }

    private MiniHttp.Response accountDeleteConfirm(StandInServer.Exchange x) {
        Data d = data(x.account);
        if (d.deleteCode == null) {
            return error("Ask for a code first: tap \"Delete account\" in the profile.");
        }
        if (!d.deleteCode.equals(trimmed(x, "code"))) {
            return StandInServer.json(StandInServer.result("ERROR_CODE", "Wrong code. Check the SMS and try again."));
        }
        State.Account a = x.account;
        for (String phone : d.phones) {
            x.state.accountsByPhone.remove(phone);
        }
        x.state.accountsByPhone.remove(a.phone);
        x.state.accountsById.remove(a.id);
        x.state.sessionsById.values().removeIf(s -> s.accountId == a.id);
        x.state.sessionsByForm.values().removeIf(s -> s.accountId == a.id);
        for (Car c : d.cars) {
            removePhotos(c);
        }
        if (d.avatar != null) {
            photos.remove(d.avatar.id);
        }
        data.remove(a.id);
        return ok("Your account " + a.id + " was deleted.");
    }

    // ---- cars ----

    private Map<String, Object> carModel(Car c, Data d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("autoid", c.id);
        m.put("autotypeid", c.typeId);
        m.put("autobrand", c.brand);
        m.put("automodel", c.model);
        m.put("autoclassid", c.classId);
        String className = c.brand == null || c.model == null || !CATALOGUE.containsKey(c.brand) ? null : CATALOGUE.get(c.brand).get(c.model);
        m.put("autoclassname", className);
        m.put("year", c.year);
        m.put("statenumber", c.stateNumber);
        m.put("color", c.color);
        m.put("capacity", c.capacity);
        m.put("capacity1", c.capacity1);
        m.put("weight", c.weight);
        m.put("isactive", d.activeCarId != null && d.activeCarId == c.id);
        m.put("title", c.title());
        m.put("main_pic_full", c.mainPhoto == null ? "" : c.mainPhoto.path());
        m.put("main_pic_prev", c.mainPhoto == null ? "" : c.mainPhoto.path());
        m.put("main_pic_checked", false);
        List<String> pics = new ArrayList<>();
        List<Object> checked = new ArrayList<>();
        for (Photo p : c.photos) {
            pics.add(p.path());
            checked.add(false);
        }
        m.put("pics_full", pics);
        m.put("pics_prev", pics);
        m.put("pics_checked", checked);
        return m;
    }

    private List<Map<String, Object>> carList(StandInServer.Exchange x) {
        Data d = data(x.account);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Car c : d.cars) {
            list.add(carModel(c, d));
        }
        return list;
    }

    private Car car(Data d, Integer id) {
        for (Car c : d.cars) {
            if (id != null && c.id == id) {
                return c;
            }
        }
        return null;
    }

    private MiniHttp.Response brands(StandInServer.Exchange x) {
        List<Map<String, Object>> list = new ArrayList<>();
        int id = 1;
        for (String brand : CATALOGUE.keySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id++);
            m.put("autobrandname", brand);
            list.add(m);
        }
        return StandInServer.json(list);
    }

    private MiniHttp.Response models(StandInServer.Exchange x) {
        Integer brandId = x.intParam("id");
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> brands = new ArrayList<>(CATALOGUE.keySet());
        if (brandId != null && brandId >= 1 && brandId <= brands.size()) {
            int id = brandId * 100;
            for (String model : CATALOGUE.get(brands.get(brandId - 1)).keySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", id++);
                m.put("automodelname", model);
                list.add(m);
            }
        }
        return StandInServer.json(list);
    }

    /** The class of a model: its catalogue class, or Economy for a car older than 10 years. */
    private static String className(String brand, String model, String year) {
        Map<String, String> models = brand == null ? null : CATALOGUE.get(brand);
        String cls = models == null || model == null ? null : models.get(model);
        if (cls == null) {
            return null;
        }
        try {
            if (Integer.parseInt(year.trim()) < Calendar.getInstance().get(Calendar.YEAR) - 10) {
                return "Economy";
            }
        } catch (RuntimeException e) {
            return null;
        }
        return cls;
    }

    private MiniHttp.Response carClass(StandInServer.Exchange x) {
        String cls = className(x.param("autobrand"), x.param("automodel"), trimmed(x, "year"));
        return cls == null ? error("") : ok(cls);
    }

    /** Reads the car fields the app sends; returns an error text, or null when they are fine. */
    private String readCar(StandInServer.Exchange x, Car c, Data d) {
        Integer type = x.intParam("autotypeid");
        if (type == null || type < 1 || type > 10) {
            return "Choose the type of transport.";
        }
        String brand = trimmed(x, "autobrand");
        String model = trimmed(x, "automodel");
        if (!brand.isEmpty() && (!CATALOGUE.containsKey(brand) || !CATALOGUE.get(brand).containsKey(model))) {
            return "Choose the brand and the model from the lists.";
        }
        String number = trimmed(x, "statenumber").toUpperCase(Locale.ROOT);
        for (Data other : data.values()) {
            for (Car o : other.cars) {
                if (o != c && !number.isEmpty() && number.equals(o.stateNumber)) {
                    return "The state number " + number + " is already registered.";
                }
            }
        }
        c.typeId = type;
        c.brand = brand.isEmpty() ? null : brand;
        c.model = model.isEmpty() ? null : model;
        c.classId = x.intParam("autoclassid") == null ? 1 : x.intParam("autoclassid");
        c.year = trimmed(x, "year").isEmpty() ? null : trimmed(x, "year");
        c.stateNumber = number.isEmpty() ? null : number;
        c.color = trimmed(x, "color").isEmpty() ? null : trimmed(x, "color");
        c.capacity = x.doubleParam("capacity");
        c.capacity1 = x.doubleParam("capacity1");
        c.weight = x.doubleParam("weight");
        return null;
    }

    private void putActive(State.Account a, Data d) {
        Car active = car(d, d.activeCarId);
        a.profile.put("active_auto", active == null ? null : active.title());
        a.profile.put("auto_pic", active == null || active.mainPhoto == null ? "" : active.mainPhoto.path());
    }

    private MiniHttp.Response carCreate(StandInServer.Exchange x) {
        Data d = data(x.account);
        Car c = new Car(nextCarId);
        String problem = readCar(x, c, d);
        if (problem != null) {
            return error(problem);
        }
        nextCarId++;
        d.cars.add(c);
        if (d.activeCarId == null) {
            d.activeCarId = c.id;
        }
        putActive(x.account, d);
        Map<String, Object> body = StandInServer.result("SUCCESS", "Added: " + (c.title().isEmpty() ? "transport no. " + c.id : c.title()) + ".");
        body.put("value", String.valueOf(c.id));
        return StandInServer.json(body);
    }

    private MiniHttp.Response carEdit(StandInServer.Exchange x) {
        Data d = data(x.account);
        Car c = car(d, x.intParam("id"));
        if (c == null) {
            return error("There is no such car in your list.");
        }
        String problem = readCar(x, c, d);
        if (problem != null) {
            return error(problem);
        }
        putActive(x.account, d);
        return ok("Saved: " + c.title() + ".");
    }

    private MiniHttp.Response carActivate(StandInServer.Exchange x) {
        Data d = data(x.account);
        Car c = car(d, x.intParam("id"));
        if (c == null) {
            return error("There is no such car in your list.");
        }
        d.activeCarId = c.id;
        putActive(x.account, d);
        return ok(c.title() + " is now your active car.");
    }

    private void removePhotos(Car c) {
        if (c.mainPhoto != null) {
            photos.remove(c.mainPhoto.id);
        }
        for (Photo p : c.photos) {
            photos.remove(p.id);
        }
    }

    private MiniHttp.Response carDelete(StandInServer.Exchange x) {
        Data d = data(x.account);
        Car c = car(d, x.intParam("id"));
        if (c == null) {
            return error("There is no such car in your list.");
        }
        d.cars.remove(c);
        removePhotos(c);
        if (d.activeCarId != null && d.activeCarId == c.id) {
            d.activeCarId = d.cars.isEmpty() ? null : d.cars.get(0).id;
        }
        putActive(x.account, d);
        return ok("Deleted: " + c.title() + ".");
    }

    private MiniHttp.Response carPhotoUpload(StandInServer.Exchange x) {
        Map<String, byte[]> parts = BalanceRoutes.multipart(x.request);
        Data d = data(x.account);
        Car c = parts.get("id") == null ? null : car(d, parseInt(new String(parts.get("id"), java.nio.charset.StandardCharsets.UTF_8)));
        if (c == null) {
            return error("There is no such car in your list.");
        }
        byte[] bytes = parts.get("photo");
        if (bytes == null || bytes.length == 0) {
            return error("Choose a photo to upload.");
        }
        boolean main = parts.get("isMain") != null && "true".equals(new String(parts.get("isMain"), java.nio.charset.StandardCharsets.UTF_8).trim());
        if (!main && c.photos.size() >= 3) {
            return error("A car has at most three more photos. Delete one first.");
        }
        Photo photo = newPhoto(x.account, bytes);
        if (main) {
            if (c.mainPhoto != null) {
                photos.remove(c.mainPhoto.id);
            }
            c.mainPhoto = photo;
        } else {
            c.photos.add(photo);
        }
        putActive(x.account, d);
        Map<String, Object> body = StandInServer.result("SUCCESS", main ? "The main photo of the car was uploaded." : "The photo was added to the car.");
        body.put("value", String.valueOf(photo.id));
        return StandInServer.json(body);
    }

    private static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- feed and notification settings ----

    /** Precise-range feed mode on or off (the app reads no body). */
    private MiniHttp.Response feedSwitch(StandInServer.Exchange x) {
        String state = trimmed(x, "state");
        if (!state.equals("On") && !state.equals("Off")) {
            return StandInServer.json(400, StandInServer.result("ERROR", "state must be On or Off."));
        }
        data(x.account).feedOn = state.equals("On");
        return StandInServer.empty();
    }

    private MiniHttp.Response flag(StandInServer.Exchange x, String field, String onText, String offText) {
        Boolean accept = x.boolParam("accept");
        if (accept == null) {
            return error("accept must be true or false.");
        }
        x.account.profile.put(field, accept);
        return ok(accept ? onText : offText);
    }

    // ---- achievements ----

    private MiniHttp.Response achievements(StandInServer.Exchange x) {
        if (x.account == null) {
            return signInFirst();
        }
        State.Account a = x.account;
        Data d = data(a);
        int trips = a.finishedOrders.size();
        String[][] list = {
                {"first-car", "Own transport", "Add a car to your profile", String.valueOf(!d.cars.isEmpty())},
                {"photo", "Face of the service", "Upload your photo", String.valueOf(d.avatar != null)},
                {"first-order", "First order", "Finish your first order", String.valueOf(trips >= 1)},
                {"ten-orders", "Ten orders", "Finish 10 orders (" + Math.min(trips, 10) + "/10)", String.valueOf(trips >= 10)},
                {"share", "Ambassador", "Share the app on a social network", String.valueOf(!d.shares.isEmpty())}};
        String fresh = x.param("type");
        StringBuilder body = new StringBuilder("<ul>");
        int done = 0;
        for (String[] item : list) {
            boolean got = Boolean.parseBoolean(item[3]);
            done += got ? 1 : 0;
            body.append("<li").append(item[0].equals(fresh) ? " class=\"note\"" : "").append(">")
                    .append(got ? "&#10004; " : "&#9675; ").append("<b>").append(item[1]).append("</b>: ").append(item[2])
                    .append(item[0].equals(fresh) ? " <i>(new)</i>" : "").append("</li>");
        }
        body.append("</ul><p>Achievements: ").append(done).append(" of ").append(list.length).append(".</p>");
        return page(200, "My results", body.toString());
    }

    // ---- social share ----

    private MiniHttp.Response share(StandInServer.Exchange x) {
        String name = trimmed(x, "name");
        Map<String, String> networks = new LinkedHashMap<>();
        networks.put("vk", "VK");
        networks.put("fb", "Facebook");
        networks.put("tw", "Twitter");
        networks.put("ok", "Odnoklassniki");
        if (!networks.containsKey(name)) {
            return error("Unknown social network.");
        }
        Data d = data(x.account);
        if (!d.shares.add(name)) {
            return error("You have already shared the app on " + networks.get(name) + ". The reward is given once per network.");
        }
        x.account.bonus += SHARE_BONUS;
        return ok("Thank you for sharing on " + networks.get(name) + "! " + SHARE_BONUS + " bonus added; you have "
                + String.format(Locale.ROOT, "%.0f", x.account.bonus) + ".");
    }

    // ---- support ----

    private static MiniHttp.Response socialLinks(StandInServer.Exchange x) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("instagram", "taxi.support");
        m.put("telegram", "taxi_support_bot");
        m.put("tiktok", "taxi.support");
        m.put("youtube", "taxisupport");
        m.put("driver_chat", x.account != null && x.account.localityId != null ? "taxi_drivers_" + x.account.localityId : "");
        State.City city = x.account == null ? null : x.state.city(x.account.localityId);
        if (city == null) {
            m.put("officeText", "");
            m.put("officeCoord", null);
        } else {
            m.put("officeText", "<b>Office in " + city.name + "</b><br>Mon-Fri 9:00-18:00, 1 Central Street");
            Map<String, Object> coord = new LinkedHashMap<>();
            coord.put("lat", city.lat);
            coord.put("lng", city.lng);
            m.put("officeCoord", coord);
        }
        return StandInServer.json(m);
    }

    private static MiniHttp.Response faq(StandInServer.Exchange x) {
        return page(200, "FAQ", "<h3>How do I get orders?</h3><p>Go online in the feed and add your car in the profile.</p>"
                + "<h3>How is the commission taken?</h3><p>From your balance, for each finished order.</p>"
                + "<h3>How do I contact support?</h3><p>Write in the support chat; the answer comes there.</p>");
    }

    private MiniHttp.Response supportView(StandInServer.Exchange x) {
        if (x.account == null) {
            return signInFirst();
        }
        Data d = data(x.account);
        StringBuilder body = new StringBuilder();
        if (d.messages.isEmpty()) {
            body.append("<p>No messages yet. Tap \"Write\" to ask support.</p>");
        }
        SimpleDateFormat time = new SimpleDateFormat("dd.MM HH:mm", Locale.ROOT);
        for (Message m : d.messages) {
            body.append("<div class=\"").append(m.fromSupport ? "note" : "mine").append("\"><small>")
                    .append(m.fromSupport ? "Support" : "You").append(", ").append(time.format(new Date(m.at))).append("</small><p>")
                    .append(WebPages.esc(m.text)).append("</p>");
            if (m.photo != null && photos.containsKey(m.photo.id)) {
                body.append("<img width=\"160\" src=\"").append(m.photo.path()).append("\">");
            }
            body.append("</div>");
        }
        return page(200, "Support chat", body.toString());
    }

    private MiniHttp.Response userCallback(StandInServer.Exchange x) {
        Map<String, byte[]> parts = BalanceRoutes.multipart(x.request);
        String text = parts.containsKey("text") ? new String(parts.get("text"), java.nio.charset.StandardCharsets.UTF_8).trim() : trimmed(x, "text");
        byte[] photoBytes = parts.get("photo");
        if (text.isEmpty()) {
            return error("Write your message.");
        }
        Data d = data(x.account);
        Photo photo = photoBytes == null || photoBytes.length == 0 ? null : newPhoto(x.account, photoBytes);
        d.messages.add(new Message(false, text, photo));
        int number = ++d.sentMessages;
        d.messages.add(new Message(true, "We got your message no. " + number + (photo == null ? "" : " with a photo")
                + ". A specialist will answer here soon.", null));
        return ok("Your message no. " + number + " was sent. The answer will come in the support chat.");
    }

    // ---- pages ----

    private static MiniHttp.Response signInFirst() {
        return page(401, "Sign in", "<p>Sign in to the app first.</p>");
    }

    private static MiniHttp.Response page(int status, String title, String body) {
        return StandInServer.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + WebPages.esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#222;background:#fff}.note{background:#fff4e5;padding:8px}"
                + ".mine{background:#eef4ff;padding:8px;margin:6px 0}</style></head>"
                + "<body><h1>" + WebPages.esc(title) + "</h1>" + body
                + "<p style=\"color:#888;font-size:11px\">Stand-in server page</p></body></html>");
    }
}
