/*
 * Returns the current wall-clock time in milliseconds from a fresh GregorianCalendar.
 */
package app.tracking;

import java.util.GregorianCalendar;

public class TimeUtil {
	public static long currentTimeMillis() {
		return new GregorianCalendar().getTime().getTime();
	}
}
