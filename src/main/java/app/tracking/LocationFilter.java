package app.tracking;

import android.location.LocationManager;

import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.utils.PassengerUtils;

import app.common.QuanetroBridge;

public class LocationFilter {
	/**
	 * Starting at 0, the first fix passes the interval checks only once elapsed time reaches 10 s
	 * (running) or 60 s.
	 */
	private long lastFixTime = 0;
	private long lastAcceptedTime = 0;
	private EstimatedLocation lastLocation = null;

	private int rejectCount = 0;

	public boolean isUsable(EstimatedLocation loc, QuanetroBridge.QuanetroState state) {
		if (!QuanetroBridge.enabled)
			return false; // Если таксиметр не включен, точки не обрабатываются.

		if (loc == null
			// таксиметр не запущен и с последней фиксации прошло меньше минуты
			|| ((state == null || !state.running) && (QuanetroBridge.getElapsedTime() - lastFixTime < 60000))
			// таксиметр запущен и с последней фиксации прошло меньше 10 секунд
			|| (state != null && state.running && (QuanetroBridge.getElapsedTime() - lastFixTime < 10000))
			// не gps с уровнем доверия ниже 0.5
			|| (!LocationManager.GPS_PROVIDER.equals(loc.provider()) && loc.trustLevel() < 0.5)
			// gps с точностью больше 200 метров
			|| (LocationManager.GPS_PROVIDER.equals(loc.provider()) && loc.accuracy() > 200)
			// провайдер "fake"
			|| ("fake".equals(loc.provider())))
			return false;

		return true;
	}

	public boolean validate(EstimatedLocation loc, QuanetroBridge.QuanetroState state, RouteProcessor processor) {
		if (!QuanetroBridge.enabled) {
			lastLocation = loc;
			return true; // таксиметр не включен - точка принимается без проверок
		}

		// A stopped quanetro rejects the point with no log entry and leaves lastLocation
		// unchanged.
		if (!state.running) {
			return false;
		}

		// This is parsed only once the quanetro is on and running, so a missing or non-numeric
		// start_time_long throws only then.
		long startTime = Long.parseLong(state.getValue("start_time_long"));

		String reason = "";
		boolean ok = true;
		// Only the first failing check sets the reason, so the log names one cause.
		if (loc == null) {
			reason = "Location is null";
			ok = false;
		} else if (!LocationManager.GPS_PROVIDER.equals(loc.provider()) && loc.accuracy() >= 50d) {
			// для не gps точность должна быть лучше 50 м
			rejectCount = rejectCount + 1;
			reason = loc.provider() + " accuracy больше 50";
			ok = false;
		} else if (QuanetroBridge.getElapsedTime() - lastAcceptedTime < 2000) {
			reason = "новая точка не чаще 1 раза в 2 секунды, разница: "
				+ (QuanetroBridge.getElapsedTime() - lastAcceptedTime);
			ok = false;
			rejectCount = 0;
		} else if (loc.time() + 300000L < startTime && startTime - loc.time() < 1471228928L) {
			// не берем точки, полученные более чем за 5 минут до старта маршрута
			reason = "дата полученной точки гораздо раньше чем начало маршрута";
			ok = false;
			rejectCount = 0;
		} else if (LocationManager.GPS_PROVIDER.equals(loc.provider()) && loc.accuracy() > 400.f) {
			reason = "для gps допустимая точность 400 м";
			ok = false;
			rejectCount = 0;
		} else if (lastLocation != null && lastLocation.time() >= startTime && GeoUtil.distanceBetween(loc, lastLocation) > 12000) {
			reason = "новая точка должна быть не дальше 12-ти км от старой";
			ok = false;
			rejectCount = 0;
		} 

		// причина отклонения пишется в лог маршрута
		if (!reason.isEmpty()) {
			processor.addLogEntry(PassengerUtils.Companion.formatLocationLog(loc, false, "D") + "; " + reason, state);
		}

		// сбрасываем счетчик отклоненных точек, если точка принята
		if (ok) {
			rejectCount = 0;
		}

		// Only an accepted point becomes the reference for the distance check; one from before
		// this ride's start is not used.
		if (ok) {
			lastLocation = loc;
		}

		return ok;
	}

	/**
	 * The fix itself is ignored; only the elapsed time is stored.
	 */
	public void markFixTime(EstimatedLocation fix) {
		lastFixTime = QuanetroBridge.getElapsedTime();
	}

	public void markAcceptedTime(EstimatedLocation loc) {
		if (loc == null) {
			return;
		}
		lastAcceptedTime = QuanetroBridge.getElapsedTime();
	}

	public int getRejectCount() {
		return rejectCount;
	}

	/**
	 * Both bounds are inclusive. A null value throws when unboxed.
	 */
	public boolean isWithin100m(Float d) {
		return d <= 100;
	}

	public boolean isWithin200m(Float d) {
		return d <= 200;
	}
}
