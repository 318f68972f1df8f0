/*
 * Builds one JSON request from either the Wi-Fi scan results or the visible mobile cells, posts it
 * form-encoded, and turns the answer into an EstimatedLocation. locate picks the source and calls
 * collectWifiNetworks or collectCells to fill the request. post sends the request and returns the
 * body. parse validates the coordinates and gives the fix a trust value derived from its
 * precision. Every failure, from having no sources to a bad reply or an exception, ends in
 * EstimatedLocation.getNullLocation().
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;

/**
 * Asks a network geolocation service where the device is, from the mobile cells it sees or from
 * the Wi-Fi access points around it. The request is posted (form field "json") to the URL given;
 * the answer's "position" holds latitude, longitude and precision in metres. Calls block, so they
 * are made off the main thread (the tracker's timer).
 */
public class CellWifiLocator {

    private static final String TAG = "CellWifiLocator";

    /** The extracting method the tracker recognises for these fixes (they keep their trust). */
    public static final String EXTRACTING_METHOD = "YANDEX.LOCATOR";

    /**
     * This caps how many access points go into one request.
     */
    private static final int MAX_WIFI_NETWORKS = 20;

    private final int timeoutSeconds;
    private final Context context;
    private final String url;

    public CellWifiLocator(int timeoutSeconds, Context context, String url) {
        this.timeoutSeconds = timeoutSeconds;
        // The application context is kept when there is one, so the locator does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.url = url;
    }

    /**
     * Locates by Wi-Fi access points (wifi true) or by mobile cells (wifi false). Returns a
     * location that is not valuable when there is nothing to send or the service gives no position.
     */
    public EstimatedLocation locate(boolean wifi) {
        try {
            JSONObject request = new JSONObject();
            JSONObject common = new JSONObject();
            common.put("version", "1.0");
            request.put("common", common);
            // sources counts the entries actually placed in the request, and the fix later records
            // it as its sources count.
            int sources;
            if (wifi) {
                JSONArray networks = collectWifiNetworks();
                sources = networks.length();
                request.put("wifi_networks", networks);
            } else {
                JSONArray cells = collectCells();
                sources = cells.length();
                request.put("gsm_cells", cells);
            }
            // With nothing to send, no request is made at all.
            if (sources == 0) {
                return EstimatedLocation.getNullLocation();
            }
            String body = post(request.toString());
            if (body == null) {
                return EstimatedLocation.getNullLocation();
            }
            return parse(body, wifi, sources);
        } catch (Exception e) {
            Log.w(TAG, "locate failed", e);
            return EstimatedLocation.getNullLocation();
        }
    }

