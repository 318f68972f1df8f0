package app.tracking;

import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;

public class GeoUtil {

	/**
	 * Haversine distance in meters on a sphere of radius 6372795 m; any NaN coordinate gives 0.
	 */
	public static double distanceBetween(EstimatedLocation xl, EstimatedLocation xl2) {
		if (Double.isNaN(xl.latitude()) || Double.isNaN(xl.longitude()) ||
			Double.isNaN(xl2.latitude()) || Double.isNaN(xl2.longitude())) {
			return 0.0;
		}
		double radLat1 = toRadians(xl.latitude());
		double radLat2 = toRadians(xl2.latitude());
		double d = toRadians(xl2.latitude() - xl.latitude());
		double d2 = toRadians(xl2.longitude() - xl.longitude());
		double d3 = d / 2.0;
		d3 = Math.sin(d3) * Math.sin(d3) + Math.cos(radLat1) * Math.cos(radLat2) *
			Math.sin(d2 / 2.0) * Math.sin(d2 / 2.0);
		// min(1.0) keeps rounding from pushing the asin argument above 1.
		return (2.0 * 6372795.0) * Math.asin(Math.min(1.0, Math.sqrt(d3)));
	}

	/**
	 * The law of cosines gives the angle opposite c, in degrees. Sides that cannot form a triangle
	 * give NaN.
	 */
	public static double angleFromSides(double a, double b, double c) {
		return 180.0 / 3.141592653589793 * Math.acos((a * a + b * b - c * c) / (2.0 * a * b));
	}

	public static double toRadians(double deg) {
		return deg * 0.017453292519943295;
	}
}
