/*
 * Prices a ride from route statistics under the current order's tariff and returns the result as a
 * map of string fields. startOrder must run first. It builds the API client, copies the tariff's
 * base rate, free waiting, luggage rate, overprice and the order's markup, and decides whether a
 * fixed price applies. buildReport then splits ride time into paid waiting, free waiting and
 * working time, prices distance, waiting and working time through the tariff's stair tables, and
 * adds the extras. accumulatedDistance is shared state: startOrder zeroes it, buildReport only
 * raises it, and setAccumulatedDistance sets it directly.
 */
package app.tracking;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import api.ApiClientProvider;
import api.ApiService;

import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ServerUrls;
import app.common.QuanetroBridge;

import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.RateDistanceStairs;
import kz.valtavan.aparupassenger.model.RateMinuteWaitModel;
import kz.valtavan.aparupassenger.model.RateMinuteWorkStairs;
import kz.valtavan.aparupassenger.model.Tariff;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import com.google.gson.Gson;

public class QuanetroCalculator implements TrackingListener {

    FeedOrderModel order;
    ApiService orderApi;
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private Retrofit retrofit;
    private Tariff tariff;
    /**
     * The value -1 means no fixed price, and buildReport then reports total_fix_price as -1.
     */
    private double fixPrice = -1; // фиксированная цена
    private double minRate = 0.0;
    /**
     * Defaults to one minute until a tariff sets it from free_waiting_sec.
     */
    private long freeWaitingMillis = 1 * 60 * 1000;
    private double luggageRate = 0.0;
    private double markupPercent = 0.0;
    private double waitingLimit = 5 * 60;
    private double overprice = 0.0;
    private long accumulatedDistance;

    /**
     * Sums tiered pricing. Stairs wholly below km add their full width times price, the stair
     * containing km adds the part covered, and stairs above add nothing. With stairs [0,2) at 100
     * and [2,10) at 50, km 5 gives 2*100 + 3*50 = 350.
     */
    private double distancePrice(double km) {
        double total = 0;
        if (tariff == null || tariff.getRate_km_stairs() == null) return total;
        for (RateDistanceStairs stair : tariff.getRate_km_stairs()) {
            if (km >= stair.getMax_value()) {
                total += (stair.getMax_value() - stair.getMin_value()) * stair.getPrice();
            } else if (km >= stair.getMin_value() && km < stair.getMax_value()) {
                total += (km - stair.getMin_value()) * stair.getPrice();
            }
        }
        return total;
    }

    private double waitingPrice(double ms) {
        double total = 0;
        if (tariff == null || tariff.getRate_minute_wait() == null) return total;
        for (RateMinuteWaitModel minute : tariff.getRate_minute_wait()) {
            // Converts milliseconds to minutes before matching the stairs, so 90000 ms is 1.5
            // minutes.
            double m = ms / 60000;
            if (m >= minute.getMax_value()) {
                total += (minute.getMax_value() - minute.getMin_value()) * minute.getPrice();
            } else if (m >= minute.getMin_value() && m < minute.getMax_value()) {
                total += (m - minute.getMin_value()) * minute.getPrice();
            }
        }
        return total;
    }
    /**
     * Uses the same stair rule as distancePrice, but the argument is already in minutes.
     */
    private double workingTimePrice(double m) {
        double total = 0;
        if (tariff == null || tariff.getRate_minute_work_stairs() == null) return total;
        for (RateMinuteWorkStairs stair : tariff.getRate_minute_work_stairs()) {
            if (m >= stair.getMax_value()) {
                total += (stair.getMax_value() - stair.getMin_value()) * stair.getPrice();
            } else if (m >= stair.getMin_value() && m < stair.getMax_value()) {
                total += (m - stair.getMin_value()) * stair.getPrice();
            }
        }
        return total;
    }

