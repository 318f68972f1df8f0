/*
 * Computes the great-circle distance between two latitude/longitude points given in degrees, using
 * the spherical law of cosines. The result is in statute miles unless unit is "K" for kilometres
 * or "N" for nautical miles.
 */
package app.device;

public class DistanceUtils {
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Clamping to [-1, 1] keeps acos from returning NaN when rounding pushes the cosine just
        // past 1, as can happen for two identical points.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        // One degree of arc is 60 nautical miles, and 1.1515 converts nautical to statute miles.
        dist = dist * 60 * 1.1515;

        if ("K".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equals(unit)) {
            dist = dist * 0.8684;
        }
        return (dist);
    }


    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }


    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }
}
