/*
 * Formats a tracker's best location, its history fetched with a limit of 10 and its status
 * messages, catching and ignoring any exception.
 */
package app.tracking;

import android.content.Context;

import java.util.List;

import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;

public class LocationLogger {

	/**
	 * Static, so it is shared across every call of logTrackingState.
	 */
	private static long lastLogTime = 0;

	public static void logTrackingState(LocationTrackerImpl t, Context context) {
		try {
			List<EstimatedLocation> list = t.getHistory(10);

			String.format("BEST_LOCATION: %s;\n", t.getBestLocation().toString());
			for (EstimatedLocation e : list) {
				String.format("%s\n", e.toString());
			}
			String.format("TRACKING_STATE:%s\n", t.statusSnapshot().toString());
			for (String e : t.statusSnapshot().getMessages()) {
				String.format("%s\n", e);
			}
			for (String e : t.statusSnapshot().getMessages()) {
				String.format("%s\n", e);
			}

			long now = TimeUtil.currentTimeMillis();
			// The stamp advances only when more than 10000 ms have passed since it last did.
			if (now - lastLogTime > 10000L) {
				lastLogTime = now;
			}
		} catch (Exception e) {
		}
	}

}
