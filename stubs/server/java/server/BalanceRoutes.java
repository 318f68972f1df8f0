// Part of the stand-in of the app's server (see StandInServer): the driver's account jobs. It
// stands in for the real server's order history, photo checks, messages and money endpoints, and
// for its back office (the public methods at the end: what staff, payments and finished trips do).
// Formats follow the app's callers: ApiClient (loopj form POSTs), api.ApiService (Retrofit), the
// AsyncTasks of ComplaintsActivity and InterviewActivity, CameraActivity's multipart upload, and
// the models they parse (ResponseModel, BalanceModel, BalanceReportModel, BalanceAccountModel,
// DriverFineListModel, FeedOrderModel, Taksometr, CheckApprovementModel, FeedCheckUpModel).
//   POST /App/RatesOrder2 (id)  route of a finished order          POST /App/FavoritePassenger (phone, action)
//       POST /App/BanPhoneAdd (phone), POST /App/ScorePassenger.  RatesOrder2 and ScoreOrder answer for the
//       orders of this history and leave others to PassengerRoutes (registered after it).
//   GET  /App/FeedOrders?history=true  the driver's finished orders (other FeedOrders calls go on)
//   POST /App/AccountApproveData, /App/AccountApproveSnooze (id), /App/AccountApproveRefuse (accept)
//       POST /App/AccountApprovePhotoUpload (multipart id, f1..fN)  GET /Content/Sketch?n=  (hint pictures)
//   POST /App/AutoCheckViewed (id)
//   POST /App/ScoreOrder?id=&score=-2&desc=  a driver's complaint (other scores go on)
//   POST /App/FeedCheckUp (messages and questionnaires as records -1/-3; other records go on)
//       POST /App/AdSave?ad=, /App/AdSaveAnswers?ad=&ids=..&ids=..
//   POST /App/AccountBalanceDetailed, /App/ReplenishmentBalance (top-up page)  POST /App/FundsFlow (date)
//   GET  /App/DriverActivityHistory (HTML)                        POST /App/BalancePrepareTransferToAccount,
//       /App/BalanceTransferToAccount (accountid, changevalue, description)
//   POST /App/TransferUndistributedBalanceToMain (blnc)           POST /App/DriverFineList, /App/DriverFinePay (id)
package server;

import java.nio.charset.StandardCharsets;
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

public final class BalanceRoutes {

    /** The commission of a transfer between accounts, in percent of the sum. */
    static final double TRANSFER_PERCENT = 1.0;
    static final int SNOOZES = 2;
    /** The picture of the photo hints and of message images: a plain 16x12 light-blue PNG. */
    static final String SKETCH_PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAMCAIAAADkharWAAAAFUlEQVR4nGOYd/QfSYhhVMOoBuwIAGWAyNAY4ZtgAAAAAElFTkSuQmCC";

    static final class Movement {
        final long at;
        final String descr;
        final double sum;
        final double after;

        Movement(long at, String descr, double sum, double after) {
            this.at = at;
            this.descr = descr;
            this.sum = sum;
            this.after = after;
        }
    }

    static final class Fine {
        final int id;
        final String str;
        final int sum;
        boolean paid;

        Fine(int id, String str, int sum) {
            this.id = id;
            this.str = str;
            this.sum = sum;
        }
    }

    static final class PhotoCheck {
        final int id;
        final String txt;
        final int photoCount;
        int snoozesLeft = SNOOZES;
        /** requested, snoozed, refused, uploaded */
        String state = "requested";
        final List<byte[]> photos = new ArrayList<>();

        PhotoCheck(int id, String txt, int photoCount) {
            this.id = id;
            this.txt = txt;
            this.photoCount = photoCount;
        }
    }

    static final class Questionnaire {
        final int adsid;
        final String title;
        final String content;
        final boolean multiple;
        final List<String> answers;
        boolean done;
        final List<Integer> chosen = new ArrayList<>();

        Questionnaire(int adsid, String title, String content, boolean multiple, List<String> answers) {
            this.adsid = adsid;
            this.title = title;
            this.content = content;
            this.multiple = multiple;
            this.answers = answers;
        }
    }