    private String formatDuration(long durationMs) {
        // Minutes are not wrapped at an hour, so 3725000 ms gives "62:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs));
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void startOrder(FeedOrderModel order) {

        // A new client and ApiService are built on every call, before the rate check. Any order
        // stored here therefore comes with a usable orderApi.
        CompanionOrderApi.ApiSession session = new CompanionOrderApi.ApiSession();
        retrofit = ApiClientProvider.getClient(ServerUrls.BASE_URL, session);
        orderApi = retrofit.create(ApiService.class);

        Tariff rate = order.getRate();
        // Without a rate the order is taken, the tariff, fixPrice and distance mark are cleared,
        // and the rates keep their earlier values.
        if (rate == null) {
            this.tariff = null;
            this.order = order;
            this.fixPrice = -1;
            this.accumulatedDistance = 0;
            return;
        }

        // Rates are copied only when a tariff exists, and the markup comes from the order rather
        // than from the tariff.
        this.minRate = rate.getMin_rate();
        this.freeWaitingMillis = rate.getFree_waiting_sec() * 1000L;
        this.luggageRate = rate.getRate_luggage();
        this.overprice = rate.getOverprice();
        this.markupPercent = order.getMarkup();
        this.accumulatedDistance=0;

        // A fixed price applies only in "preliminary" mode with a non-null fix_price. Every other
        // case resets it to -1.
        if (order.getMode_total_price() != null && order.getMode_total_price().equals("preliminary")) {
            if (rate.getFix_price() != null) {
                this.fixPrice = rate.getFix_price();
            } else {
                this.fixPrice = -1;
            }
        } else {
            this.fixPrice = -1;
        }
        this.tariff = rate;
        this.order = order;
    }


    @Override
    public void onModeChanged(FeedOrderModel order) {
        // Only a switch to "quanetro" changes anything here; the fixed price comes back only on
        // the next startOrder.
        if(order!=null && "quanetro".equals(order.getMode_total_price()))
            this.fixPrice = -1;
    }

    @Override
    public HashMap<String, String> buildReport(RouteProcessor.RouteStats stats, boolean active) {

        // The free-to-paid flag lives in preferences, so it persists across calls and calls to
        // this method.
        PreferenceStore preferenceStore = new PreferenceStore(ValtavanApplication.getContext());

        HashMap<String, String> state = new HashMap<>();
        long durationTotal = stats.durationTotal;
        String currentTime = new Timestamp(QuanetroBridge.getElapsedTime()).toString();

        // With 60000 ms of free waiting and a freeWaitingDuration of 90000, overflow is 30000 and
        // the remaining free time is 0.
        long freeWaitingOverflow = Math.max(0, stats.freeWaitingDuration - freeWaitingMillis);
        boolean hasFreeWaiting = stats.beforeMoving && freeWaitingOverflow == 0 && stats.payWaitingDuration <= 0;
        long freeWaitingTimeRemind = Math.max(0, freeWaitingMillis - stats.freeWaitingDuration);

        // бесплатное ожидание закончилось: один раз сообщаем серверу о переходе на платное
        if (!preferenceStore.isFreeToPaySwitch() && !hasFreeWaiting && freeWaitingTimeRemind == 0 && stats.waitingsData.isEmpty()) {
            // Orders with autotype 3 or ordertype 3 never send the switch.
            if (order!=null && order.getAutotypeid() != null && order.getAutotypeid() != 3 && order.getOrdertypeid() != 3) {
                orderApi.switchToPaidWaiting(order.getTaxiorderid()).enqueue(
                        new ResultCallback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                response.code();
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                ResultCallback.super.onFailure(call, t);
                            }
                        }
                );

                // The flag is set as soon as the request is queued, whatever the response. Later
                // reports skip this block.
                preferenceStore.setFreeToPaySwitch(true);
                QuanetroBridge.setWaiting(true);
            }
        }

        // Free waiting beyond the allowance is billed as paid waiting.
        long payingWaitingTime = stats.payWaitingDuration + freeWaitingOverflow;
        long totalDistance = stats.distanceSecured + stats.distanceRestored + stats.distanceTemporary;
        // The distance never drops here: a smaller total from stats leaves the earlier, larger
        // value.
        if(accumulatedDistance<totalDistance)
            accumulatedDistance=totalDistance;
        // Meters become kilometres rounded to one decimal: 12345 m gives 123.45, which rounds to
        // 123, giving 12.3 km.
        double payDistanceKm = Math.round(accumulatedDistance / 1000d * 10d) / 10d;
        double polygonDistance = stats.extraDistance;

        boolean hasLuggage = stats.hasLuggageFlag;

        // Subtracts paid waiting and the free waiting actually used, which is
        // min(freeWaitingDuration, freeWaitingMillis). For a 600000 ms ride with 30000 paid and
        // 60000 free, that leaves 510000 ms, or 8.5 minutes.
        double workingTime = (double) durationTotal - payingWaitingTime - (freeWaitingMillis - freeWaitingTimeRemind);//active Time

        double payWaitingPrice = waitingPrice(payingWaitingTime);
        double distancePrice = distancePrice(payDistanceKm);
        // The distance price is clamped at 0 and rounded up to a whole amount.
        distancePrice = (float) Math.ceil(Math.max(0, distancePrice));
        double timeWorkingPrice = workingTimePrice(workingTime / 60000);

        // Base rate, overprice, distance, waiting, working time and luggage form the subtotal that
        // the markup applies to.
        double calculatedTotal = minRate + overprice;
        calculatedTotal += distancePrice;
        calculatedTotal += payWaitingPrice;
        calculatedTotal += timeWorkingPrice;
        if (hasLuggage) calculatedTotal += luggageRate;

