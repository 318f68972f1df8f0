// Part of the stand-in of the app's server (see StandInServer): plain HTML pages standing in for
// the real server's web pages that the app opens in WebViewActivity and WebViewDialog. The pages
// know the visitor by the session cookies the app puts into the WebView (SessionId, AtForm) and
// call the app's JavaScript bridge "MobileDevice" (finishActivity) where the app expects it.
//   /Legal/Agreement, /Legal/Agreement_kk              user agreement (OATHActivity)
//   /Cashless/ViewManageCards                          payment cards: list, add (Luhn-checked), remove
//   /DiscountPromo/PassengerView, /DriverView          discounts in the account's city
//       /DiscountPromo/AdvertisingCorporateClients     business offer with a request form
//   /Page/PassengerMenu                                drawer item 2 (menu of OnlineOrderEnter)
//   /Page/Popup?id=...                                 popup over the main screen (url_popup)
//       /Page/Details/<id>                             the page a "web" push message names, as the
//                                                      back office published it (publish)
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WebPages {

    private WebPages() {
    }

    static void register(StandInServer s) {
        s.route("/Legal/Agreement", false, x -> agreement(x, "en"));
        s.route("/Legal/Agreement_kk", false, x -> agreement(x, "kk"));
        s.route("/Cashless/ViewManageCards", false, WebPages::cards);
        s.route("/DiscountPromo/PassengerView", false, x -> discounts(x, false));
        s.route("/DiscountPromo/DriverView", false, x -> discounts(x, true));
        s.route("/DiscountPromo/AdvertisingCorporateClients", false, WebPages::business);
        s.route("/Page/PassengerMenu", false, WebPages::passengerMenu);
        s.route("/Page/Popup", false, WebPages::popup);
        s.route("/Page/Details/", false, WebPages::details);
    }

    // ---- detail pages ----

    /** Back office: publishes a page (its body is HTML) and returns the id a message names it by. */
    public static int publish(StandInServer s, String title, String html) {
        synchronized (s.state) {
            int id = s.state.pages.size() + 1;
            s.state.pages.put(String.valueOf(id), new String[]{title, html});
            return id;
        }
    }

    private static MiniHttp.Response details(StandInServer.Exchange x) {
        String[] p = x.state.pages.get(x.request.path.substring(x.request.path.lastIndexOf('/') + 1));
        if (p == null) {
            return page(404, "Not found", "<p>There is no such page.</p>");
        }
        return page(200, p[0], p[1]);
    }

    // ---- popups ----

    /** The id of the first popup this account should see and has not seen yet, or null. */
    static String nextNotice(StandInServer.Exchange x) {
        State.Account a = x.account;
        if (!a.seenNotices.contains("welcome")) {
            return "welcome";
        }
        if (a.cards.isEmpty() && !a.seenNotices.contains("add-card")) {
            return "add-card";
        }
        return null;
    }

    private static MiniHttp.Response popup(StandInServer.Exchange x) {
        if (x.account == null) {
            return signInFirst();
        }
        String id = x.param("id") == null ? "" : x.param("id");
        StringBuilder body = new StringBuilder();
        if ("welcome".equals(id)) {
            body.append("<h2>Welcome!</h2><p>Your account number is ").append(x.account.id)
                    .append(". Order a taxi from the main screen or switch to driver mode in the menu.</p>");
        } else if ("add-card".equals(id)) {
            body.append("<h2>Pay by card</h2><p>Add a payment card and pay for rides without cash.</p>")
                    .append("<p><a class=\"button\" href=\"").append(x.base).append("/Cashless/ViewManageCards\">Add a card</a></p>");
        } else {
            return page(404, "Not found", "<p>There is no such notice.</p>");
        }
        x.account.seenNotices.add(id);
        body.append(closeButton("Close"));
        return page(200, "Notice", body.toString());
    }

    // ---- user agreement ----

    private static MiniHttp.Response agreement(StandInServer.Exchange x, String language) {
        String[] sections = {
                "The service connects passengers with drivers. It is not a carrier itself.",
                "You sign in with your phone number. Keep the codes we send you to yourself.",
                "Prices are shown before you order. Drivers may offer a different price; you choose.",
                "We keep your trips and payments to run the service and as the law requires.",
                "You can delete your account from your profile at any time."};
        StringBuilder body = new StringBuilder();
        if ("kk".equals(language)) {
            body.append("<p><i>Kazakh edition (the stand-in shows the same terms).</i></p>");
        }
        body.append("<ol>");
        for (String s : sections) {
            body.append("<li>").append(s).append("</li>");
        }
        body.append("</ol>");
        if (x.account != null) {
            body.append("<p>You accepted these terms when account ").append(x.account.id).append(" signed in.</p>");
        }
        return page(200, "User agreement", body.toString());
    }

    // ---- payment cards ----

    private static MiniHttp.Response cards(StandInServer.Exchange x) {
        if (x.account == null) {
            return signInFirst();
        }
        State.Account a = x.account;
        String message = null;
        if ("POST".equals(x.request.method)) {
            String action = x.param("action");
            if ("add".equals(action)) {
                String digits = x.param("card_number") == null ? "" : x.param("card_number").replaceAll("[\\s-]", "");
                if (!digits.matches("\\d{16}") || !luhn(digits)) {
                    message = "This is not a valid card number.";
                } else {
                    State.Card card = x.state.addCard(a, digits);
                    message = "Card " + card.masked + " added.";
                }
            } else if ("remove".equals(action)) {
                Integer id = x.intParam("id");
                boolean removed = a.cards.removeIf(c -> id != null && c.id == id);
                message = removed ? "Card removed." : "There is no such card.";
            }
        }
        StringBuilder body = new StringBuilder();
        if (message != null) {
            body.append("<p class=\"note\">").append(esc(message)).append("</p>");
        }
        if (a.cards.isEmpty()) {
            body.append("<p>You have no cards yet.</p>");
        } else {
            body.append("<ul class=\"cards\">");
            for (State.Card c : a.cards) {
                body.append("<li>").append(esc(c.brand)).append(" ").append(esc(c.masked))
                        .append(" <form method=\"post\" style=\"display:inline\"><input type=\"hidden\" name=\"action\" value=\"remove\">")
                        .append("<input type=\"hidden\" name=\"id\" value=\"").append(c.id).append("\"><button>Remove</button></form></li>");
            }
            body.append("</ul>");
        }
        body.append("<h3>Add a card</h3><form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"add\">")
                .append("<input name=\"card_number\" inputmode=\"numeric\" placeholder=\"Card number\" maxlength=\"19\"> ")
                .append("<button>Add</button></form>");
        body.append(closeButton("Done"));
        return page(200, "Payment cards", body.toString());
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    // ---- discounts and business ----

    private static MiniHttp.Response discounts(StandInServer.Exchange x, boolean forDrivers) {
        if (x.account == null) {
            return signInFirst();
        }
        State.City city = x.state.city(x.account.localityId);
        StringBuilder body = new StringBuilder();
        if (city == null) {
            body.append("<p>Choose your city in the profile to see its discounts.</p>");
        } else {
            List<State.Discount> list = x.state.discounts(city.id, forDrivers);
            body.append("<h3>").append(forDrivers ? "For drivers in " : "For passengers in ").append(esc(city.name)).append("</h3>");
            if (list.isEmpty()) {
                body.append("<p>No discounts in ").append(esc(city.name)).append(" right now.</p>");
            } else {
                body.append("<ul>");
                for (State.Discount d : list) {
                    body.append("<li><b>").append(d.percent).append("%</b> ").append(esc(d.title)).append("</li>");
                }
                body.append("</ul>");
            }
        }
        return page(200, "Discounts", body.toString());
    }

    private static MiniHttp.Response business(StandInServer.Exchange x) {
        StringBuilder body = new StringBuilder();
        body.append("<p>Taxi for your company: one monthly invoice, rides paid by the company, a report for every trip.</p>");
        if ("POST".equals(x.request.method)) {
            String company = x.param("company") == null ? "" : x.param("company").trim();
            String contact = x.param("contact") == null ? "" : x.param("contact").trim();
            if (company.isEmpty() || contact.isEmpty()) {
                body.append("<p class=\"note\">Fill in the company name and a contact.</p>");
            } else {
                State.BusinessRequest r = new State.BusinessRequest(x.state.businessRequests.size() + 1,
                        x.account == null ? null : x.account.id, company, contact);
                x.state.businessRequests.add(r);
                body.append("<p class=\"note\">Request no. ").append(r.number).append(" from ").append(esc(company))
                        .append(" received. We will contact ").append(esc(contact)).append(".</p>");
                return page(200, "For business", body.toString());
            }
        }
        String contact = x.account == null ? "" : "+" + x.account.phone;
        body.append("<form method=\"post\"><p><input name=\"company\" placeholder=\"Company\"></p>")
                .append("<p><input name=\"contact\" placeholder=\"Phone or e-mail\" value=\"").append(esc(contact)).append("\"></p>")
                .append("<button>Send a request</button></form>");
        return page(200, "For business", body.toString());
    }

    // ---- passenger menu page (drawer item 2) ----

    private static MiniHttp.Response passengerMenu(StandInServer.Exchange x) {
        if (x.account == null) {
            return signInFirst();
        }
        x.account.seenNotices.add("menu");
        State.City from = x.state.city(x.account.localityId);
        StringBuilder body = new StringBuilder();
        if (from == null) {
            body.append("<p>Choose your city in the profile to see trips from it.</p>");
        } else {
            List<State.City> others = new ArrayList<>(x.state.cities);
            others.remove(from);
            others.sort((p, q) -> Double.compare(State.distanceKm(from.lat, from.lng, p.lat, p.lng),
                    State.distanceKm(from.lat, from.lng, q.lat, q.lng)));
            body.append("<h3>From ").append(esc(from.name)).append("</h3><table>");
            for (State.City c : others) {
                double km = State.distanceKm(from.lat, from.lng, c.lat, c.lng);
                body.append("<tr><td>").append(esc(c.name)).append("</td><td>")
                        .append(String.format(Locale.ROOT, "%.0f km", km)).append("</td></tr>");
            }
            body.append("</table>");
        }
        return page(200, "Trips between cities", body.toString());
    }

    // ---- helpers ----

    private static MiniHttp.Response signInFirst() {
        return page(401, "Sign in", "<p>Sign in to the app first.</p>" + closeButton("Close"));
    }

    private static String closeButton(String label) {
        return "<p><button onclick=\"if (window.MobileDevice) MobileDevice.finishActivity();\">" + label + "</button></p>";
    }

    private static MiniHttp.Response page(int status, String title, String body) {
        return StandInServer.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#222;background:#fff}"
                + "h1{font-size:20px}button,.button{background:#f58220;color:#fff;border:0;padding:8px 14px;border-radius:4px;text-decoration:none}"
                + ".note{background:#fff4e5;padding:8px}td{padding:4px 12px 4px 0}</style></head>"
                + "<body><h1>" + esc(title) + "</h1>" + body
                + "<p style=\"color:#888;font-size:11px\">Stand-in server page</p></body></html>");
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
