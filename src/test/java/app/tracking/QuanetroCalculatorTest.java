package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import app.common.QuanetroBridge;
import app.common.SqlStore;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.RateDistanceStairs;
import kz.valtavan.aparupassenger.model.RateMinuteWaitModel;
import kz.valtavan.aparupassenger.model.RateMinuteWorkStairs;
import kz.valtavan.aparupassenger.model.Tariff;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * The fare rules of the taximeter: RouteProcessor turns timed fixes and state switches into route
 * statistics, QuanetroCalculator prices them with the order's tariff. Time is the taximeter's own
 * clock (QuanetroBridge.getElapsedTime after a sync), advanced with the device clock.
 */
@RunWith(RobolectricTestRunner.class)
public class QuanetroCalculatorTest {

    /** About 1001 m of latitude on the haversine sphere GeoUtil uses. */
    private static final double KM_NORTH = 0.009;

    private RouteProcessor processor;
    private double lat = 43.2389;

    @Before
    public void setUp() {
        // the tracking database writes run where the app hands them (ProgressDialogs' AsyncTask), at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        QuanetroBridge.syncClock(true);
        QuanetroBridge.syncClock(false);
        processor = new RouteProcessor(new SqlStore(ValtavanApplication.getContext(), new QuanetroSchemaConfig()));
    }

    @After
    public void tearDown() {
        QuanetroBridge.syncClock(true);
    }

    /**
     * Minimum 300; km stairs [0,2) at 100 and [2,10) at 80; riding minutes [0,5) at 10 and
     * [5,60) at 5; paid waiting minutes [0,10) at 20; two free waiting minutes; luggage 150.
     */
    private static Tariff tariff() {
        Tariff t = new Tariff();
        t.setMin_rate(300.0);
        t.setOverprice(0.0);
        t.setFree_waiting_second(120);
        t.setRate_luggage(150.0);
        t.setOrdertypeid(1);
        t.setRate_km_stairs(Arrays.asList(new RateDistanceStairs(0, 2, 100), new RateDistanceStairs(2, 10, 80)));
        t.setRate_minute_work_stairs(Arrays.asList(new RateMinuteWorkStairs(0, 5, 10), new RateMinuteWorkStairs(5, 60, 5)));
        t.setRate_minute_wait(Arrays.asList(new RateMinuteWaitModel(0, 10, 20)));
        return t;
    }

    private static FeedOrderModel order(int id, String mode, Double fixPrice, int markup) {
        Tariff t = tariff();
        t.setFix_price(fixPrice);
        FeedOrderModel order = new FeedOrderModel();
        order.setTaxiorderid(id);
        order.setAutotypeid(1);
        order.setOrdertypeid(1);
        order.setMarkup(markup);
        order.setMode_total_price(mode);
        order.setCreatedon("01.03.2024 10:00");
        order.setRate(t);
        return order;
    }

    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A GPS fix one kilometre north of the last, stamped with the taximeter's time. Fixes are
     * ordered by the device time they were taken at; getNext reads it from the wall clock, which
     * stays put here while the test moves the app's clock on by minutes, so the fix is taken at
     * the taximeter's time, as on a phone where both clocks run on together.
     */
    private EstimatedLocation nextFix() throws ReflectiveOperationException {
        lat += KM_NORTH;
        long now = QuanetroBridge.getElapsedTime();
        EstimatedLocation fix = EstimatedLocation.getNext(LocationManager.GPS_PROVIDER, now,
                lat, 76.8897, 10f, 16f, 0, "LISTENER", 1f, 0);
        Field deviceTime = EstimatedLocation.class.getDeclaredField("_timeOfDevice");
        deviceTime.setAccessible(true);
        deviceTime.setLong(fix, now);
        return fix;
    }

    /**
     * 3 min free waiting (1 min over the 2 free), 4 min riding 3 km in 1-minute legs, 2 min paid
     * waiting, then the ride is closed.
     */
    private void ride(FeedOrderModel order) throws ReflectiveOperationException {
        processor.setOrder(false, order);
        processor.setStartTime(QuanetroBridge.getElapsedTime());
        processor.beginTracking();
        processor.resumeState();
        processor.onLocation(nextFix());
        advance(180);
        processor.switchToMoving(true);
        for (int i = 0; i < 3; i++) {
            advance(60);
            processor.onLocation(nextFix());
        }
        advance(60);
        processor.switchToWaiting();
        advance(120);
        processor.stopTracking();
    }

    @Test
    public void pricesDistanceRidingAndWaitingStairsFromTheFedRide() throws ReflectiveOperationException {
        ride(order(91001, "quanetro", null, 0));

        QuanetroBridge.QuanetroState state = processor.currentStats();
        assertEquals("3.0", state.getValue("pay_distance"));
        // 2 km at 100 in full, then 1 km of the second stair at 80
        assertEquals("280", state.getValue("pay_distance_price"));
        assertEquals("09:00", state.getValue("working_time"));
        // the minute over the free allowance is paid waiting too: 1 + 2 minutes at 20
        assertEquals("03:00", state.getValue("pay_waiting_time"));
        assertEquals("60", state.getValue("pay_waiting_price"));
        assertEquals("00:00", state.getValue("free_waiting_time_remind"));
        // 9 minutes minus 3 paid and 2 free waiting minutes
        assertEquals("04:00", state.getValue("riding_time"));
        assertEquals("40", state.getValue("working_time_price"));
        assertEquals("680", state.getValue("total_amount"));
        assertEquals("-1", state.getValue("total_fix_price"));

        processor.setLuggage();
        assertEquals("830", processor.currentStats().getValue("total_amount"));
        processor.clearLuggage();
        assertEquals("680", processor.currentStats().getValue("total_amount"));
    }

    @Test
    public void fixedPriceAddsOnlyMarkedUpWaitingUntilTheOrderSwitchesToTheMeter() throws ReflectiveOperationException {
        ride(order(91002, "preliminary", 500.0, 10));

        QuanetroBridge.QuanetroState state = processor.currentStats();
        // 500 + 60 paid waiting + 10 % of the waiting, up to the next 10
        assertEquals("570", state.getValue("total_fix_price"));
        // the markup itself is taken of the meter's sum: 10 % of 680
        assertEquals("68", state.getValue("markup_amount"));

        processor.setQuanetroMode(91002);

        state = processor.currentStats();
        assertEquals("-1", state.getValue("total_fix_price"));
        // (300 + 280 + 60 + 40) * 1.1 = 748, up to the next 10
        assertEquals("750", state.getValue("total_amount"));
    }

    @Test
    public void freeWaitingCountsDownBeforeTheRideAndIsNotCharged() {
        processor.setOrder(false, order(91003, "quanetro", null, 0));
        processor.setStartTime(QuanetroBridge.getElapsedTime());
        processor.beginTracking();
        processor.resumeState();
        advance(50);

        QuanetroBridge.QuanetroState state = processor.currentStats();
        assertEquals("true", state.getValue("has_free_waiting"));
        assertEquals("01:10", state.getValue("free_waiting_time_remind"));
        assertEquals("00:00", state.getValue("pay_waiting_time"));
        assertEquals("00:00", state.getValue("riding_time"));
        assertEquals("300", state.getValue("total_amount"));
    }
}
