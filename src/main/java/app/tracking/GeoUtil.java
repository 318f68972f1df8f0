/*
 * Computes the haversine great-circle distance in metres between two estimated locations, and a
 * triangle's angle in degrees from its three sides.
 */
package app.tracking;

import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;

public class GeoUtil {

	public static double distanceBetween(EstimatedLocation from, EstimatedLocation to) {
		// Any NaN coordinate makes the distance 0 instead of NaN.
		if (Double.isNaN(from.latitude()) || Double.isNaN(from.longitude()) ||
			Double.isNaN(to.latitude()) || Double.isNaN(to.longitude())) {
			return 0.0;
		}
		double radLat1 = toRadians(from.latitude());
		double radLat2 = toRadians(to.latitude());
		double dLat = toRadians(to.latitude() - from.latitude());
		double dLon = toRadians(to.longitude() - from.longitude());
		double a = dLat / 2.0;
		a = Math.sin(a) * Math.sin(a) + Math.cos(radLat1) * Math.cos(radLat2) *
			Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
		// Math.min keeps asin's argument at most 1 despite rounding; 6372795 is the sphere radius
		// in metres.
		return (2.0 * 6372795.0) * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	public static double angleFromSides(double a, double b, double c) {
		return 180.0 / 3.141592653589793 * Math.acos((a * a + b * b - c * c) / (2.0 * a * b));
	}

	public static double toRadians(double deg) {
		return deg * 0.017453292519943295;
	}
}