    /** What this area keeps of one account besides State.Account. */
    static final class Ledger {
        double undistributed;
        final List<Movement> movements = new ArrayList<>();
        final List<Fine> fines = new ArrayList<>();
        PhotoCheck photoCheck;
        final List<Questionnaire> questionnaires = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        final Map<Integer, String> complaints = new LinkedHashMap<>();
        final Map<Integer, Integer> passengerScores = new LinkedHashMap<>();
        final Set<Integer> viewedAutoChecks = new LinkedHashSet<>();
    }

    private static final Map<StandInServer, BalanceRoutes> BY_SERVER = new ConcurrentHashMap<>();

    private final StandInServer server;
    private final Map<Integer, Ledger> ledgers = new LinkedHashMap<>();
    /** Routes of finished orders by order id, as lat/lng pairs. */
    private final Map<Integer, List<double[]>> tracks = new LinkedHashMap<>();
    private int nextId = 501;

    private BalanceRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        BalanceRoutes b = new BalanceRoutes(s);
        BY_SERVER.put(s, b);
        s.route("/App/FeedOrders", true, b::history);
        s.route("/App/RatesOrder2", true, b::route);
        s.route("/App/FavoritePassenger", true, b::favourite);
        s.route("/App/BanPhoneAdd", true, b::ban);
        s.route("/App/ScorePassenger", true, b::scorePassenger);
        s.route("/App/AccountApproveData", true, b::approveData);
        s.route("/App/AccountApproveSnooze", true, b::approveSnooze);
        s.route("/App/AccountApproveRefuse", true, b::approveRefuse);
        s.route("/App/AccountApprovePhotoUpload", true, b::approveUpload);
        s.route("/Content/Sketch", false, x -> {
            MiniHttp.Response r = new MiniHttp.Response();
            r.contentType = "image/png";
            r.body = java.util.Base64.getDecoder().decode(SKETCH_PNG);
            return r;
        });
        s.route("/App/AutoCheckViewed", true, b::autoCheckViewed);
        s.route("/App/ScoreOrder", true, b::complaint);
        s.route("/App/FeedCheckUp", true, b::checkUps);
        s.route("/App/AdSave", true, b::adSave);
        s.route("/App/AdSaveAnswers", true, b::adSaveAnswers);
        s.route("/App/AccountBalanceDetailed", true, b::balance);
        s.route("/App/FundsFlow", true, b::fundsFlow);
        s.route("/App/DriverActivityHistory", false, b::activityHistory);
        s.route("/App/BalancePrepareTransferToAccount", true, b::prepareTransfer);
        s.route("/App/BalanceTransferToAccount", true, b::transfer);
        s.route("/App/TransferUndistributedBalanceToMain", true, b::undistributedToMain);
        s.route("/App/DriverFineList", true, b::fines);
        s.route("/App/DriverFinePay", true, b::payFine);
        s.route("/App/ReplenishmentBalance", false, b::topUpPage);
    }

    private Ledger ledger(State.Account a) {
        return ledgers.computeIfAbsent(a.id, k -> new Ledger());
    }

    private static MiniHttp.Response ok(String text) {
        return StandInServer.json(StandInServer.result("SUCCESS", text));
    }

    private static MiniHttp.Response error(String text) {
        return StandInServer.json(StandInServer.result("ERROR", text));
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    /** Books a change of the main balance with its line in the day's report. */
    private void book(State.Account a, double sum, String descr) {
        a.balance = Math.round((a.balance + sum) * 100) / 100.0;
        ledger(a).movements.add(new Movement(System.currentTimeMillis(), descr, sum, a.balance));
    }

    // ---- order history ----

    /** FeedOrders?history=true: the finished orders, newest first. Any other FeedOrders call is not this area's. */
    private MiniHttp.Response history(StandInServer.Exchange x) {
        if (x.account == null || !"true".equals(x.param("history"))) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>(x.account.finishedOrders);
        java.util.Collections.reverse(list);
        return StandInServer.json(list);
    }

    private Map<String, Object> finishedOrder(State.Account driver, Integer id) {
        for (Map<String, Object> o : driver.finishedOrders) {
            if (id != null && id.equals(o.get("taxiorderid"))) {
                return o;
            }
        }
        return null;
    }

    /** The taximeter record of a finished order with its track (Taksometr). */
    private MiniHttp.Response route(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        Map<String, Object> order = finishedOrder(x.account, id);
        if (order == null) {
            return null;
        }
        List<double[]> track = tracks.get(id);
        if (track == null || track.isEmpty()) {
            return StandInServer.json(StandInServer.result("ERROR_NOROUTE", ""));
        }
        List<Map<String, Object>> positions = new ArrayList<>();
        double km = 0;
        for (int i = 0; i < track.size(); i++) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("latitude", track.get(i)[0]);
            p.put("longitude", track.get(i)[1]);
            positions.add(p);
            if (i > 0) {
                km += State.distanceKm(track.get(i - 1)[0], track.get(i - 1)[1], track.get(i)[0], track.get(i)[1]);
            }
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("StartTime", order.get("accepted_at"));
        t.put("isAccurateData", true);
        t.put("Distance", Math.round(km * 100) / 100.0);
        t.put("PriceFull", order.get("preferfee"));
        t.put("Positions", positions);
        Map<String, Object> body = StandInServer.result("SUCCESS", "");
        body.put("value", StandInServer.GSON.toJson(t));
        return StandInServer.json(body);
    }

    private MiniHttp.Response favourite(StandInServer.Exchange x) {
        String phone = State.phoneKey(x.param("phone"));
        String action = x.param("action");
        if (phone == null) {
            return error("Unknown phone number.");
        }
        Set<String> favourites = ledger(x.account).favourites;
        if ("add".equals(action)) {
            favourites.add(phone);
            return ok("The passenger " + StartRoutes.pretty(phone) + " is now among your favourites.");
        }
        if ("del".equals(action)) {
            favourites.remove(phone);
            return ok("The passenger " + StartRoutes.pretty(phone) + " is no longer among your favourites.");
        }
        return error("Unknown action.");
    }

    private MiniHttp.Response ban(StandInServer.Exchange x) {
        String phone = State.phoneKey(x.param("phone"));
        if (phone == null) {
            return error("This number cannot be blocked.");
        }
        if (!ledger(x.account).blacklist.add(phone)) {
            return error(StartRoutes.pretty(phone) + " is already in your blacklist.");
        }
        return ok(StartRoutes.pretty(phone) + " is in your blacklist: you will not get orders from it.");
    }

    private MiniHttp.Response scorePassenger(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        Integer score = x.intParam("score");
        if (finishedOrder(x.account, id) == null) {
            return error("Order " + id + " is not among your orders.");
        }
        if (score == null || (score != 1 && score != -1)) {
            return error("Unknown score.");
        }
        ledger(x.account).passengerScores.put(id, score);
        return ok(score > 0 ? "Thank you, the passenger gets your like." : "Thank you, we will look into it.");
    }

    // ---- photo check, car check ----

    private MiniHttp.Response approveData(StandInServer.Exchange x) {
        PhotoCheck c = ledger(x.account).photoCheck;
        if (c == null || "refused".equals(c.state) || "uploaded".equals(c.state)) {
            return error(c != null && "uploaded".equals(c.state)
                    ? "Your photos are being checked. We will tell you the result."
                    : "No photo check is requested for your account now.");
        }
        List<String> sketches = new ArrayList<>();
        for (int i = 1; i <= c.photoCount; i++) {
            sketches.add("/Content/Sketch?n=" + i);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("txt", c.txt);
        m.put("photo_count", c.photoCount);
        m.put("sketch", sketches);
        m.put("mask", null);
        m.put("minute", 30);
        m.put("count_snoozes", c.snoozesLeft);
        m.put("nextCheckTime", null);
        Map<String, Object> body = StandInServer.result("SUCCESS", "");
        body.put("value", StandInServer.GSON.toJson(m));
        return StandInServer.json(body);
    }

    private PhotoCheck openCheck(StandInServer.Exchange x) {
        PhotoCheck c = ledger(x.account).photoCheck;
        Integer id = x.intParam("id");
        return c != null && (id == null || id == c.id) && !"refused".equals(c.state) && !"uploaded".equals(c.state) ? c : null;
    }

    private MiniHttp.Response approveSnooze(StandInServer.Exchange x) {
        PhotoCheck c = openCheck(x);
        if (c == null || x.intParam("id") == null) {
            return error("There is no such photo check.");
        }
        if (c.snoozesLeft <= 0) {
            return error("The check cannot be put off again. Take the photos now.");
        }
        c.snoozesLeft--;
        c.state = "snoozed";
        return ok("The check is put off for an hour.");
    }

    private MiniHttp.Response approveRefuse(StandInServer.Exchange x) {
        PhotoCheck c = openCheck(x);
        if (c == null) {
            return error("There is no photo check to refuse.");
        }
        c.state = "refused";
        x.account.approved = false;
        return ok("You refused the check. Your account is no longer approved.");
    }

    /** CameraActivity's upload: the check id and the photos f1..fN as JPEG parts. */
    private MiniHttp.Response approveUpload(StandInServer.Exchange x) {
        Map<String, String> types = new LinkedHashMap<>();
        Map<String, byte[]> parts = multipart(x.request, types);
        PhotoCheck c = ledger(x.account).photoCheck;
        String id = parts.containsKey("id") ? new String(parts.get("id"), StandardCharsets.UTF_8).trim() : null;
        if (c == null || id == null || !id.equals(String.valueOf(c.id)) || "refused".equals(c.state) || "uploaded".equals(c.state)) {
            return error("There is no open photo check " + id + ".");
        }
        List<byte[]> photos = new ArrayList<>();
        for (int i = 1; parts.containsKey("f" + i); i++) {
            byte[] p = parts.get("f" + i);
            if (p.length == 0 || !"image/jpeg".equals(types.get("f" + i))) {
                return error("Photo " + i + " is not a JPEG picture. Take it again.");
            }
            photos.add(p);
        }
        if (photos.size() < c.photoCount) {
            return error("We need " + c.photoCount + " photos, got " + photos.size() + ". Take them again.");
        }
        c.photos.clear();
        c.photos.addAll(photos);
        c.state = "uploaded";
        return ok("Thank you! " + photos.size() + " photos were received and will be checked soon.");
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(MiniHttp.Request request) {
        return multipart(request, new LinkedHashMap<>());
    }

    /** The parts of a multipart/form-data body by name; their Content-Types go into types. */
    static Map<String, byte[]> multipart(MiniHttp.Request request, Map<String, String> types) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int end = next - 2;
                parts.put(name, java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end)));
                int t = headers.toLowerCase(Locale.ROOT).indexOf("content-type:");
                if (t >= 0) {
                    types.put(name, headers.substring(t + 13).split("\r\n")[0].trim().toLowerCase(Locale.ROOT));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private MiniHttp.Response autoCheckViewed(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        if (id == null) {
            return error("No check id.");
        }
        ledger(x.account).viewedAutoChecks.add(id);
        return ok("");
    }

    // ---- complaint ----

    /** ComplaintsActivity sends score -2 with the text; other ScoreOrder calls are not this area's. */
    private MiniHttp.Response complaint(StandInServer.Exchange x) {
        if (x.account == null || !"-2".equals(x.param("score"))) {
            return null;
        }
        Integer id = x.intParam("id");
        String text = x.param("desc") == null ? "" : x.param("desc").trim();
        if (finishedOrder(x.account, id) == null) {
            return null;
        }
        if (text.isEmpty()) {
            return error("Write what happened.");
        }
        ledger(x.account).complaints.put(id, text);
        return ok("Your complaint about order " + id + " was sent to the support team.");
    }

    // ---- messages and questionnaires ----

    /** The messages and questionnaires not yet read or answered, as FeedCheckUpRecord -1/-3; null when none, so other records go on. */
    private MiniHttp.Response checkUps(StandInServer.Exchange x) {
        if (x.account == null) {
            return null;
        }
        List<Map<String, Object>> records = new ArrayList<>();
        for (Questionnaire q : ledger(x.account).questionnaires) {
            if (q.done) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("adsid", q.adsid);
            m.put("title", q.title);
            m.put("content", q.content);
            m.put("isquiz", !q.answers.isEmpty());
            m.put("hasmultiplechoice", q.multiple);
            List<Map<String, Object>> quizzes = new ArrayList<>();
            for (int i = 0; i < q.answers.size(); i++) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("quizid", q.adsid * 100 + i + 1);
                a.put("content", q.answers.get(i));
                quizzes.add(a);
            }
            m.put("quizzes", quizzes);
            m.put("workingon", 7L * 24 * 3600 * 1000);
            m.put("cancelon", 0L);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", -1);
            r.put("os", -3);
            r.put("s", StandInServer.GSON.toJson(m));
            records.add(r);
        }
        return records.isEmpty() ? null : StandInServer.json(records);
    }

    private Questionnaire questionnaire(StandInServer.Exchange x) {
        Integer ad = x.intParam("ad");
        for (Questionnaire q : ledger(x.account).questionnaires) {
            if (ad != null && q.adsid == ad) {
                return q;
            }
        }
        return null;
    }

    private MiniHttp.Response adSave(StandInServer.Exchange x) {
        Questionnaire q = questionnaire(x);
        if (q == null) {
            return StandInServer.json(404, StandInServer.result("ERROR", "No such message."));
        }
        q.done = true;
        return ok("");
    }

    /** The answers come as repeated ids=; an empty ids (the app's trailing "&ids") is skipped. */
    private MiniHttp.Response adSaveAnswers(StandInServer.Exchange x) {
        Questionnaire q = questionnaire(x);
        if (q == null) {
            return StandInServer.json(404, StandInServer.result("ERROR", "No such questionnaire."));
        }
        List<Integer> ids = new ArrayList<>();
        for (String pair : x.request.query.split("&")) {
            if (pair.startsWith("ids=") && pair.length() > 4) {
                int id;
                try {
                    id = Integer.parseInt(pair.substring(4));
                } catch (NumberFormatException e) {
                    return StandInServer.json(400, StandInServer.result("ERROR", "Bad answer " + pair));
                }
                int index = id - q.adsid * 100 - 1;
                if (index < 0 || index >= q.answers.size()) {
                    return StandInServer.json(400, StandInServer.result("ERROR", "No such answer " + id));
                }
                ids.add(id);
            }
        }
        if (ids.isEmpty() || (!q.multiple && ids.size() > 1)) {
            return StandInServer.json(400, StandInServer.result("ERROR", "Choose " + (q.multiple ? "at least one answer." : "one answer.")));
        }
        q.chosen.clear();
        q.chosen.addAll(ids);
        q.done = true;
        return ok("");
    }

    // ---- balance ----

    private MiniHttp.Response balance(StandInServer.Exchange x) {
        State.Account a = x.account;
        Ledger l = ledger(a);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("balance", a.balance);
        m.put("bonus", a.bonus);
        m.put("badges", 0.0);
        m.put("badges_sale", null);
        m.put("bonus_withdrawal", a.bonus > 0);
        m.put("cashless", a.cards.size());
        m.put("cashless_balance_qw", null);
        m.put("cashless_corp", 0.0);
        m.put("freeorders", 0);
        m.put("undistributedbalance", l.undistributed);
        m.put("walletId", null);
        return StandInServer.json(m);
    }

    private MiniHttp.Response fundsFlow(StandInServer.Exchange x) {
        String date = x.param("date");
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ROOT);
        try {
            day.setLenient(false);
            day.parse(date == null ? "" : date);
        } catch (java.text.ParseException e) {
            return StandInServer.json(400, StandInServer.result("ERROR", "The date must be dd.MM.yyyy."));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Movement mv : ledger(x.account).movements) {
            if (day.format(new Date(mv.at)).equals(date)) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("time", time.format(new Date(mv.at)));
                r.put("descr", mv.descr);
                r.put("sum", mv.sum);
                r.put("balance", mv.after);
                rows.add(r);
            }
        }
        return StandInServer.json(rows);
    }

    /** The income page: the finished orders by day, with fares, commissions and what is left. */
    private MiniHttp.Response activityHistory(StandInServer.Exchange x) {
        if (x.account == null) {
            return StandInServer.html(401, "<html><body><p>Sign in first.</p></body></html>");
        }
        Map<String, double[]> days = new LinkedHashMap<>();
        for (Map<String, Object> o : x.account.finishedOrders) {
            String closed = String.valueOf(o.get("closed_at"));
            String d = closed.length() >= 10 ? closed.substring(0, 10) : closed;
            double[] t = days.computeIfAbsent(d, k -> new double[3]);
            t[0]++;
            t[1] += o.get("preferfee") instanceof Number ? ((Number) o.get("preferfee")).doubleValue() : 0;
            t[2] += o.get("commission") instanceof Number ? ((Number) o.get("commission")).doubleValue() : 0;
        }
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Income</title></head><body><h2>Income</h2>");
        if (days.isEmpty()) {
            h.append("<p>No finished orders yet.</p>");
        } else {
            h.append("<table><tr><th>Day</th><th>Orders</th><th>Fares</th><th>Commission</th><th>Income</th></tr>");
            for (Map.Entry<String, double[]> e : days.entrySet()) {
                double[] t = e.getValue();
                h.append("<tr><td>").append(e.getKey()).append("</td><td>").append((int) t[0]).append("</td><td>")
                        .append(money(t[1])).append("</td><td>").append(money(t[2])).append("</td><td>")
                        .append(money(t[1] - t[2])).append("</td></tr>");
            }
            h.append("</table>");
        }
        return StandInServer.html(200, h.append("</body></html>").toString());
    }

    private static double commission(double sum) {
        return Math.round(sum * TRANSFER_PERCENT) / 100.0;
    }

    /** Finds the recipient by account number or by a 10-digit phone; the answer's text is BalanceAccountModel JSON. */
    private MiniHttp.Response prepareTransfer(StandInServer.Exchange x) {
        State.Account to;
        String number = x.param("AccountIDNumber");
        if (number != null) {
            Integer id;
            try {
                id = Integer.valueOf(number.trim());
            } catch (NumberFormatException e) {
                id = null;
            }
            to = id == null ? null : x.state.account(id);
        } else {
            String phone = x.param("phone") == null ? null : State.phoneKey("7" + x.param("phone").replaceAll("\\D", ""));
            to = phone == null ? null : x.state.accountByPhone(phone);
        }
        if (to == null) {
            return error("There is no account " + (number != null ? "number " + number : "with the phone " + x.param("phone")) + ".");
        }
        if (to.id == x.account.id) {
            return error("You cannot transfer money to your own account.");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accountid", to.id);
        m.put("accountname", to.name == null || to.name.isEmpty() ? "Account " + to.id : to.name);
        m.put("commission", TRANSFER_PERCENT);
        return ok(StandInServer.GSON.toJson(m));
    }

    private MiniHttp.Response transfer(StandInServer.Exchange x) {
        State.Account to = x.intParam("accountid") == null ? null : x.state.account(x.intParam("accountid"));
        Double sum = x.doubleParam("changevalue");
        String descr = x.param("description") == null ? "" : x.param("description").trim();
        if (to == null || to.id == x.account.id) {
            return error("Choose another account to transfer to.");
        }
        if (sum == null || sum <= 0 || sum != Math.rint(sum * 100) / 100) {
            return error("Enter a positive sum.");
        }
        double fee = commission(sum);
        if (sum + fee > x.account.balance) {
            return error("Not enough money: the transfer with its commission is " + money(sum + fee)
                    + ", your balance is " + money(x.account.balance) + ".");
        }
        String note = descr.isEmpty() ? "" : " (" + descr + ")";
        book(x.account, -sum, "Transfer to account " + to.id + note);
        book(x.account, -fee, "Transfer commission");
        book(to, sum, "Transfer from account " + x.account.id + note);
        return ok(money(sum) + " was transferred to account " + to.id + ". Commission " + money(fee) + ".");
    }

    private MiniHttp.Response undistributedToMain(StandInServer.Exchange x) {
        Double sum = x.doubleParam("blnc");
        Ledger l = ledger(x.account);
        if (sum == null || sum <= 0) {
            return error("Enter a positive sum.");
        }
        if (sum > l.undistributed) {
            return error("Only " + money(l.undistributed) + " of non-cash money can be moved.");
        }
        l.undistributed = Math.round((l.undistributed - sum) * 100) / 100.0;
        book(x.account, sum, "From the non-cash balance");
        return ok(money(sum) + " was moved to your main balance.");
    }

    private MiniHttp.Response fines(StandInServer.Exchange x) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Fine f : ledger(x.account).fines) {
            if (!f.paid) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", f.id);
                m.put("str", f.str);
                m.put("sum", f.sum);
                list.add(m);
            }
        }
        return StandInServer.json(list);
    }

    private MiniHttp.Response payFine(StandInServer.Exchange x) {
        Integer id = x.intParam("id");
        Fine fine = null;
        for (Fine f : ledger(x.account).fines) {
            if (id != null && f.id == id && !f.paid) {
                fine = f;
            }
        }
        if (fine == null) {
            return error("This fine is paid already or does not exist.");
        }
        if (fine.sum > x.account.balance) {
            return error("Not enough money to pay the fine: it is " + fine.sum + ", your balance is " + money(x.account.balance) + ".");
        }
        fine.paid = true;
        book(x.account, -fine.sum, "Fine: " + fine.str);
        return ok("The fine of " + fine.sum + " is paid.");
    }

    /** The top-up page of the hub (a stand-in of the card payment): the sum is paid into the main balance. */
    private MiniHttp.Response topUpPage(StandInServer.Exchange x) {
        if (x.account == null) {
            return StandInServer.html(401, "<html><body><p>Sign in first.</p></body></html>");
        }
        String note = "";
        if ("POST".equals(x.request.method)) {
            Double sum = x.doubleParam("sum");
            String card = x.param("card") == null ? "" : x.param("card").replaceAll("\\D", "");
            if (sum == null || sum < 100 || sum > 100000) {
                note = "<p class=\"error\">Enter a sum from 100 to 100000.</p>";
            } else if (card.length() != 16) {
                note = "<p class=\"error\">Enter the 16 digits of the card.</p>";
            } else {
                book(x.account, sum, "Top-up by card *" + card.substring(12));
                note = "<p class=\"done\">" + money(sum) + " was paid into your balance.</p>";
            }
        }
        return StandInServer.html(200, "<html><head><meta charset=\"utf-8\"><title>Top up</title></head><body><h2>Top up the balance</h2>"
                + note + "<p>Balance: <b>" + money(x.account.balance) + "</b></p>"
                + "<form method=\"post\"><input name=\"sum\" placeholder=\"Sum\"><input name=\"card\" placeholder=\"Card number\">"
                + "<button type=\"submit\">Pay</button></form></body></html>");
    }

    // ---- back office: what staff, payments and finished trips do (for running and testing) ----

    public static BalanceRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    private State.Account account(String phone) {
        State.Account a = server.state.accountByPhone(State.phoneKey(phone));
        if (a == null) {
            throw new IllegalArgumentException("no account with the phone " + phone);
        }
        return a;
    }

    /** A payment into the main balance (a top-up by card, a bonus...). */
    public void credit(String phone, double sum, String descr) {
        synchronized (server.state) {
            book(account(phone), sum, descr);
        }
    }

    /** Non-cash fares paid to the driver, not yet moved to the main balance. */
    public void creditNonCash(String phone, double sum) {
        synchronized (server.state) {
            Ledger l = ledger(account(phone));
            l.undistributed = Math.round((l.undistributed + sum) * 100) / 100.0;
        }
    }

    public double balance(String phone) {
        synchronized (server.state) {
            return account(phone).balance;
        }
    }

    public double nonCash(String phone) {
        synchronized (server.state) {
            return ledger(account(phone)).undistributed;
        }
    }

    /** Staff fine the driver; returns the fine's id. */
    public int fine(String phone, int sum, String why) {
        synchronized (server.state) {
            Fine f = new Fine(nextId++, why, sum);
            ledger(account(phone)).fines.add(f);
            return f.id;
        }
    }

    /**
     * A trip the driver finished: its FeedOrderModel joins the history, its fare less the
     * commission is booked, and its track is kept for the route. Returns the order id.
     */
    public int finishOrder(String driverPhone, String passengerPhone, String passengerName, String from, String to,
                           double fare, double commission, List<double[]> track) {
        synchronized (server.state) {
            State.Account driver = account(driverPhone);
            int id = nextId++;
            String now = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).format(new Date());
            List<Map<String, Object>> wp = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("str", i == 0 ? from : to);
                p.put("lat", track.isEmpty() ? 0.0 : track.get(i == 0 ? 0 : track.size() - 1)[0]);
                p.put("lng", track.isEmpty() ? 0.0 : track.get(i == 0 ? 0 : track.size() - 1)[1]);
                wp.add(p);
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("taxiorderid", id);
            o.put("ordertypeid", 1);
            o.put("orderstatusid", 7);
            o.put("orderstatus", "Done");
            o.put("createdon", now);
            o.put("accepted_at", now);
            o.put("closed_at", now);
            o.put("preferfee", fare);
            o.put("commission", commission);
            o.put("isauction", false);
            o.put("regularclient", false);
            o.put("perhour", false);
            o.put("iscashless", false);
            o.put("phonecell", "+" + State.phoneKey(passengerPhone));
            o.put("clientname", passengerName);
            o.put("pref", new ArrayList<String>());
            o.put("wp", StandInServer.GSON.toJson(wp));
            driver.finishedOrders.add(o);
            tracks.put(id, new ArrayList<>(track));
            book(driver, -commission, "Commission for order " + id);
            return id;
        }
    }

    /** Staff ask the driver for photos of the account; returns the check's id. */
    public int requestPhotoCheck(String phone, String txt, int photoCount) {
        synchronized (server.state) {
            PhotoCheck c = new PhotoCheck(nextId++, txt, photoCount);
            ledger(account(phone)).photoCheck = c;
            return c.id;
        }
    }

    /** requested, snoozed, refused or uploaded; null when none was requested. */
    public String photoCheckState(String phone) {
        synchronized (server.state) {
            PhotoCheck c = ledger(account(phone)).photoCheck;
            return c == null ? null : c.state;
        }
    }

    public int photosReceived(String phone) {
        synchronized (server.state) {
            PhotoCheck c = ledger(account(phone)).photoCheck;
            return c == null ? 0 : c.photos.size();
        }
    }

    public boolean autoCheckViewed(String phone, int checkId) {
        synchronized (server.state) {
            return ledger(account(phone)).viewedAutoChecks.contains(checkId);
        }
    }

    /** A message (no answers) or a questionnaire for the driver; returns its adsid. */
    public int message(String phone, String title, String html, boolean multiple, String... answers) {
        synchronized (server.state) {
            Questionnaire q = new Questionnaire(nextId++, title, html, multiple, java.util.Arrays.asList(answers));
            ledger(account(phone)).questionnaires.add(q);
            return q.adsid;
        }
    }

    /** The answers chosen (their texts), or null while unanswered; an empty list for a read message. */
    public List<String> answers(String phone, int adsid) {
        synchronized (server.state) {
            for (Questionnaire q : ledger(account(phone)).questionnaires) {
                if (q.adsid == adsid) {
                    if (!q.done) {
                        return null;
                    }
                    List<String> texts = new ArrayList<>();
                    for (int id : q.chosen) {
                        texts.add(q.answers.get(id - q.adsid * 100 - 1));
                    }
                    return texts;
                }
            }
            return null;
        }
    }

    public Set<String> favourites(String phone) {
        synchronized (server.state) {
            return new LinkedHashSet<>(ledger(account(phone)).favourites);
        }
    }

    public Set<String> blacklist(String phone) {
        synchronized (server.state) {
            return new LinkedHashSet<>(ledger(account(phone)).blacklist);
        }
    }

    public String complaint(String phone, int orderId) {
        synchronized (server.state) {
            return ledger(account(phone)).complaints.get(orderId);
        }
    }
}
