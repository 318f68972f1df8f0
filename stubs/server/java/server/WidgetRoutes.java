// Part of the stand-in of the app's server (see StandInServer): the home-screen widget's two
// sources and the pictures of the image gallery.
//   GET /App/WidgetMarkup                             api.MarkupApi.getMarkup (signed in): the surge
//       markup of the account's city, as JSON text {"markup": whole percent, "text": note}
//       GET /data/2.5/weather (lat, lon, appid, units) api.WeatherApi, standing in for the weather
//       service (OpenWeatherMap): the weather at the point asked about, in its JSON form
//       GET /img/wn/<icon>@2x.png                      the weather icon the widget loads
//   GET /Content/Photos/auto-<n>.png                   pictures the gallery is given (car photos)
// The widget's weather host follows the valtavan.server setting (ServerUrls.resolveHost).
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class WidgetRoutes {

    /** The surge markup of one city: a whole percentage and the note shown under it. */
    static final class Surge {
        final int percent;
        final String note;

        Surge(int percent, String note) {
            this.percent = percent;
            this.note = note;
        }
    }

    /** Car photos: width, height and colour of each. */
    private static final int[][] PHOTOS = {{160, 120, 0x3F51B5}, {120, 160, 0x009688}, {200, 100, 0xFF9800}};
    private static final String[] ICONS = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};

    /** Markups by city id; a city not listed has none. */
    final Map<Integer, Surge> surges = new HashMap<>();

    private WidgetRoutes() {
        surges.put(1, new Surge(20, "High demand in Almaty"));
    }

    static void register(StandInServer s) {
        WidgetRoutes w = new WidgetRoutes();
        s.route("/App/WidgetMarkup", true, w::markup);
        s.route("/data/2.5/weather", false, WidgetRoutes::weather);
        for (String icon : ICONS) {
            s.route("/img/wn/" + icon + "d@2x.png", false, x -> png(64, 64, iconColor(icon, true)));
            s.route("/img/wn/" + icon + "n@2x.png", false, x -> png(64, 64, iconColor(icon, false)));
        }
        for (int i = 0; i < PHOTOS.length; i++) {
            int[] p = PHOTOS[i];
            s.route("/Content/Photos/auto-" + (i + 1) + ".png", false, x -> png(p[0], p[1], p[2]));
        }
    }

    // ---- markup ----

    private MiniHttp.Response markup(StandInServer.Exchange x) {
        State.City city = x.state.city(x.account.localityId);
        Map<String, Object> m = new LinkedHashMap<>();
        if (city == null) {
            m.put("markup", "0");
            m.put("text", "Choose your city to see its markup.");
            return StandInServer.json(m);
        }
        Surge surge = surges.get(city.id);
        m.put("markup", String.valueOf(surge == null ? 0 : surge.percent));
        m.put("text", surge == null ? "" : surge.note);
        return StandInServer.json(m);
    }

    // ---- weather ----

    /**
     * The weather at the point: the temperature falls with the latitude and follows the season of
     * its hemisphere; below freezing it snows, else the sky clears toward the equator. The icon is
     * the day or night one by the sun's hour at the point's longitude.
     */
    private static MiniHttp.Response weather(StandInServer.Exchange x) {
        Double lat = x.doubleParam("lat");
        Double lon = x.doubleParam("lon");
        String appId = x.param("appid");
        if (appId == null || appId.isEmpty()) {
            return error(401, "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.");
        }
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return error(400, "wrong latitude or longitude");
        }
        int day = LocalDate.now(ZoneOffset.UTC).getDayOfYear();
        double season = Math.cos(2 * Math.PI * (day - 196) / 365.0) * (lat >= 0 ? 1 : -1);
        double celsius = 30 - 0.45 * Math.abs(lat) + (4 + 0.25 * Math.abs(lat)) * season;
        celsius = Math.round(celsius * 100) / 100.0;
        String units = x.param("units");
        double temp = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        temp = Math.round(temp * 100) / 100.0;

        String code = celsius < 0 ? "13" : Math.abs(lat) < 40 ? "01" : "03";
        double solarHour = (ZonedDateTime.now(ZoneOffset.UTC).getHour() + lon / 15 + 24) % 24;
        boolean daytime = solarHour >= 6 && solarHour < 18;

        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", "13".equals(code) ? 600 : "01".equals(code) ? 800 : 802);
        w.put("main", "13".equals(code) ? "Snow" : "01".equals(code) ? "Clear" : "Clouds");
        w.put("description", "13".equals(code) ? "light snow" : "01".equals(code) ? "clear sky" : "scattered clouds");
        w.put("icon", code + (daytime ? "d" : "n"));
        List<Object> weather = new ArrayList<>();
        weather.add(w);

        Map<String, Object> main = new LinkedHashMap<>();
        main.put("temp", temp);
        main.put("humidity", "13".equals(code) ? 85 : 50);
        main.put("pressure", 1013);

        Map<String, Object> coord = new LinkedHashMap<>();
        coord.put("lon", lon);
        coord.put("lat", lat);

        State.City city = x.state.nearestCity(lat, lon, 100);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("coord", coord);
        body.put("weather", weather);
        body.put("main", main);
        body.put("name", city == null ? "" : city.name);
        body.put("cod", 200);
        return StandInServer.json(body);
    }

    private static MiniHttp.Response error(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cod", String.valueOf(status));
        m.put("message", message);
        return StandInServer.json(status, m);
    }

    private static int iconColor(String icon, boolean day) {
        int base = "13".equals(icon) ? 0xE0F7FA : "01".equals(icon) ? 0xFFC107 : 0x90A4AE;
        return day ? base : (base >> 1) & 0x7F7F7F;
    }

    /** A plain picture of one colour, as PNG. */
    private static MiniHttp.Response png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        MiniHttp.Response r = new MiniHttp.Response();
        r.contentType = "image/png";
        r.body = out.toByteArray();
        return r;
    }
}