        double plgnDistPrice = stats.extraDistancePay;

        double markupSum = calculatedTotal * (markupPercent / 100);
        calculatedTotal += markupSum;
        // The extra-distance pay is added after the markup, so it is not marked up. A subtotal of
        // 1000 with 10% markup and 35 extra gives 1135, rounded up to 1140.
        calculatedTotal += plgnDistPrice;
        double totalWithMarkup = Math.ceil(calculatedTotal / 10) * 10;

        double fixPriceWithMarkup = -1;
        // The fixed price gets only paid waiting added, with the markup applied to the waiting
        // part alone. 2000 plus waiting 45 at 10% gives 2049.5, rounded up to 2050.
        if (fixPrice != -1) {
            fixPriceWithMarkup = fixPrice;
            if (markupPercent == 0) {
                fixPriceWithMarkup += payWaitingPrice;
            } else {
                fixPriceWithMarkup += payWaitingPrice + (payWaitingPrice * (markupPercent / 100));
            }
            fixPriceWithMarkup = Math.ceil(fixPriceWithMarkup / 10) * 10;
        }

        // Data counts as accurate only when active and the last fix is at most 60 s older than the
        // snapshot; a fix newer than the snapshot counts as a gap of 0.
        boolean isValidData = (Math.max(0, stats.snapshotTime - stats.lastFix) <= 60000) && active;
        String formattedStartTime;
        // A missing or non-positive start time is shown as "..." in both start time fields.
        if (stats.createdAt <= 0) {
            formattedStartTime = "...";
        } else {
            DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
            formattedStartTime = formatter.format(stats.createdAt);
        }

        String formattedStartTimeFull;
        if (stats.createdAt <= 0) {
            formattedStartTimeFull = "...";
        } else {
            DateFormat formatter_full = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
            formattedStartTimeFull = formatter_full.format(stats.createdAt);
        }

        state.put("current_time", String.valueOf(currentTime));
        state.put("start_time", String.valueOf(formattedStartTime));

        state.put("start_time_long", String.valueOf(stats.createdAt));
        state.put("start_time_full", String.valueOf(formattedStartTimeFull));

        // working_time shows the whole duration, while riding_time below shows only the active
        // part from workingTime.
        state.put("working_time", formatDuration(durationTotal));
        state.put("free_waiting_time_remind", formatDuration(freeWaitingTimeRemind));
        state.put("pay_waiting_time", formatDuration(payingWaitingTime));
        state.put("pay_distance", "" + payDistanceKm);
        state.put("markup_value", "" + (int) Math.round(markupPercent));

        state.put("pay_waiting_price", "" + (int) Math.round(payWaitingPrice));
        state.put("pay_distance_price", "" + (int) Math.round(distancePrice));

        // These two values are rounded to long rather than cast to int like the other prices.
        state.put("working_time_price", "" + Math.round(timeWorkingPrice));
        state.put("markup_amount", "" + (int) Math.round(markupSum));
        state.put("total_amount", "" + Math.round(totalWithMarkup));
        state.put("total_fix_price", "" + Math.round(fixPriceWithMarkup));
        state.put("has_free_waiting", "" + hasFreeWaiting);
        state.put("luggage", "" + (int) Math.round(luggageRate));
        state.put("has_luggage", "" + hasLuggage);
        state.put("is_accurate_data", "" + isValidData);

        state.put("route_data", stats.trackPoints);
        state.put("waitings_data", stats.waitingsData);
        state.put("debud_data", stats.debugJson);

        // "0" is reported when no tariff is set.
        state.put("order_type", tariff != null ? "" + tariff.getOrdertypeid() : "0");

        state.put("secure_distance", "" + stats.distanceSecured);
        state.put("restored_distance", "" + stats.distanceRestored);
        state.put("temporary_distance", "" + stats.distanceTemporary);

        // The cast applies before the division, so 60000 ms gives 60.
        state.put("freeWaitingSec", "" + (int) freeWaitingMillis / 1000);

        state.put("riding_time", formatDuration((long) workingTime));
        state.put("riding_price", String.valueOf(Math.round(timeWorkingPrice)));

        state.put("plgn_dist", "" + (int) Math.round(polygonDistance));
        state.put("plgn_price", "" + (int) Math.round(plgnDistPrice));

        return state;
    }

    @Override
    public void setAccumulatedDistance(long accumulatedDistance) {
        // Besides startOrder's reset, this is the only way to lower the distance, since
        // buildReport only raises it.
        this.accumulatedDistance = accumulatedDistance;
    }
}