    private EstimatedLocation parse(String body, boolean wifi, int sources) throws JSONException {
        JSONObject response = new JSONObject(body);
        // optJSONObject returns null when "position" is missing or is not an object, so such a
        // reply yields a null location instead of throwing.
        JSONObject position = response.optJSONObject("position");
        if (position == null || !position.has("latitude") || !position.has("longitude")) {
            return EstimatedLocation.getNullLocation();
        }
        double latitude = position.getDouble("latitude");
        double longitude = position.getDouble("longitude");
        // Without a precision the fix is taken as 1000 m, which trustFor turns into 0.52.
        float precision = (float) position.optDouble("precision", 1000.0);
        // Coordinates outside the valid ranges, and exactly 0,0, count as no position.
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || (latitude == 0 && longitude == 0)) {
            return EstimatedLocation.getNullLocation();
        }
        // The provider is named "wifi" or "gsm" after the source and is stamped with the current
        // wall-clock time.
        EstimatedLocation location = EstimatedLocation.getNext(
                wifi ? "wifi" : "gsm",
                System.currentTimeMillis(),
                latitude,
                longitude,
                precision,
                0f,
                0.0,
                EXTRACTING_METHOD,
                trustFor(precision),
                0.0);
        location.setSourcesCount(sources);
        return location;
    }

    /**
     * A fix within 50 m gets 0.9, trust falls with the precision radius and never goes under 0.1.
     */
    private static float trustFor(float precision) {
        if (precision <= 50f) {
            return 0.9f;
        }
        // Above 50 m, trust falls by 0.1 for every 250 m. For example, 300 m gives 0.9 - 250/2500
        // = 0.8, and from 2050 m onward the value stays at 0.1.
        return Math.max(0.1f, Math.min(0.9f, 0.9f - (precision - 50f) / 2500f));
    }

    private String post(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // One timeout in seconds bounds both connecting and reading; for example, 10 gives
            // 10000 ms for each.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The JSON is URL-encoded as the value of form field "json", and the whole form is
            // then sent as UTF-8 bytes.
            byte[] form = ("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends the exact byte count as Content-Length instead of
            // buffering or chunking the body.
            connection.setFixedLengthStreamingMode(form.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 is logged and treated as no answer.
            if (code < 200 || code >= 300) {
                Log.w(TAG, "service answered " + code);
                return null;
            }
            // The body is read whole in 4096-byte chunks and decoded as UTF-8.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs on every path, including exceptions and non-2xx answers.
            connection.disconnect();
        }
    }

    @SuppressLint("MissingPermission")
    private JSONArray collectCells() throws JSONException {
        JSONArray cells = new JSONArray();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return cells;
        }
        List<CellInfo> infos;
        try {
            // Without the location permission this throws SecurityException, which yields an empty
            // array and so no request.
            infos = telephony.getAllCellInfo();
        } catch (SecurityException e) {
            return cells;
        }
        if (infos == null) {
            return cells;
        }
        long now = SystemClock.elapsedRealtimeNanos();
        for (CellInfo info : infos) {
            JSONObject cell = null;
            // Only GSM, WCDMA and LTE cells are sent; other kinds leave cell null and are skipped.
            // For LTE, the cell identity and tracking area code take the place of cid and lac.
            if (info instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                cell = cell(id.getMccString(), id.getMncString(), id.getCid(), id.getLac(),
                        ((CellInfoGsm) info).getCellSignalStrength().getDbm());
            } else if (info instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                cell = cell(id.getMccString(), id.getMncString(), id.getCid(), id.getLac(),
                        ((CellInfoWcdma) info).getCellSignalStrength().getDbm());
            } else if (info instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                cell = cell(id.getMccString(), id.getMncString(), id.getCi(), id.getTac(),
                        ((CellInfoLte) info).getCellSignalStrength().getDbm());
            }
            if (cell != null) {
                // Age is in milliseconds because both clocks count nanoseconds since boot, so a
                // reading stamped 2,500,000,000 ns ago gives 2500. A timestamp ahead of now is
                // clamped to 0.
                cell.put("age", Math.max(0, (now - info.getTimeStamp()) / 1_000_000L));
                cells.put(cell);
            }
        }
        return cells;
    }

    private static JSONObject cell(String mcc, String mnc, int cellId, int areaCode, int dbm) throws JSONException {
        // Cells are left out when the country or operator code is missing, or when the id or area
        // code is not positive or equals Integer.MAX_VALUE, the platform's value for unavailable.
        if (mcc == null || mnc == null || cellId <= 0 || cellId == Integer.MAX_VALUE
                || areaCode <= 0 || areaCode == Integer.MAX_VALUE) {
            return null;
        }
        JSONObject cell = new JSONObject();
        // The codes are sent as numbers, so a leading zero is lost; for example, operator "01"
        // becomes 1.
        cell.put("countrycode", Integer.parseInt(mcc));
        cell.put("operatorid", Integer.parseInt(mnc));
        cell.put("cellid", cellId);
        cell.put("lac", areaCode);
        cell.put("signal_strength", dbm);
        return cell;
    }

    @SuppressLint("MissingPermission")
    private JSONArray collectWifiNetworks() throws JSONException {
        JSONArray networks = new JSONArray();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Scan results are used only while Wi-Fi is switched on; otherwise the array stays empty
        // and no request is made.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return networks;
        }
        List<ScanResult> results;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            return networks;
        }
        if (results == null) {
            return networks;
        }
        // ScanResult.timestamp counts microseconds since boot, so elapsedRealtime is converted to
        // microseconds and the difference divided by 1000 gives milliseconds. A scan 3,000,000 µs
        // old has age 3000.
        long nowMicros = SystemClock.elapsedRealtime() * 1000L;
        for (ScanResult result : results) {
            if (networks.length() >= MAX_WIFI_NETWORKS) {
                break;
            }
            // Entries without a BSSID are skipped and do not count toward the cap.
            if (result.BSSID == null) {
                continue;
            }
            JSONObject network = new JSONObject();
            // The MAC is sent as upper-case hex without colons; for example, aa:bb:cc:dd:ee:ff
            // becomes AABBCCDDEEFF.
            network.put("mac", result.BSSID.replace(":", "").toUpperCase());
            network.put("signal_strength", result.level);
            network.put("age", Math.max(0, (nowMicros - result.timestamp) / 1000L));
            networks.put(network);
        }
        return networks;
    }
}
