/*
 * Static helpers kept in one Companion instance: Gson parsing of accepted orders and new feeds
 * stored as JSON in the PreferenceStore, with removeFeedModel and updateBonusDistanceOnTime
 * writing edited feeds back; order comparators and minibus sorting; planar segment and polygon
 * geometry; and store links, sharing, device-state and formatting helpers. The class-level Gson
 * and PreferenceStore are built once when the class loads. Two shared lists carry state between
 * calls: polygons accumulates per-polygon debug totals read back by the string getters, and
 * crossingPoints is cleared and refilled by each getPolygonRateDistance call before
 * sumPathDistance reads it.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.device.DeviceUtils;
import app.device.DistanceUtils;
import app.device.PermissionHelper;
import app.device.ResultCodes;
import app.tracking.GeoUtil;

import kotlin.jvm.internal.Intrinsics;

import math.FormulaEvaluator;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kz.valtavan.aparupassenger.model.AutoAcceptAreals;
import kz.valtavan.aparupassenger.model.BonusModel;
import kz.valtavan.aparupassenger.model.CenterViewItem;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.FeedRouteModel;
import kz.valtavan.aparupassenger.model.FeedUpdateModel;
import kz.valtavan.aparupassenger.model.PhoneState;
import kz.valtavan.aparupassenger.model.PolygonDataResult;
import kz.valtavan.aparupassenger.model.PolygonRates;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import com.google.maps.android.PolyUtil;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;

public final class PassengerUtils {
    /**
     * companion, Companion and points are three names for the same instance; the private Companion
     * constructor keeps it the only one.
     */
    public static final Companion companion = new Companion();
    public static final Companion Companion = companion;
    public static final Companion points = companion;
    /**
     * Shared scratch list returned by getPoints; getPolygonRateDistance clears it first, so after
     * a call it holds that call's crossings.
     */
    private static final ArrayList<FloatPoint> crossingPoints = new ArrayList<>();
    /**
     * Per-polygon debug totals merged by addPolygonDebugData and printed by
     * getPolygonDistancesString and getPolygonPricesString; setPolygons swaps in a new list.
     */
    private static ArrayList<PolygonDataResult> polygons = new ArrayList<>();
    private static final GsonBuilder gsonBuilder = new GsonBuilder();
    private static final Gson gson = gsonBuilder.create();
    /**
     * Built from the application context when the class is initialized; the JSON helpers below
     * read and write order data through it, while saveSessionFile and collectPhoneState make their
     * own store instead.
     */
    private static final PreferenceStore session = new PreferenceStore(ValtavanApplication.getContext());

    public static final class Companion {

        /**
         * Compares two routes by trip start time to the minute, so sorting with it puts the
         * earliest start first.
         */
        public final int compareRouteDates(FeedRouteModel o1, FeedRouteModel o2) {
            Intrinsics.checkNotNullParameter(o1, "o1");
            Intrinsics.checkNotNullParameter(o2, "o2");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            // Routes with no start time compare equal to every other route.
            if (o1.getDatestart_trip() == null || o2.getDatestart_trip() == null) {
                return 0;
            }
            // Replaces the single character at index 10, the separator after a ten-character date,
            // with a space so the text fits the pattern; e.g. a 'T' between date and time becomes
            // a space. Text shorter than 11 characters makes replaceRange throw.
            String strDate1 = StringsKt.replaceRange(o1.getDatestart_trip(), 10, 11, " ").toString();
            String strDate2 = StringsKt.replaceRange(o2.getDatestart_trip(), 10, 11, " ").toString();
            // If parsing fails the trace is printed and any calendar not yet set keeps the current
            // time from getInstance, so the comparison no longer reflects the trip dates.
            try {
                cal1.setTime(sdf.parse(strDate1));
                cal2.setTime(sdf.parse(strDate2));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 1 when o1 starts later, -1 when earlier, 0 at the same minute.
            return cal1.after(cal2)
                    ? 1 : cal1.before(cal2)
                    ? -1 : 0;
        }

        // Orders matching the driver's preferences get their distance reduced by one so they sort first
        public final int compareFeedModels(PreferenceStore session,FeedModel o1,FeedModel o2,boolean usePreciseRange){
            // Each order's distance is either its precomputed preciseRange or is computed here
            // from the stored current position; both orders use the same source, chosen by
            // usePreciseRange.
            double o1Distance;
            double o2Distance;

            if (usePreciseRange) {
                Number preciseRange = o1.getPreciseRange();
                // checkNotNullExpressionValue throws NullPointerException naming the expression
                // when the value is null, so each order field read this way must be present.
                Intrinsics.checkNotNullExpressionValue(preciseRange, "o1.preciseRange");
                o1Distance = preciseRange.doubleValue();
            } else {
                Number latitude = session.getLatitude();
                Intrinsics.checkNotNullExpressionValue(latitude, "session.latitude");
                double doubleValue = latitude.doubleValue();
                Number longitude = session.getLongitude();
                Intrinsics.checkNotNullExpressionValue(longitude, "session.longitude");
                double doubleValue2 = longitude.doubleValue();
                Number lat = o1.getLat();
                Intrinsics.checkNotNullExpressionValue(lat, "o1.lat");
                double doubleValue3 = lat.doubleValue();
                Number lng = o1.getLng();
                Intrinsics.checkNotNullExpressionValue(lng, "o1.lng");
                // Straight distance from the position saved in the session to the order's lat/lng,
                // with the "K" unit argument passed to DistanceUtils.distance.
                o1Distance = DistanceUtils.distance(doubleValue, doubleValue2, doubleValue3, lng.doubleValue(), "K");
            }

            if (usePreciseRange) {
                Number preciseRange2 = o2.getPreciseRange();
                Intrinsics.checkNotNullExpressionValue(preciseRange2, "o2.preciseRange");
                o2Distance = preciseRange2.doubleValue();
            } else {
                Number latitude2 = session.getLatitude();
                Intrinsics.checkNotNullExpressionValue(latitude2, "session.latitude");
                double doubleValue4 = latitude2.doubleValue();
                Number longitude2 = session.getLongitude();
                Intrinsics.checkNotNullExpressionValue(longitude2, "session.longitude");
                double doubleValue5 = longitude2.doubleValue();
                Number lat2 = o2.getLat();
                Intrinsics.checkNotNullExpressionValue(lat2, "o2.lat");
                double doubleValue6 = lat2.doubleValue();
                Number lng2 = o2.getLng();
                Intrinsics.checkNotNullExpressionValue(lng2, "o2.lng");
                o2Distance = DistanceUtils.distance(doubleValue4, doubleValue5, doubleValue6, lng2.doubleValue(), "K");
            }

            String[] prefs1 = o1.getPref();
            String[] prefs2 = o2.getPref();

            ResultCodes.ResultCodesCompanion resultCodesCompanion = ResultCodes.companion;

            Number autoclassid = o1.getAutoclassid();
            Intrinsics.checkNotNullExpressionValue(autoclassid, "o1.autoclassid");
            // The business-class boost needs both an autoclassid accepted by
            // ResultCodes.isOneOfCodes and the session flag; each boost below likewise needs its
            // order attribute and its own session flag.
            boolean isBusinessClass = (resultCodesCompanion.isOneOfCodes(autoclassid.intValue())) && session.isUpClassOrderCheck();

            Number autoclassid2 = o2.getAutoclassid();
            Intrinsics.checkNotNullExpressionValue(autoclassid2, "o2.autoclassid");
            boolean isBusinessClass2 = (resultCodesCompanion.isOneOfCodes(autoclassid2.intValue())) && session.isUpClassOrderCheck();

            Integer autotypeid = o1.getAutotypeid();
            // Type and order ids are nullable Integers; a null id means no boost rather than an
            // error.
            boolean isUniversalCar = autotypeid != null && autotypeid == 2 && session.isUpUniversalCheck();
            Integer autotypeid2 = o2.getAutotypeid();
            boolean isUniversalCar2 = autotypeid2 != null && autotypeid2 == 2 && session.isUpUniversalCheck();

            boolean isMinivanCar = autotypeid != null && autotypeid == 6 && session.isUpMinivanOrderCheck();
            boolean isMinivanCar2 = autotypeid2 != null && autotypeid2 == 6 && session.isUpMinivanOrderCheck();

            Intrinsics.checkNotNullExpressionValue(prefs1, "prefs1");
            // The urgent boost looks for the exact string "urg" in the pref array; the array
            // itself must not be null.
            boolean isUrgentOrder = ArraysKt.contains(prefs1, "urg") && session.isUpUrgOrder();

            Intrinsics.checkNotNullExpressionValue(prefs2, "prefs2");
            boolean isUrgentOrder2 = ArraysKt.contains(prefs2, "urg") && session.isUpUrgOrder();

            Boolean iscashless = o1.getIscashless();
            Intrinsics.checkNotNullExpressionValue(iscashless, "o1.iscashless");
            boolean isCashLessOrder = iscashless.booleanValue() && session.isUpCorpClientsCheck();

            Boolean iscashless2 = o2.getIscashless();
            Intrinsics.checkNotNullExpressionValue(iscashless2, "o2.iscashless");
            boolean isCashLessOrder2 = iscashless2.booleanValue() && session.isUpCorpClientsCheck();

            Integer ordertypeid = o1.getOrdertypeid();
            boolean isDeliveryOrder = ordertypeid != null && ordertypeid == 3 && session.isUpDelideliveryCheck();

            Integer ordertypeid2 = o2.getOrdertypeid();
            boolean isDeliveryOrder2 = ordertypeid2 != null && ordertypeid2 == 3 && session.isUpDelideliveryCheck();

            // Any number of matching boosts subtracts a single 1.0, so a boosted order wins only
            // against orders less than 1.0 closer. Example: boosted o1 at 3.4 and plain o2 at 2.8
            // compare as 2.4 vs 2.8, giving -1 and o1 first; with o2 at 2.2 instead, o2 still
            // comes first.
            return Double.compare((isUrgentOrder||isBusinessClass||isUniversalCar||isMinivanCar||(isCashLessOrder || isDeliveryOrder) ? o1Distance - 1.0 : o1Distance)
                    , (isUrgentOrder2||isBusinessClass2||isUniversalCar2||isMinivanCar2||(isCashLessOrder2 || isDeliveryOrder2) ? o2Distance - 1.0 : o2Distance));

        }

        /**
         * Opens this app's page in the Google Play app when it handles market links, otherwise in
         * the browser.
         */
        public final void openPlayStore() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ValtavanApplication.getContext().getPackageName()));
            PackageManager pm = ValtavanApplication.getContext().getPackageManager();
            boolean onMarketApp = false;
            // Lists each activity that can handle the market: link; only the one from the
            // com.android.vending package is used.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            Intrinsics.checkNotNullExpressionValue(list, "getContext().getPackageM…tentActivities(intent, 0)");

            for (ResolveInfo info : list) {
                if (Intrinsics.areEqual(info.activityInfo.applicationInfo.packageName, "com.android.vending")) {
                    ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(comp);
                    ValtavanApplication.getContext().startActivity(intent);
                    onMarketApp = true;
                    break;
                }
            }

            // Falls back to the Play web page with the same package id when no store app matched,
            // including when the list was empty.
            if (!onMarketApp) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ValtavanApplication.getContext().getPackageName()));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                ValtavanApplication.getContext().startActivity(webIntent);
            }

        }

        /**
         * Same lookup as openPlayStore, but for appmarket: links handled by the
         * com.huawei.appmarket package.
         */
        public final void openHuaweiAppGallery() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + ValtavanApplication.getContext().getPackageName()));
            PackageManager pm = ValtavanApplication.getContext().getPackageManager();
            boolean onMarketApp = false;
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            Intrinsics.checkNotNullExpressionValue(list, "getContext().packageMana…tentActivities(intent, 0)");

            for (ResolveInfo info : list) {
                if (Intrinsics.areEqual(info.activityInfo.applicationInfo.packageName, "com.huawei.appmarket")) {
                    ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(comp);
                    ValtavanApplication.getContext().startActivity(intent);
                    onMarketApp = true;
                    break;
                }
            }

            if (!onMarketApp) {
                // Unlike openPlayStore, this web fallback does not carry the app's package name;
                // it opens a fixed AppGallery link.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/C" + "APPGALLERY_APP_ID"));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                ValtavanApplication.getContext().startActivity(webIntent);
            }

        }

        /**
         * Merges one polygon's debug totals into the shared list: if an entry with the same
         * polygon number exists, its distance and price grow by the new values and nothing is
         * appended; otherwise the passed object itself is appended, so later merges change that
         * object. Example: entry 1 holding 2.0 and 100 plus a new entry 1 with 0.5 and 30 becomes
         * 2.5 and 130.
         */
        public final void addPolygonDebugData(PolygonDataResult polygonDebugData) {
            Intrinsics.checkNotNullParameter(polygonDebugData, "polygonDebugData");

            try {
                for (PolygonDataResult polygonData : getPolygons()){
                    if (polygonData.getPolygonNumber()==polygonDebugData.getPolygonNumber()){
                        polygonData.setDistance(polygonData.getDistance() + polygonDebugData.getDistance());
                        polygonData.setPrice(polygonData.getPrice() + polygonDebugData.getPrice());
                        return;
                    }
                }
                getPolygons().add(polygonDebugData);
                return;
            } catch (Exception e) {
                // Any failure is only logged under the POLYGON_DEBUG tag; the caller sees no
                // error.
                Log.e("POLYGON_DEBUG", e.toString());
            }

        }
        /**
         * One value per polygon in list order, each rounded to 3 places by roundTo and followed by
         * ';', e.g. 2.5 and 1.23456 give "2.5;1.235;"; an empty list gives an empty string.
         * getPolygonPricesString walks the same list, so the two strings line up by position.
         */
        public final String getPolygonDistancesString() {
            String str = "";
            try {
                for (PolygonDataResult polygonData : getPolygons()) {
                    str = str + roundTo(polygonData.getDistance(), 3) + ";";
                }
            } catch (Exception e) {
                Log.e("POLYGON_DEBUG", e.toString());
            }
            return str;
        }

        public final String getPolygonPricesString() {
            String str = "";
            try {
                for (PolygonDataResult polygonData : getPolygons()) {
                    str = str + roundTo(polygonData.getPrice(), 3) + ";";
                }
            } catch (Exception e) {
                Log.e("POLYGON_DEBUG", e.toString());
            }
            return str;
        }

        /**
         * True as soon as the point lies in any auto-accept area stored in the session, false when
         * there are none.
         */
        public final boolean isInAutoAcceptArea(double lat,double lng){
            if (PassengerUtils.session.getAutoTakeAreals().size() > 0) {
                for (AutoAcceptAreals aparea : PassengerUtils.session.getAutoTakeAreals()) {
                    Float[][] coords = aparea.getCoords();
                    List<LatLng> polygon = new ArrayList<>(coords.length);
                    for (Float[] floats : coords) {
                        // Each stored vertex is a [longitude, latitude] pair, so index 1 becomes
                        // the LatLng latitude; with geodesic false, PolyUtil treats the edges as
                        // rhumb lines.
                        polygon.add(new LatLng(floats[1].floatValue(), floats[0].floatValue()));
                    }

                    if (PolyUtil.containsLocation(new LatLng(lat,lng), polygon, false)) {
                        return true;
                    }
                }

            }
            return false;
        }

        /**
         * Counts how many polygon edges the segment pStart-pEnd crosses; for a closed boundary an
         * odd count means the two ends lie on opposite sides. Only consecutive vertex pairs form
         * edges, so the closing edge is tested only when the list repeats its first vertex at the
         * end. Vertices are [x, y] lists with x at index 0. With usePolygonCheck false the result
         * is always false.
         */
        public final boolean isPathInsidePolygon(FloatPoint pStart, FloatPoint pEnd, List<? extends List<Float>> polygon, boolean usePolygonCheck) {
            Intrinsics.checkNotNullParameter(pStart, "pStart");
            Intrinsics.checkNotNullParameter(pEnd, "pEnd");
            Intrinsics.checkNotNullParameter(polygon, "polygon");
            List<FloatPoint> intersections = new ArrayList<>();
            int i = 0;
            // The second bound keeps i + 1 inside the list, so n vertices give n - 1 edges and 0
            // or 1 vertices give none.
            for(int size = polygon.size(); i < size && i + 1 < polygon.size(); ++i) {
                List<Float> point1s = polygon.get(i);
                List<Float> point2s = polygon.get(i + 1);
                FloatPoint pi = this.intersectSegments(pStart, pEnd, new FloatPoint(point1s.get(0).floatValue(), point1s.get(1).floatValue()), new FloatPoint(point2s.get(0).floatValue(), point2s.get(1).floatValue()));
                if (pi != null) {
                    intersections.add(pi);
                }
            }

            return intersections.size() % 2 > 0 && usePolygonCheck;
        }
        /**
         * Finds where the segment crosses the rate polygon's edges and, if it crosses at least
         * once, measures the path with sumPathDistance; with no crossing the result is 0.0.
         * Crossings are collected in edge order, not in order along the segment, and
         * sumPathDistance pairs them as they come.
         */
        public final double getPolygonRateDistance(FloatPoint pStart, FloatPoint pEnd, PolygonRates polygonRate, boolean usePolygonCheck) {
            Intrinsics.checkNotNullParameter(pStart, "pStart");
            Intrinsics.checkNotNullParameter(pEnd, "pEnd");
            Intrinsics.checkNotNullParameter(polygonRate, "polygonRate");
            // Clearing the shared list drops the previous call's crossings; anyone holding the
            // getPoints list sees it change.
            this.getPoints().clear();
            int i = 0;

            for(int length = polygonRate.getPnts().length; i < length && i + 1 < polygonRate.getPnts().length; ++i) {
                Float[] vertex1 = polygonRate.getPnts()[i];
                Float[] vertex2 = polygonRate.getPnts()[i + 1];
                FloatPoint pi = this.intersectSegments(pStart, pEnd, new FloatPoint(vertex1[0], vertex1[1]), new FloatPoint(vertex2[0], vertex2[1]));
                if (pi != null) {
                    this.getPoints().add(pi);
                }
            }

            return this.getPoints().size() > 0 ? this.sumPathDistance(pStart, pEnd, this.getPoints(), usePolygonCheck) : 0.0;
        }

        /**
         * Adds GeoUtil distances between selected crossing points, reading x as longitude and y as
         * latitude. With usePolygonCheck false, each odd index i is joined to point i - 1 (pairs
         * 0-1, 2-3, ...), and when the count is odd the last point is joined to nextPoint. With it
         * true, each even index i > 0 is joined to point i - 1 (pairs 1-2, 3-4, ...), except that
         * when the count is odd the last point is joined to fromPoint instead.
         */
        public final double sumPathDistance(FloatPoint fromPoint, FloatPoint nextPoint, List<FloatPoint> points, boolean usePolygonCheck) {
            Intrinsics.checkNotNullParameter(fromPoint, "fromPoint");
            Intrinsics.checkNotNullParameter(nextPoint, "nextPoint");
            Intrinsics.checkNotNullParameter(points, "points");
            EstimatedLocation prevLocFrom = new EstimatedLocation();
            prevLocFrom.setLatitude((double)fromPoint.getY());
            prevLocFrom.setLongitude((double)fromPoint.getX());
            EstimatedLocation nextLocTo = new EstimatedLocation();
            nextLocTo.setLatitude((double)nextPoint.getY());
            nextLocTo.setLongitude((double)nextPoint.getX());
            double totalDistance = 0.0;
            int i = 0;
            // The iterator only counts steps; points are read by index i, which advances in step
            // with it.
            Iterator<FloatPoint> iterator = points.iterator();

            while(iterator.hasNext()) {
                int next = i + 1;
                iterator.next();
                EstimatedLocation nowLoc = new EstimatedLocation();
                nowLoc.setLatitude((double)points.get(i).getY());
                nowLoc.setLongitude((double)points.get(i).getX());
                EstimatedLocation prevLoc = new EstimatedLocation();
                // prevLoc stays unset at i == 0, which no branch below reads.
                if (i > 0) {
                    prevLoc.setLatitude((double)points.get(i - 1).getY());
                    prevLoc.setLongitude((double)points.get(i - 1).getX());
                }

                // Traced with crossings c0, c1, c2: check off gives |c0 c1| + |c2 nextPoint|,
                // check on gives only |c2 fromPoint|; with just c0, c1, check off gives |c0 c1|
                // and check on gives 0.0.
                if (usePolygonCheck) {
                    if (points.size() % 2 > 0 && next == points.size()) {
                        totalDistance += GeoUtil.distanceBetween(nowLoc, prevLocFrom);
                    } else if (i % 2 == 0 && i > 0) {
                        totalDistance += GeoUtil.distanceBetween(nowLoc, prevLoc);
                    }
                } else if (points.size() % 2 > 0 && next == points.size()) {
                    totalDistance += GeoUtil.distanceBetween(nextLocTo, nowLoc);
                } else if (i % 2 != 0 && i % 2 != 0) {
                    totalDistance += GeoUtil.distanceBetween(nowLoc, prevLoc);
                }
                i = next;
            }

            return totalDistance;
        }
        /**
         * True if the location falls inside the rate polygon, whose pnts are [longitude, latitude]
         * pairs, using PolyUtil with rhumb-line edges.
         */
        public final boolean isLocationInRate(EstimatedLocation supportFrom, PolygonRates polygonRates) {
            Intrinsics.checkNotNullParameter(supportFrom, "supportFrom");
            Intrinsics.checkNotNullParameter(polygonRates, "polygonRates");
            Float[][] pnts = polygonRates.getPnts();
            List<LatLng> polygon = new ArrayList<>(pnts.length);

            for (Float[] floats : pnts) {
                polygon.add(new LatLng(floats[1].floatValue(), floats[0].floatValue()));
            }

            return PolyUtil.containsLocation(new LatLng(supportFrom.latitude(), supportFrom.longitude()), polygon, false);
        }

        /**
         * Same test as isLocationInRate for a polygon given as [longitude, latitude] lists.
         */
        public final boolean isPointInPolygon(double lat, double lng, List<? extends List<Float>> polygon) {
            Intrinsics.checkNotNullParameter(polygon, "polygon");
            List<LatLng> polygonLatLng = new ArrayList<>(polygon.size());

            for (List<Float> point : polygon) {
                polygonLatLng.add(new LatLng(point.get(1).floatValue(), point.get(0).floatValue()));
            }

            return PolyUtil.containsLocation(new LatLng(lat, lng), polygonLatLng, false);
        }
        /**
         * True if any accepted order stored in the session has this taxiorderid; absent or empty
         * data gives false, and a parse failure is reported with the raw JSON and also gives
         * false.
         */
        public final boolean containsOrder(int id) {
            try {
                List<FeedOrderModel> feedOrdersList2 = (List<FeedOrderModel>) PassengerUtils.gson.fromJson(PassengerUtils.session.getDriverAcceptedOrder(), new FeedOrderListTokenAlt().getType());
                if (feedOrdersList2 != null && !feedOrdersList2.isEmpty()) {
                    for (FeedOrderModel feedOrderModel : feedOrdersList2) {
                        Integer taxiorderid = feedOrderModel.getTaxiorderid();
                        if (taxiorderid != null && taxiorderid == id) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                ErrorReporter.reportError(e, PassengerUtils.session.getDriverAcceptedOrder());
                return false;
            }
        }

        // Sorts minibus orders with the given city as departure first; left as is if any locality is missing
        public final List<FeedUpdateModel> sortMinibusOrders(List<FeedUpdateModel> listOfMinibus, String cityName) {
            Intrinsics.checkNotNullParameter(listOfMinibus, "listOfMinibus");
            Intrinsics.checkNotNullParameter(cityName, "cityName");

            // Any null item or missing departure or destination name returns the list untouched,
            // since the comparators below call compareTo on those names.
            for (FeedUpdateModel it : listOfMinibus) {
                if (it == null || it.getFrom_localityname() == null || it.getTo_localityname() == null) {
                    return listOfMinibus;
                }
            }

            if (listOfMinibus.size() > 1) {
                // Sorting happens in place on the list passed in, which is also what gets
                // returned.
                CollectionsKt.sortWith(listOfMinibus, new LocalityComparator<>(cityName));
            }

            // Each comparator keeps city departures first, so each is a consistent order: departures
            // from other cities by departure name, departures from the city by destination, and
            // same destination by start date.
            CollectionsKt.sortWith(listOfMinibus, (Comparator<FeedUpdateModel>) (o1, o2) -> compareFromLocality(cityName, o1, o2));
            CollectionsKt.sortWith(listOfMinibus, (Comparator<FeedUpdateModel>) (o1, o2) -> compareToLocality(cityName, o1, o2));
            // The sorts are stable, so this last pass, which sees all orders from other cities as
            // equal, keeps the departure-name order the first pass gave them, while city
            // departures end up by destination and then start date. Example with city A: B->C,
            // A->D late, A->D early, A->C becomes A->C, A->D early, A->D late, B->C.
            CollectionsKt.sortWith(listOfMinibus, (Comparator<FeedUpdateModel>) (o1, o2) -> compareDatestart(cityName, o1, o2));
            return listOfMinibus;
        }

        public final int countPassengersAndParcels(List<FeedUpdateModel> list) {
            Intrinsics.checkNotNullParameter(list, "list");
            int res = 0;
            if (!list.isEmpty()) {
                for (FeedUpdateModel it : list) {
                    // Adds each order's passengers and parcels; e.g. orders with 2+1 and 3+0 give
                    // 6, and an empty list gives 0.
                    res += it.getPassangers() + it.getParcels();
                }
            }

            return res;
        }

        /**
         * Scales by 10^precision, rounds with Math.rint and scales back: roundTo(1.23456, 3) goes
         * 1234.56 to 1235 to 1.235. rint sends exact halves to the even neighbour, so roundTo(2.5,
         * 0) is 2.0, and a precision of 0 or below rounds to a whole number.
         */
        public final double roundTo(double value, int precision) {
            double factor = 1.0;

            for(int i = 0; i < precision; ++i) {
                factor *= (double)10;
            }

            return Math.rint(value * factor) / factor;
        }

        /**
         * Returns the item with the smallest differ; because the test is <=, the last of equal
         * minimums wins, e.g. differ values 3, 1, 1 return the item at index 2. An empty list
         * throws on get(0).
         */
        public final CenterViewItem getMinDifferItem(List<? extends CenterViewItem> itemHeights) {
            Intrinsics.checkNotNullParameter(itemHeights, "itemHeights");
            CenterViewItem result = itemHeights.get(0);

            for(int i = 0; i < itemHeights.size(); ++i) {
                if (itemHeights.get(i).differ <= result.differ) {
                    result = itemHeights.get(i);
                }
            }

            return result;
        }

        /**
         * Evaluates the formula with the variable named by sourcePrice set to dis; any evaluation
         * error is reported and yields 0.0, which callers cannot tell apart from a real zero.
         */
        public final double evaluateFormula(String formula, double dis, String sourcePrice) {
            Intrinsics.checkNotNullParameter(formula, "formula");
            Intrinsics.checkNotNullParameter(sourcePrice, "amountName");
            double result;

            try {
                FormulaEvaluator evaluator = new FormulaEvaluator();
                evaluator.setVariable(sourcePrice, dis);
                result = evaluator.evaluate(formula);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                result = 0.0;
            }
            return result;
        }

        // Splits the trimmed input into groups of three characters separated by spaces
        public final String formatSpacedDigits(String input) {
            Intrinsics.checkNotNullParameter(input, "input");
            if (input.length() <= 3) {
                return input;
            }
            // Grouping runs from the right: "1234567" is reversed to "7654321", chunked into
            // "765", "432", "1", joined with spaces and reversed back to "1 234 567". The limit of
            // -1 means nothing is truncated.
            return StringsKt.reversed(CollectionsKt.joinToString((Iterable) StringsKt.chunked(StringsKt.reversed(input).toString(), 3), " ", "", "", -1, "...",
                    null)).toString();
        }

        /**
         * Builds one ';'-terminated record with '|' between fields: a mock location gets latitude,
         * longitude, source and uid; a real one gets latitude, longitude, source, accuracy, trust
         * level, speed, time, provider and uid. %f uses the default locale, so the decimal
         * separator follows the device settings.
         */
        public final String formatLocationLog(EstimatedLocation pos, boolean isMockLocation, String src) {
            Intrinsics.checkNotNullParameter(pos, "pos");
            Intrinsics.checkNotNullParameter(src, "src");
            String formatted;
            if (isMockLocation) {
                formatted = String.format("%f|%f|%s|%d;", Arrays.copyOf(new Object[]{pos.latitude(), pos.longitude(), src, pos.getUid()}, 4));
                Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *args)");
            } else {
                formatted = String.format("%f|%f|%s|%f|%f|%f|%s|%s|%d;", Arrays.copyOf(new Object[]{pos.latitude(), pos.longitude(), src, pos.accuracy(), pos.trustLevel(), pos.speed(), pos.time("yyyy-MM-dd HH:mm:ss"), pos.provider(), pos.getUid()}, 9));
                Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *args)");
            }
            return formatted;
        }

        /**
         * 0 gives "0" rather than the epoch start; other values are epoch milliseconds shown as
         * dd.MM.yyyy HH:mm:ss in the default time zone.
         */
        private final String formatTime(long time) {
            if (time == 0L) {
                return "0";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                String formatted = sdf.format(time);
                Intrinsics.checkNotNullExpressionValue(formatted, "SimpleDateFormat(\"dd.MM.\u2026y HH:mm:ss\").format(time)");
                return formatted;
            }
        }
        /**
         * An invalid pattern makes the SimpleDateFormat constructor throw
         * IllegalArgumentException; time is in epoch milliseconds.
         */
        public final String formatTimeWithPattern(String format, long time) {
            Intrinsics.checkNotNullParameter(format, "format");
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String formatted = sdf.format(time);
            Intrinsics.checkNotNullExpressionValue(formatted, "SimpleDateFormat(format).format(time)");
            return formatted;
        }

        /**
         * Orders two departures from the city with the same destination by start date, other
         * departures from the city by destination, and puts them first. The double negation
         * reduces to an equal-destination check.
         */
        private static final int compareDatestart(String cityName, FeedUpdateModel o1, FeedUpdateModel o2) {
            Intrinsics.checkNotNullParameter(cityName, "$cityName");
            // Start dates are compared as plain strings, which matches time order only while both
            // use the same fixed-width format.
            return !cityName.equals(o2.getFrom_localityname()) || !cityName.equals(o1.getFrom_localityname()) ? new LocalityComparator<>(cityName).compare(o1, o2) : !((o1.getTo_localityname().compareTo(o2.getTo_localityname()) == 0) ^ true) ? o1.getDatestart_trip().compareTo(o2.getDatestart_trip()) : o1.getTo_localityname().compareTo(o2.getTo_localityname());
        }

        /**
         * Orders destinations only when both orders leave cityName; otherwise those come first.
         */
        private static final int compareToLocality(String cityName, FeedUpdateModel o1, FeedUpdateModel o2) {
            Intrinsics.checkNotNullParameter(cityName, "$cityName");
            return cityName.equals(o2.getFrom_localityname()) && cityName.equals(o1.getFrom_localityname()) ? o1.getTo_localityname().compareTo(o2.getTo_localityname()) : new LocalityComparator<>(cityName).compare(o1, o2);
        }

        /**
         * Orders departure names only when neither order leaves cityName; otherwise departures
         * from cityName come first.
         */
        private static final int compareFromLocality(String cityName, FeedUpdateModel o1, FeedUpdateModel o2) {
            Intrinsics.checkNotNullParameter(cityName, "$cityName");
            return !cityName.equals(o1.getFrom_localityname()) && !cityName.equals(o2.getFrom_localityname()) ? o1.getFrom_localityname().compareTo(o2.getFrom_localityname()) : new LocalityComparator<>(cityName).compare(o1, o2);
        }

        /**
         * Number of stored accepted orders; no stored data or a parse failure, reported with the
         * raw JSON, gives 0.
         */
        public final int getSavedOrdersCount() {
            List feedOrdersList;
            try {
                feedOrdersList = (List)PassengerUtils.gson.fromJson(PassengerUtils.session.getDriverAcceptedOrder(), new FeedOrderListToken().getType());
            } catch (Exception e) {
                ErrorReporter.reportError(e, PassengerUtils.session.getDriverAcceptedOrder());
                return 0;
            }

            return feedOrdersList != null ? feedOrdersList.size() : 0;
        }
        /**
         * Same lookup as containsOrder but over the stored new feeds; failures are reported
         * without the JSON and give false.
         */
        public final boolean hasFeedModel(int id) {
            try {
                List<FeedModel> feedsList = (List<FeedModel>) PassengerUtils.gson.fromJson(PassengerUtils.session.getNewFeeds(), new FeedModelListToken().getType());
                if (feedsList != null && !feedsList.isEmpty()) {
                    for (FeedModel feedModel : feedsList) {
                        Integer taxiorderid = feedModel.getTaxiorderid();
                        if (taxiorderid != null && taxiorderid == id) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                return false;
            }
        }
        /**
         * Removes the first new feed with this taxiorderid and writes the rest back; ids of 0 or
         * below and unmatched ids change nothing. Unlike the other lookups there is no catch, so a
         * parse error reaches the caller.
         */
        public final void removeFeedModel(int id) {
            if (id > 0) {
                Object parsed = PassengerUtils.gson.fromJson(PassengerUtils.session.getNewFeeds(), new FeedModelListTokenAlt().getType());
                if (parsed == null) {
                    return;
                }
                Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson<ArrayList<…Model?>?>() {}.type\n\t\t\t\t)");
                // Gson builds an ArrayList for a List type, which this cast relies on.
                ArrayList<FeedModel> feedsList = (ArrayList<FeedModel>) parsed;
                int size = feedsList.size();

                for (int index = 0; index < size; index++) {
                    Integer taxiorderid = feedsList.get(index).getTaxiorderid();
                    if (taxiorderid != null && taxiorderid == id) {
                        // Removing inside the index loop works only because the method returns
                        // right after.
                        feedsList.remove(index);
                        PassengerUtils.session.setNewFeeds(PassengerUtils.gson.toJson(feedsList));
                        return;
                    }
                }

            }
        }

        /**
         * Sets the distance-on-time flag on each bonus of each stored new feed with this id whose
         * ds and de both equal those of bonusModel, then writes the whole list back even if
         * nothing matched. A failure, such as a null ds or de in bonusModel when a matching feed
         * has bonuses, is reported and leaves the stored feeds unchanged.
         */
        public final void updateBonusDistanceOnTime(int id, BonusModel bonusModel, boolean isDistanceOnTime) {
            Intrinsics.checkNotNullParameter(bonusModel, "bonusModel");

            try {
                List<FeedModel> feedsList = (List<FeedModel>) PassengerUtils.gson.fromJson(PassengerUtils.session.getNewFeeds(), new FeedModelListTokenBonus().getType());
                if (feedsList != null && !feedsList.isEmpty()) {
                    for (FeedModel feedModel : feedsList) {
                        Integer taxiorderid = feedModel.getTaxiorderid();
                        // Skips feeds with another or null id and feeds without bonuses; if the id
                        // appears more than once, each copy is updated.
                        if (taxiorderid == null || taxiorderid != id || feedModel.getB() == null
                                || feedModel.getB().size() <= 0) {
                            continue;
                        }

                        for (BonusModel bonus : feedModel.getB()) {
                            if (bonusModel.getDs().equals(bonus.getDs()) && bonusModel.getDe().equals(bonus.getDe())) {
                                bonus.setDistanceBonusOnTime(isDistanceOnTime);
                            }
                        }
                    }
                }
                PassengerUtils.session.setNewFeeds(PassengerUtils.gson.toJson(feedsList));
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }

        }

        // Each app of the first list is added once for every entry of the second list it equals or contains
        public final List<String> filterMatchingApps(List<String> listOfApps1, List<String> listOfApps2) {
            Intrinsics.checkNotNullParameter(listOfApps1, "listOfApps1");
            Intrinsics.checkNotNullParameter(listOfApps2, "listOfApps2");
            List<String> res = new ArrayList<>();

            for (String appStr : listOfApps1) {
                for (String rateApp : listOfApps2) {
                    // Matching is case-sensitive; e.g. app "x.y.z" against entries "x.y" and
                    // "x.y.z" is added twice.
                    if (Intrinsics.areEqual(appStr, rateApp) || StringsKt.contains(appStr, rateApp, false)) {
                        res.add(appStr);
                    }
                }
            }
            return res;
        }

        /**
         * Returns an unstarted plain-text ACTION_SEND intent carrying txt in EXTRA_TEXT.
         */
        public final Intent createShareIntent(String txt, String extra_subject) {
            Intrinsics.checkNotNullParameter(txt, "txt");
            Intrinsics.checkNotNullParameter(extra_subject, "extra_subject");
            Intent sendIntent = new Intent();
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.putExtra("android.intent.extra.TEXT", txt);
            sendIntent.setType("text/plain");
            return sendIntent;
        }

        /**
         * Replaces sessionFile.txt in the app's files directory with the UTF-8 text of
         * session.dumpPreferences() and returns the File; on failure the error is reported and the
         * File is still returned, possibly missing or partial.
         */
        public final File saveSessionFile() {
            PreferenceStore session = new PreferenceStore(ValtavanApplication.getContext());
            File sessionFile = new File(ValtavanApplication.getContext().getFilesDir(), "sessionFile.txt");

            try {
                if (sessionFile.exists()) {
                    sessionFile.delete();
                }

                sessionFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(sessionFile);
                String sessionData = session.dumpPreferences();
                Intrinsics.checkNotNullExpressionValue(sessionData, "session.dumpPreferences()");
                byte[] sessionBytes = sessionData.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(sessionBytes, "this as java.lang.String).getBytes(charset)");
                fos.write(sessionBytes);
                fos.close();
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
            return sessionFile;
        }

        /**
         * Turns a list into indexed form keys: ["a", "b"] becomes {"recs[0]": "a", "recs[1]":
         * "b"}. Keys come from position, so duplicate entries are all kept; the HashMap does not
         * keep insertion order.
         */
        public final Map<String, String> toRecsMap(List<String> recs) {
            Intrinsics.checkNotNullParameter(recs, "recs");
            Map<String, String> requestBody = new HashMap<>();
            int i = 0;
            for (String service : recs) {
                requestBody.put("recs[" + i + "]", service);
                i++;
            }
            return requestBody;
        }

        /**
         * Snapshot of device state: network, location, auto-time, power-save and battery
         * optimization status, satellite counts and times from the session, user agent,
         * accessibility services, two app-install checks and a root check.
         */
        public final PhoneState collectPhoneState(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            final PreferenceStore session = new PreferenceStore(ValtavanApplication.getContext());
            final PhoneState devDetail = new PhoneState();
            devDetail.setAccecc_internet(DeviceUtils.isNetworkAvailable(context));
            devDetail.setEnable_gps(DeviceUtils.isLocationEnabled(context));
            devDetail.setAutomate_time(DeviceUtils.isAutoTimeEnabled(context));
            int sdk = Build.VERSION.SDK_INT;
            if (DeviceUtils.isPowerSaveMode2(context)){
                devDetail.setBattery_mode_save("enabled");
            }
            else{
                devDetail.setBattery_mode_save("disabled");
            }
            // Battery optimization can only be queried from API 23 (M); the value is inverted, so
            // "enabled" means the app is not exempt from optimization.
            if (sdk >= Build.VERSION_CODES.M) {
                if (!DeviceUtils.isIgnoringBatteryOptimizations2(context)){
                    devDetail.setOptimization_mode("enabled");
                }
                else {
                    devDetail.setOptimization_mode("disabled");
                }
            } else {
                devDetail.setOptimization_mode("Available from Android 6");
            }
            devDetail.setLast_satellies_count(String.valueOf(session.getLastSatellitesCount()));
            // Times of 0 come out as "0" through formatTime.
            devDetail.setLast_satellies_count_time(this.formatTime(session.getLastSatellitesCountTime()));
            devDetail.setLast_satellies_count_over_five_time(this.formatTime(session.getLastSatellitesCountOverFiveTime()));
            String userAgent = session.getUserAgent();
            Intrinsics.checkNotNullExpressionValue(userAgent, "session.userAgent");
            devDetail.setUser_agent(userAgent);
            List<String> installedServices = DeviceUtils.getInstalledAccessibilityServices(context);
            Intrinsics.checkNotNullExpressionValue(installedServices, "listOfResolveInfoInstall…ssibilityService(context)");
            devDetail.setInstalled_apps_with_accessibility_service(installedServices);
            List<String> enabledServices = DeviceUtils.getEnabledAccessibilityServiceInfos(context);
            Intrinsics.checkNotNullExpressionValue(enabledServices, "listOfResolveInfoAppsWit…ssibilityService(context)");
            devDetail.setApps_with_enabled_accessibility_service(enabledServices);
            devDetail.setAutojsInstalled(DeviceUtils.isAutoXjsInstalled(context));
            devDetail.setAutojsProInstalled(DeviceUtils.isAutoJsProInstalled(context));
            devDetail.setRooted(DeviceUtils.isDeviceCompromised(context));
            // The notification permission exists only from API 33 (TIRAMISU); below that the field
            // keeps PhoneState's default.
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                devDetail.setEnable_post_notification_request(PermissionHelper.hasPermission("android.permission.POST_NOTIFICATIONS"));
            }
            return devDetail;
        }

        /**
         * Adding 0.5 before the cast rounds to the nearest pixel for positive values: 10 dp at
         * density 2.625 is 26.25 + 0.5, cast to 26.
         */
        public final int dpToPx(Context context, float dp) {
            Intrinsics.checkNotNullParameter(context, "context");
            return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
        }

        /**
         * First stored accepted order, or null when none is stored or parsing fails; failures are
         * reported with the JSON and account id.
         */
        public final FeedOrderModel getFirstOrder() {
            ArrayList<FeedOrderModel> feedOrdersArray;

            try {
                feedOrdersArray = (ArrayList<FeedOrderModel>) PassengerUtils.gson.fromJson(PassengerUtils.session.getDriverAcceptedOrder(), new FeedOrderArrayFirstToken().getType());
            } catch (Exception e) {
                ErrorReporter.reportError(e, PassengerUtils.session.getDriverAcceptedOrder(), PassengerUtils.session.getAccountId());
                feedOrdersArray = null;
            }

            return feedOrdersArray != null && feedOrdersArray.size() > 0 ? feedOrdersArray.get(0) : null;
        }

        /**
         * First stored accepted order whose taxiorderid equals id, or null; a parse failure is
         * reported and treated as no orders.
         */
        public final FeedOrderModel getOrderByTaxiId(int id) {
            ArrayList<FeedOrderModel> feedOrdersArray;

            try {
                feedOrdersArray = (ArrayList<FeedOrderModel>) PassengerUtils.gson.fromJson(PassengerUtils.session.getDriverAcceptedOrder(), new FeedOrderArrayToken().getType());
            } catch (Exception e) {
                ErrorReporter.reportError(e, PassengerUtils.session.getDriverAcceptedOrder(), PassengerUtils.session.getAccountId());
                feedOrdersArray = null;
            }

            if (feedOrdersArray != null) {
                for (FeedOrderModel feedOrder : feedOrdersArray) {
                    Integer taxiorderid = feedOrder.getTaxiorderid();
                    if (taxiorderid != null && taxiorderid == id) {
                        return feedOrder;
                    }
                }
            }

            return null;
        }

        /**
         * True only for non-empty text made wholly of digits; signs, decimal points and spaces
         * give false, so "-1" and "1.5" fail. Character.isDigit also accepts non-ASCII digits and
         * length is unlimited, so true does not mean Integer.parseInt will succeed.
         */
        public final boolean isNumeric(String toCheck) {
            if (toCheck != null && toCheck.length() != 0) {
                for (int i = 0; i < toCheck.length(); i++) {
                    if (!Character.isDigit(toCheck.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        // Intersection point of the segments start1-end1 and start2-end2, or null if they do not cross
        public final FloatPoint intersectSegments(FloatPoint start1, FloatPoint end1, FloatPoint start2, FloatPoint end2) {
            Intrinsics.checkNotNullParameter(start1, "start1");
            Intrinsics.checkNotNullParameter(end1, "end1");
            Intrinsics.checkNotNullParameter(start2, "start2");
            Intrinsics.checkNotNullParameter(end2, "end2");
            // det is the cross product of the two direction vectors; 0 means parallel or collinear
            // segments, which return null even when they overlap.
            float det = (end1.getX() - start1.getX()) * (end2.getY() - start2.getY()) - (end1.getY() - start1.getY()) * (end2.getX() - start2.getX());
            if (det == 0.0F) {
                return null;
            } else {
                // t is the position along the first segment and u along the second, from 0 at the
                // start to 1 at the end; touching endpoints count as a crossing. Example:
                // (0,0)-(2,2) against (0,2)-(2,0) gives det -8, t = -4 / -8 = 0.5, u = 0.5, so the
                // crossing is (1,1).
                float t = ((start1.getY() - start2.getY()) * (end2.getX() - start2.getX()) - (start1.getX() - start2.getX()) * (end2.getY() - start2.getY())) / det;
                float u = ((start1.getY() - start2.getY()) * (end1.getX() - start1.getX()) - (start1.getX() - start2.getX()) * (end1.getY() - start1.getY())) / det;
                if (!(t < 0.0F) && !(t > 1.0F) && !(u < 0.0F) && !(u > 1.0F)) {
                    FloatPoint intersection = new FloatPoint(0.0F, 0.0F);
                    intersection.setX((start1.getX() + (end1.getX() - start1.getX()) * t));
                    intersection.setY((start1.getY() + t * (end1.getY() - start1.getY())));
                    return intersection;
                } else {
                    return null;
                }
            }
        }

        /**
         * Returns the ComponentCallbacks2 constant's name for level, or "NOT_DEFINE" for any other
         * value.
         */
        public final String trimMemoryLevelName(int level) {
            String name;
            if (level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
                if (level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    if (level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                        if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                            if (level != ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                                if (level != ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                                    name = level != ComponentCallbacks2.TRIM_MEMORY_COMPLETE ? "NOT_DEFINE" : "TRIM_MEMORY_COMPLETE";
                                } else {
                                    name = "TRIM_MEMORY_MODERATE";
                                }
                            } else {
                                name = "TRIM_MEMORY_BACKGROUND";
                            }
                        } else {
                            name = "TRIM_MEMORY_UI_HIDDEN";
                        }
                    } else {
                        name = "TRIM_MEMORY_RUNNING_CRITICAL";
                    }
                } else {
                    name = "TRIM_MEMORY_RUNNING_LOW";
                }
            } else {
                name = "TRIM_MEMORY_RUNNING_MODERATE";
            }

            return name;
        }

        /**
         * Whole seconds since the epoch; the division already truncates, and roundToInt clamps
         * values above Int.MAX_VALUE to it.
         */
        public final int getCurrentTimestamp() {
            return MathKt.roundToInt((double) (new Date().getTime() / 1000L));
        }

        /**
         * How a taken order leaves the driver's feed (FeedAdapter): 0 removes its row at once.
         * Nothing in the app stores another mode, so this is always 0.
         */
        public final int getTakenOrderMode() {
            return 0;
        }

        public final ArrayList<PolygonDataResult> getPolygons() {
            return PassengerUtils.polygons;
        }

        /**
         * Replacing the list gives addPolygonDebugData a fresh set of totals; the old list is left
         * as it was.
         */
        public final void setPolygons(ArrayList<PolygonDataResult> list) {
            Intrinsics.checkNotNullParameter(list, "<set-?>");
            PassengerUtils.polygons = list;
        }

        /**
         * The same list getPolygonRateDistance clears and fills, so its contents change with each
         * such call.
         */
        public final ArrayList<FloatPoint> getPoints() {
            return PassengerUtils.crossingPoints;
        }

        private Companion() {
        }

    }

    /**
     * Mutable float point; sumPathDistance reads x as longitude and y as latitude.
     */
    public static final class FloatPoint {
        private float x;
        private float y;

        public final float getX() {
            return this.x;
        }

        public final void setX(float x) {
            this.x = x;
        }

        public final float getY() {
            return this.y;
        }

        public final void setY(float y) {
            this.y = y;
        }

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof FloatPoint)) {
                return false;
            } else {
                FloatPoint other = (FloatPoint)o;
                // Float.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching
                // hashCode's use of floatToIntBits.
                if (Float.compare(this.x, other.x) != 0) {
                    return false;
                } else {
                    return Float.compare(this.y, other.y) == 0;
                }
            }
        }

        @Override
        public int hashCode() {
            return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
        }

        @Override
        public String toString() {
            return "PointF(X=" + this.x + ", Y=" + this.y + ")";
        }

    }

}
