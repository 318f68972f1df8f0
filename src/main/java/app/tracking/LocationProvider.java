/*
 * Contract for an estimated-location source whose listeners receive each fix; starting or stopping
 * tracking returns a DeviceStatus.
 */
package app.tracking;

import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;

public interface LocationProvider {
	public interface LocationListener2 {
		public void onLocation(EstimatedLocation loc);
	}

	public EstimatedLocation getBestLocation();

	public void addListener(LocationListener2 listener);

	public DeviceStatus stopTracking();
	
	public DeviceStatus startTracking();

}
