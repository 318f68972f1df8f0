/*
 * Keeps the app's settings, session values and cached server models in one private
 * SharedPreferences file, with one setter and one getter for each key. Every write goes through a
 * single Editor created in the constructor and ends with commit(), so the value is on disk when
 * the call returns. Lists and models are stored as Gson JSON text and read back with TypeToken,
 * mostly falling back to an empty list or to null when the text is absent or unreadable. The
 * passenger order list under "passengerLogik" is changed by helpers that load the whole list,
 * modify it and save it again, and most of them deduplicate on save. logout wipes the whole file
 * and then restores only the device, version and language values.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.chat.ChatBadge;
import app.device.DeviceUtils;
import kz.valtavan.aparupassenger.model.AutoAcceptAreals;
import kz.valtavan.aparupassenger.model.CheckApprovementModel;
import kz.valtavan.aparupassenger.model.DoubleGisOrderModel;
import kz.valtavan.aparupassenger.model.DriverLabels;
import kz.valtavan.aparupassenger.model.DriverMarkupFeedModel;
import kz.valtavan.aparupassenger.model.DriverStatus;
import kz.valtavan.aparupassenger.model.LocalOathInfoModel;
import kz.valtavan.aparupassenger.model.NotifyOrders;
import kz.valtavan.aparupassenger.model.OrderData;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.PolygonDataResult;
import kz.valtavan.aparupassenger.model.PolygonRates;
import kz.valtavan.aparupassenger.model.RateDistanceStairs;
import kz.valtavan.aparupassenger.model.RateMinuteWaitModel;
import kz.valtavan.aparupassenger.model.RateMinuteWorkStairs;
import kz.valtavan.aparupassenger.model.ReffererData;
import kz.valtavan.aparupassenger.model.SuggestedDate;
import kz.valtavan.aparupassenger.model.WantHome;
import kz.valtavan.aparupassenger.model.database.LocationLog;
import kz.valtavan.aparupassenger.model.database.TaxLog;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * The suppressed lint check flags an edit() whose Editor is not committed in the same place. Here
 * the Editor is kept as a field instead, and every method that writes through it ends with its own
 * commit().
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceStore {
    /**
     * This field is static, so every instance shares it. It lives only in process memory: it is
     * never written to the preferences file, logout does not reset it, and it is lost when the
     * process ends.
     */
    private static int cachedValue;
    /**
     * The backing file is opened in the constructor. It stays null if the constructor was given a
     * null context.
     */
    private SharedPreferences preferences;
    /**
     * One Editor serves every write. getSharedPreferences returns the same object for the same
     * file name within a process, so separate instances of this class read and write the same
     * data.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * A default-configured Gson shared by some methods. Other methods build a fresh new Gson(),
     * which has the same default settings, so JSON written by one path can be read by the other.
     */
    private Gson gson = new Gson();

    // <editor-fold defaultstate="collapsed" desc="setters">

    public void clearExistCar() {
        // This is the opposite of setExistCar. isExistCar reads false both after this call and
        // when the key was never written.
        editor.putBoolean("existCar", false);
        editor.commit();
    }

    public void clearClickLog() {
        // Any exception from writing is reported and swallowed, so callers never see one from
        // clearing this log. This key is separate from NEW_CLICK_LOG, which clearNewClickLog and
        // appendClickLog use.
        try {
            editor.putString("CLICK_LOG", "");
            editor.commit();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    public void setActiveCarName(String value) {
        editor.putString("ACTIVE_CAR_NAME", value);
        editor.commit();
    }

    public void setActiveCarId(int value) {
        editor.putInt("ACTIVE_CAR_ID", value);
        editor.commit();
    }

    public void setTakeSwipeEnabled(boolean value) {
        editor.putBoolean("TAKE_SWIPE_ENABLED", value);
        editor.commit();
    }

    public void setTaksometrId(String value) {
        editor.putString("taksometrId", value);
        editor.commit();
    }

    private int firstCounter = 0;
    private int secondCounter = 0;

    /**
     * The count is stored as a string, not an int. getUnreadMessagesCount returns "0" until a
     * value has been set.
     */
    public void setUnreadMessagesCount(String value) {
        editor.putString("unread_messages_count", value);
        editor.commit();
    }

    public void setLastNotifyOrders(List<NotifyOrders> orders) {
        // Null and empty inputs both become a fresh empty list, so the key always holds the JSON
        // "[]" rather than "null". getLastNotifyOrders then reads back an empty list.
        if (orders == null) {
            orders = new ArrayList<>();
        } else if (orders.size() == 0) {
            orders = new ArrayList<>();
        }
        editor.putString("lastNotifyOrders", (new Gson()).toJson(orders));
        editor.commit();
    }

    public void setLengthLife(int orderId, int lengthLife) {
        // Reads the whole stored order list and sets length_life on every entry whose order id
        // matches, not just the first. It then writes the list back through savePassengerLogik,
        // which also deduplicates it. With no match, the list is saved unchanged apart from that
        // deduplication.
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        int index;
        if (list != null && list.size() > 0) {
            for (index = 0; index < list.size(); ++index) {
                if (list.get(index) != null && list.get(index).getOrderId().equals(orderId)) {
                    list.get(index).setLength_life(lengthLife);
                }
            }
        }

        this.savePassengerLogik(list);
    }

    public void clearNewClickLog() {
        editor.putString("NEW_CLICK_LOG", "");
        editor.commit();
    }

    public void appendClickLog(String click) {
        // Each click is prefixed with "&". Starting from an empty log, appending "a" and then "b"
        // gives "&a&b". clearNewClickLog resets the log to an empty string, so the next append
        // again starts with "&".
        String log = this.preferences.getString("NEW_CLICK_LOG", "") + "&" + click;
        editor.putString("NEW_CLICK_LOG", log);
        editor.commit();
    }

    public void setClickCount(int value) {
        editor.putInt("CLICK_COUNT", value);
        editor.commit();
    }

    public void setAccountId(String value) {
        editor.putString("accountId", value);
        editor.commit();
    }

    public void setMenu(String value) {
        editor.putString("menu", value);
        editor.commit();
    }

    public void setFirebaseTokenId(String value) {
        editor.putString("firebaseTokenId", value);
        editor.commit();
    }

    public void setBalanceChanged(boolean value) {
        editor.putBoolean("balance_changed", value);
        editor.commit();
    }

    public void setAppVersion(String value) {
        editor.putString("appVersion", value);
        editor.commit();
    }

    public void setCvv(String value) {
        // The card security code is not kept: nothing reads it, and a copy stored before is removed.
        editor.remove("cvv");
        editor.commit();
    }

    public void setClientxAtSk(String value) {
        editor.putString("ClientxAtSk", value);
        editor.commit();
    }

    public void setDriverProfile(String value) {
        editor.putString("driverProfile", value);
        editor.commit();
    }

    public void setAtKey(String value) {
        editor.putString("atKey", value);
        editor.commit();
    }

    public void setDriverIsBlocked(boolean value) {
        editor.putBoolean("driverIsBlocked", value);
        editor.commit();
    }

    public void setXAtSs(String value) {
        editor.putString("xAtSs", value);
        editor.commit();
    }

    public void setDriverOffertAccept(boolean value) {
        editor.putBoolean("driverOffertAccept", value);
        editor.commit();
    }

    public void setDriverIsApproved(boolean value) {
        editor.putBoolean("driverIsApproved", value);
        editor.commit();
    }

    public void setDriverLastMarkup(double value) {
        // The value is stored as decimal text built by concatenation, so 1.25 is stored as "1.25".
        // getDriverLastMarkup parses it back with Double.parseDouble and returns 1.0 when the key
        // is absent.
        editor.putString("driverLastMarkup", "" + value);
        editor.commit();
    }

    public void setDriverPatentExpire(String value) {
        editor.putString("driverPatentExpire", value);
        editor.commit();
    }

    public void setUserAgent(String value) {
        editor.putString("userAgent", value);
        editor.commit();
    }

    public void setDriverUnpaidComission(boolean value) {
        editor.putBoolean("driverUnpaidComission", value);
        editor.commit();
    }

    public void setDriverBalance2(String value) {
        editor.putString("driverBalance2", value);
        editor.commit();
    }

    public void setDriverFeedCheckUp(String value) {
        editor.putString("driverFeedCheckUp", value);
        editor.commit();
    }

    public void setDriverAcceptedOrder(String value) {
        editor.putString("driverAcceptedOrder", value);
        editor.commit();
    }

    public void setDriverAcceptedOrdersPrice(String value) {
        editor.putString("driverAcceptedOrdersPrice", value);
        editor.commit();
    }

    public void setAccuratePlace(Boolean value) {
        editor.putBoolean("ACCURATE_PLACE", value);
        editor.commit();
    }

    public void setPinObject(String value) {
        editor.putString("PIN_OBJECT", value);
        editor.commit();
    }

    public void setDarkTheme(boolean value) {
        editor.putBoolean("darkTheme", value);
        editor.commit();
    }

    public void setTitleShareApp(String value) {
        editor.putString("TITLE_SHARE_APP", value);
        editor.commit();
    }

    public void setPlaceText(String value) {
        editor.putString("PLACE_TEXT", value);
        editor.commit();
    }

    public void setLatitude(Double latitude) {
        // NaN values are not stored
        if (!("" + latitude).contains("N")) {
            // The coordinate is stored as text, so 43.25 becomes "43.25". getLatitude parses it
            // back and returns null when nothing has been stored.
            editor.putString("latitude_", "" + latitude);
            editor.commit();
        }
    }

    public void setAutoTakeAreaOn(boolean value) {
        editor.putBoolean("AUTO_TAKE_AREA_ON", value);
        editor.commit();
    }

    public void setLongitude(Double longitude) {
        // NaN values are not stored
        if (!("" + longitude).contains("N")) {
            // Stored as text in the same way as the latitude, under its own key. getLongitude
            // returns null until a value has been written.
            editor.putString("longitude_", "" + longitude);
            editor.commit();
        }
    }

    public void setSound(boolean value) {
        editor.putBoolean("isSound", value);
        editor.commit();
    }

    public void setSystemLng(String value) {
        editor.putString("SYSTEM_LNG", value);
        editor.commit();
    }

    public void setHasPictureAuto(boolean value) {
        editor.putBoolean("has_picture_auto", value);
        editor.commit();
    }

    public void setAutoTakeStart(boolean value) {
        editor.putBoolean("AUTO_TAKE_START", value);
        editor.commit();
    }

    public void setAutoTakeDetails(boolean value) {
        editor.putBoolean("AUTO_TAKE_DETAILS", value);
        editor.commit();
    }

    public void setWakeLock(boolean value) {
        editor.putBoolean("wakeLock", value);
        editor.commit();
    }

    public void setAutoTakeShow(boolean value) {
        editor.putBoolean("AUTO_TAKE_SHOW", value);
        editor.commit();
    }

    public void setSwitchIsOnline(boolean value) {
        editor.putBoolean("SWITCH_IS_ONLINE", value);
        editor.commit();
    }

    public void setAutoTakeProcess(boolean value) {
        editor.putBoolean("AUTO_TAKE_PROCESS", value);
        editor.commit();
    }

    public void setAskPaymentMethod(Boolean value) {
        editor.putBoolean("ASK_PAYMENT_METHOD", value);
        editor.commit();
    }

    public void setShowMapInOrder(boolean value) {
        editor.putBoolean("SHOW_MAP_IN_ORDER", value);
        editor.commit();
    }

    /** The id of the order open on the quanetro screen (QuanetroViewModel). */
    public void setOrderId(String value) {
        editor.putString("QUANETRO_ORDER_ID", value);
        editor.commit();
    }

    /** Whether that order's screen shows the navigator button (QuanetroViewModel). */
    public void setShowOrderNav(boolean value) {
        editor.putBoolean("SHOW_ORDER_NAV", value);
        editor.commit();
    }

    public void setInitMap(boolean value) {
        editor.putBoolean("IS_INIT_MAP", value);
        editor.commit();
    }

    public void setHiddenSwipeEnabled(boolean value) {
        editor.putBoolean("HIDDEN_SWIPE_ENABLED", value);
        editor.commit();
    }

    public void setAuctionBid(Float value) {
        // The Float is unboxed, so a null argument throws NullPointerException before anything is
        // written. The other setters that take a boxed Float, Integer, Long or Boolean behave the
        // same way. getAuctionBid returns 0.0 when the key is unset.
        editor.putFloat("auction_bid", value);
        editor.commit();
    }

    public void setSessionId(String value) {
        editor.putString("sessionId", value);
        editor.commit();
    }

    public void setTakeOrderBtn(boolean value) {
        editor.putBoolean("takeorderbtn", value);
        editor.commit();
    }

    public void setAutoTakeRange(int value) {
        editor.putInt("AUTO_TAKE_RANGE", value);
        editor.commit();
    }

    public void setAddrPathGuessVisible(Boolean value) {
        editor.putBoolean("ADDR_PATH_GUESS_VISIBLE", value);
        editor.commit();
    }

    public void setHideCreateRoutePanel(boolean value) {
        editor.putBoolean("HIDE_CREATE_ROUTE_PANEL", value);
        editor.commit();
    }

    public void setPinObjectClose(boolean value) {
        editor.putBoolean("PIN_OBJECT_CLOSE", value);
        editor.commit();
    }

    public void setAviableDomain(String value) {
        editor.putString("AVIABLE_DOMAIN", value);
        editor.commit();
    }

    public void setHideAllRequestMinibusOrders(boolean value) {
        editor.putBoolean("HIDE_ALL_REQUEST_MINIBUS_ORDERS", value);
        editor.commit();
    }

    public void setIsAddrPathGuess(Boolean value) {
        editor.putBoolean("IS_ADDR_PATH_GUESS", value);
        editor.commit();
    }

    public void setLastGpsLocations(ArrayList<LocationLog> locations) {
        // Null and empty inputs both become an empty list, stored as "[]". getLastGpsLocations
        // therefore reads back an empty list instead of null.
        if (locations == null) {
            locations = new ArrayList<>();
        } else if (locations.size() == 0) {
            locations = new ArrayList<>();
        }
        // serializeNulls keeps null fields of each LocationLog as explicit JSON nulls instead of
        // dropping them from the stored text.
        Gson locationGson = (new GsonBuilder()).serializeNulls().create();
        editor.putString("LAST_GPS_LOCATIONS", locationGson.toJson(locations));
        editor.commit();
    }

    public void setAllowArbitraryAddress(Boolean value) {
        editor.putBoolean("IS_ALLOW_ARBITRARY_ADDRESS", value);
        editor.commit();
    }

    public void setLastTaxLogs(ArrayList<TaxLog> logs) {
        if (logs == null) {
            logs = new ArrayList<>();
        } else if (logs.size() == 0) {
            logs = new ArrayList<>();
        }
        editor.putString("LAST_TAX_LOGS", (new Gson()).toJson(logs));
        editor.commit();
    }

    public void setWantHome(WantHome home) {
        // Serialised with the shared Gson. A null model is stored as the JSON text "null", which
        // getWantHome turns back into null.
        editor.putString("WANT_HOME", gson.toJson(home));
        editor.commit();
    }

    public void setCheckApprovement(CheckApprovementModel model) {
        // Read back by getCheckApprovement. That method returns null when nothing is stored and
        // also when the stored JSON cannot be parsed.
        editor.putString("checkApprovement", gson.toJson(model));
        editor.commit();
    }

    public void setOathLocalNumber(LocalOathInfoModel model) {
        // Read back by getOathLocalNumber. Like getCheckApprovement, it reports a parse failure
        // together with the raw stored text and returns null.
        editor.putString("oathLocalNumber", gson.toJson(model));
        editor.commit();
    }

    public void setWantHomeEnabled(boolean value) {
        editor.putBoolean("WANT_HOME_ENABLED", value);
        editor.commit();
    }

    public void setAutoTakeAreals(ArrayList<AutoAcceptAreals> areals) {
        // A null or empty list is stored as "[]", so getAutoTakeAreals reads back an empty list
        // rather than null.
        if (areals == null) {
            areals = new ArrayList<AutoAcceptAreals>();
        } else if (areals.size() == 0) {
            areals = new ArrayList<AutoAcceptAreals>();
        }
        editor.putString("AUTO_TAKE_AREALS", (new Gson()).toJson(areals));
        editor.commit();
    }

    public void setDriverArealsEditOpen(boolean value) {
        editor.putBoolean("DRIVER_AREALS_EDIT_OPEN", value);
        editor.commit();
    }

    public void setMeetIntercitySshowed(boolean value) {
        editor.putBoolean("MEET_INTERCITY_SHOWED", value);
        editor.commit();
    }

    public void setCashlessInfoShown(boolean value) {
        editor.putBoolean("CASHLESS_INFO_SHOWN", value);
        editor.commit();
    }

    public void setBonusMessageViewed(boolean value) {
        editor.putBoolean("isBonusMessageViewed", value);
        editor.commit();
    }

    public void setOnlineOrderEnter(String value) {
        editor.putString("onlineOrderEnter", value);
        editor.commit();
    }

    public void setIsDisplayCurrentQuanetroState(boolean value) {

        editor.putBoolean("IS_DISPLAY_CURRENT_QUANETRO_STATE", value);
        editor.commit();
    }

    public void setLastLocationSpeed(float value) {

        editor.putFloat("LAST_LOCATION_SPEED", value);
        editor.commit();
    }

    public void setLastLocationTime(Long value) {

        editor.putLong("LAST_LOCATION_TIME", value);
        editor.commit();
    }

    public void setQuanetroOverlayWindowShowCheck(boolean value) {
        editor.putBoolean("QUANETRO_OVERLAY_WINDOW_SHOW_CHECK", value);
        editor.commit();
    }

    public void setTimeOnBackgroundTime(int value) {
        editor.putInt("TIME_ON_BACKGROUND_TIME", value);
        editor.commit();
    }

    public void setTimeNotOnBackgroundTime(int value) {
        editor.putInt("TIME_NOT_ON_BACKGROUND_TIME", value);
        editor.commit();
    }

    public void setLastLocationProvider(String value) {
        editor.putString("LAST_LOCATION_PROVIDER", value);
        editor.commit();
    }

    public void setQuanetroStateLogName(String value) {
        editor.putString("QUANETRO_STATE_LOG_NAME", value);
        editor.commit();
    }

    public void setCityId(String value) {

        editor.putString("cityId", value);
        editor.commit();
    }

    public void setCityName(String value) {

        editor.putString("cityName", value);
        editor.commit();
    }

    public void setCityLocation(String value) {

        editor.putString("cityLocation", value);
        editor.commit();
    }

    /**
     * The city proposed from the current position (the NearestCity JSON, with RecordID and
     * RecordName), stored by FeedHelper.updateCity for the city screen.
     */
    public void setCityJson(String value) {
        editor.putString("cityJson", value);
        editor.commit();
    }

    public String getCityJson() {
        return preferences.getString("cityJson", null);
    }

    public String getCityLocation() {

        return preferences.getString("cityLocation", null);
    }

    public void setClosestOrderRange(Integer value) {
        editor.putInt("closestOrderRange", value);
        editor.commit();
    }

    public void setSuggestPlace(Boolean value) {

        editor.putBoolean("IS_SUGGEST_PLACE", value);
        editor.commit();
    }

    public void setFreeToPaySwitch(Boolean value) {

        editor.putBoolean("FREE_TO_PAY_SWITCH", value);
        editor.commit();
    }

    public void setAlertCityBounds(Boolean value) {

        editor.putBoolean("ALERT_CITY_BOUNDS", value);
        editor.commit();
    }

    public void setAlreadyPaidPyCard(Float value) {

        editor.putFloat("ALREADY_PAID_PY_CARD", value);
        editor.commit();
    }

    public void setBackupQuanetroPay(Float value) {

        editor.putFloat("BACKUP_QUANETRO_PAY", value);
        editor.commit();
    }

    public void setAcceptedFee(Float value) {

        editor.putFloat("accepted_fee", value);
        editor.commit();
    }

    public void setReceiveParcels(boolean value) {
        editor.putBoolean("RECEIVE_PARCELS", value);
        editor.commit();
    }

    public void setIntercityFeedMode(boolean value) {
        editor.putBoolean("intercity_feed_mode", value);
        editor.commit();
    }

    public void setSuggestedOrderList(List<SuggestedDate> list) {
        // Unlike setLastNotifyOrders, a null list is not turned into an empty one. It is stored as
        // "null", and getSuggestedOrderList returns null for it.
        editor.putString("SUGGESTED_ORDER_LIST", gson.toJson(list));
        editor.commit();
    }

    public void setCalcRangeSwitched(boolean value) {
        editor.putBoolean("CALC_RANGE_SWITCHED", value);
        editor.commit();
    }

    public void setShowRouteTaxiTrip(boolean value) {
        editor.putBoolean("SHOW_ROUTE_TAXI_TRIP", value);
        editor.commit();
    }

    public void setPolygonDebugData(ArrayList<PolygonDataResult> list) {
        editor.putString("POLYGON_DEBUG_DATA", gson.toJson(list));
        editor.commit();
    }

    public void setStartTimeForIgnorShow(String value) {

        editor.putString("START_TIME_FOR_IGNOR_SHOW", value);
        editor.commit();
    }

    public void setIsActiveDriverInfoOrderSecondFragment(boolean value) {

        editor.putBoolean("IS_ACTIVE_DRIVER_INFO_ORDER_SECOND_FRAGMENT", value);
        editor.commit();
    }

    public void setCallTaxiListDetails1(String value) {
        editor.putString("CALL_TAXI_LIST_DETAILS1", value);
        editor.commit();
    }

    public void setCallTaxiListDetails2(String value) {
        editor.putString("CALL_TAXI_LIST_DETAILS2", value);
        editor.commit();
    }

    public void setCallTaxiListDetails3(String value) {
        editor.putString("CALL_TAXI_LIST_DETAILS3", value);
        editor.commit();
    }

    public void setCheckAuto(String value) {
        editor.putString("checkAuto", value);
        editor.commit();
    }

    public void setIgnorShowEditcard(boolean value) {
        editor.putBoolean("IS_IGNOR_SHOW_EDITCARD", value);
        editor.commit();
    }

    public void setCityBounds(String value) {
        editor.putString("CITY_BOUNDS", value);
        editor.commit();
    }

    public void setShowErrorCurrentTimeDialog(boolean value) {
        editor.putBoolean("SHOW_ERROR_CURRENT_TIME_DIALOG", value);
        editor.commit();
    }

    public void setOrdersToShow(List<DriverStatus> list) {
        editor.putString("ORDERS_TO_SHOW", gson.toJson(list));
        editor.commit();
        this.preferences.getString("ORDERS_TO_SHOW", "");
    }

    public void setDriverMarkupFeedList(List<DriverMarkupFeedModel> list) {
        editor.putString("driverMarkupFeedList", gson.toJson(list));
        editor.commit();
    }

    public void setDriverHiddenList(List<Integer> list) {
        // getDriverHiddenList reads this JSON list of ids. setDriverHiddenListTime stores the time
        // separately and has to be called on its own.
        editor.putString("driverHiddenList", gson.toJson(list));
        editor.commit();
    }

    public void setSizeDevice(int value) {
        editor.putInt("SIZE_DEVICE", value);
        editor.commit();
    }

    public void setDriverNotificationFlag(boolean value) {
        editor.putBoolean("driverNotificationFlag", value);
        editor.commit();
    }

    public void setInfoShownRates(Map<String, Boolean> map) {
        // Stored as a JSON object that maps each key to its boolean. getInfoShownRates reads it
        // back into a Map.
        editor.putString("INFO_SHOWN_RATES", gson.toJson(map));
        editor.commit();
    }

    public void setFeedRouteTaxiOrders(String value) {
        editor.putString("FEED_ROUTE_TAXI_ORDERS", value);
        editor.commit();
    }

    public void setNewFeeds(String value) {
        editor.putString("newFeeds", value);
        editor.commit();
    }

    public void setMinibusFeedsPasengerParcelCount(int value) {
        editor.putInt("MINIBUS_FEEDS_PASENGER_PARCEL_COUNT", value);
        editor.commit();
    }

    public void setMinibusRequestPasengerParcelCountChange(boolean value) {
        editor.putBoolean("MINIBUS_REQUEST_PASENGER_PARCEL_COUNT_CHANGE", value);
        editor.commit();
    }

    public void setNewMinibusFeeds(String value) {
        editor.putString("NEW_MINIBUS_FEEDS", value);
        editor.commit();
    }

    public void setPreciseRange(boolean value) {
        editor.putBoolean("PRECISE_RANGE", value);
        editor.commit();
    }

    public void setCountPowerSaveModePermission(Integer value) {
        editor.putInt("COUNT_POWER_SAVE_MODE_PERMISSION", value);
        editor.commit();
    }

    public void setSaveFeedDeleteOrder(String value) {
        editor.putString("SAVE_FEED_DELETE_ORDER", value);
        editor.commit();
    }

    public void setCheckUpList(List<DriverLabels> list) {
        editor.putString("CHECK_UP_LIST", gson.toJson(list));
        editor.commit();
    }

    public void setUpClassOrderVis(boolean value) {
        editor.putBoolean("UP_CLASS_ORDER_VIS", value);
        editor.commit();
    }

    public void setUpMinivanOrderVis(boolean value) {
        editor.putBoolean("UP_MINIVAN_ORDER_VIS", value);
        editor.commit();
    }

    public void setUpUniversalVis(boolean value) {
        editor.putBoolean("UP_UNIVERSAL_VIS", value);
        editor.commit();
    }

    public void setUpCorpClientsVis(boolean value) {
        editor.putBoolean("UP_CORP_CLIENTS_VIS", value);
        editor.commit();
    }

    public void setUpDelideliveryVis(boolean value) {
        editor.putBoolean("UP_DELIDELIVERY_VIS", value);
        editor.commit();
    }

    public void setUpClassOrderCheck(boolean value) {
        editor.putBoolean("UP_CLASS_ORDER_CHECK", value);
        editor.commit();
    }

    public void setUpMinivanOrderCheck(boolean value) {
        editor.putBoolean("UP_MINIVAN_ORDER_CHECK", value);
        editor.commit();
    }

    public void setUpUniversalCheck(boolean value) {
        editor.putBoolean("UP_UNIVERSAL_CHECK", value);
        editor.commit();
    }

    public void setUpCorpClientsCheck(boolean value) {
        editor.putBoolean("UP_CORP_CLIENTS_CHECK", value);
        editor.commit();
    }

    public void setUpDelideliveryCheck(boolean value) {
        editor.putBoolean("UP_DELIDELIVERY_CHECK", value);
        editor.commit();
    }

    public void setUpSydaZoQuanetroCheck(boolean value) {
        editor.putBoolean("UP_OFFER_ORDER_QUANETRO_CHECK", value);
        editor.commit();
    }

    public void setUpUrgOrder(boolean value) {
        editor.putBoolean("UP_URG_ORDER", value);
        editor.commit();
    }

    public void setNewAchievement(String value) {
        editor.putString("newAchievement", value);
        editor.commit();
        // After the commit, a local broadcast is sent inside this process with action
        // "MAIN_ACTIVITY" and extra type "updateMessage". The commit comes first, so a receiver
        // that reads getNewAchievement sees the new value.
        Intent intent = new Intent("MAIN_ACTIVITY");
        intent.putExtra("type", "updateMessage");
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
    }

    public void setOrderTypeShow(String value) {
        editor.putString("ORDER_TYPE_SHOW", value);
        editor.commit();
    }

    public void setOnClickRejectButton(boolean value) {
        editor.putBoolean("IS_ON_CLICK_REJECT_BUTTON", value);
        editor.commit();
    }

    public void setCarType(int value) {
        editor.putInt("CAR_TYPE", value);
        editor.commit();
    }

    public void setUserSelectedLng(String value) {
        editor.putString("USER_SELECTED_LNG", value);
        editor.commit();
    }

    public void setCountOfStartMainActivity(int value) {
        editor.putInt("COUNT_OF_START_MAIN_ACTIVITY", value);
        editor.commit();
    }

    public void setLastDestroyedFragment(String value) {
        editor.putString("LAST_DESTROYED_FRAGMENT", value);
        editor.commit();
    }

    public void setLastSelectedCpmnItem(boolean value) {
        editor.putBoolean("LAST_SELECTED_CPMN_ITEM", value);
        editor.commit();
    }

    public void setLastSelectedCargoCpmnItem(boolean value) {
        editor.putBoolean("LAST_SELECTED_CARGO_CPMN_ITEM", value);
        editor.commit();
    }

    public void setLastDestroyedActivity(String value) {
        editor.putString("LAST_DESTROYED_ACTIVITY", value);
        editor.commit();
    }

    public void setLastSelectedTariffIndex(int value) {
        editor.putInt("LAST_SELECTED_TARIFF_INDEX", value);
        editor.commit();
    }

    public void setQuanetroDecodingExtra(String value) {
        editor.putString("QUANETRO_DECODING_EXTRA", value);
        editor.commit();
    }

    public void setLastSelectedRateId(int value) {
        editor.putInt("LAST_SELECTED_RATE_ID", value);
        editor.commit();
    }

    public void setLastSelectedRate(int value) {
        editor.putInt("LAST_SELECTED_RATE", value);
        editor.commit();
    }

    public void setLastSatellitesCountTime(long value) {
        editor.putLong("LAST_SATELLITES_COUNT_TIME", value);
        editor.commit();
    }

    public void setLastSatellitesCount(int value) {
        editor.putInt("LAST_SATELLITES_COUNT", value);
        editor.commit();
    }

    public void setLastSatellitesCountOverFiveTime(long value) {
        editor.putLong("LAST_SATELLITES_COUNT_OVER_FIVE_TIME", value);
        editor.commit();
    }

    public void setLastLocationAccuracy(Float value) {
        editor.putFloat("LAST_LOCATION_ACCURACY", value);
        editor.commit();
    }

    public void setLastSelectedSubTarriff(int value) {
        editor.putInt("LAST_SELECTED_SUB_TARRIF", value);
        editor.commit();
    }

    public void setDriver(boolean value) {
        editor.putBoolean("isDriver", value);
        editor.commit();
    }

    public void setUserNav(String value) {
        editor.putString("user_nav", value);
        editor.commit();
    }

    public void setLastFirstEnterModel(String value) {
        editor.putString("LAST_FIRST_ENTER_MODEL", value);
        editor.commit();
    }

    public void setLastCheckForUpdate() {

        Calendar calendar = Calendar.getInstance();
        // 10 is Calendar.HOUR: next check in 12 hours
        calendar.add(10, 12);
        // The stored millis mark a future moment, now plus 12 hours, not the moment of this call.
        // getLastCheckForUpdate therefore returns a time up to 12 hours ahead of the current time.
        editor.putLong("lastCheckForUpdate", calendar.getTimeInMillis());
        editor.commit();
    }

    public void setLastRefererData(ReffererData data) {

        editor.putString("LAST_REFERER_DATA", gson.toJson(data));
        editor.commit();
    }

    public void setAppIsBackground(boolean value) {
        editor.putBoolean("APP_IS_BACKGROUND", value);
        editor.commit();
    }

    public void setSuggestedOrderData(String value) {
        editor.putString("SUGGESTED_ORDER_DATA", value);
        editor.commit();
    }

    public void setFirstRequestPermissionFineLocation(boolean value) {
        editor.putBoolean("FIRST_REQUEST_PERMISSION_ACCESS_FINE_LOCATION", value);
        editor.commit();
    }

    public void setFirstRequestPermissionBackgroundLocation(boolean value) {
        editor.putBoolean("FIRST_REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION", value);
        editor.commit();
    }

    public void setAlertShown(boolean value) {
        editor.putBoolean("alert_shown", value);
        editor.commit();
    }

    public void setPassengerLastLocation(GeoPoint location) {
        editor.putString("passengerLastLocation", (new Gson()).toJson(location));
        editor.commit();
    }

    public void addQuanetroSydaZo(int orderId) {
        // The id is appended without a duplicate check, so adding the same order id twice stores
        // it twice. The key is QUANETRO_OFFER_ORDER_LIST, which does not match the method name, so
        // renaming the method must not change the key.
        List<Integer> list = this.getQuanetroSydaZoList();
        list.add(orderId);
        editor.putString("QUANETRO_OFFER_ORDER_LIST", this.gson.toJson(list));
        editor.commit();
    }

    /**
     * Stores "[]" rather than removing the key; getQuanetroSydaZoList then returns an empty
     * list.
     */
    public void clearQuanetroSydaZoList() {
        ArrayList list = new ArrayList();
        editor.putString("QUANETRO_OFFER_ORDER_LIST", this.gson.toJson(list));
        editor.commit();
    }

    public void setOrderMarkChange(int orderId, boolean isMarkChange) {
        // Sets the mark-change flag on every entry with this order id. The list is then written
        // straight to "passengerLogik" without savePassengerLogik, so this save does not
        // deduplicate.
        List<PassengerLogikModel> list = this.getPassengerLogikList();

        for (PassengerLogikModel model : list) {
            if (model != null) {
                if (model.getOrderId().equals(orderId)) {
                    if (isMarkChange) model.setIsMarkChange(isMarkChange);
                    else model.setIsMarkChange(isMarkChange);
                }
            }
        }
        editor.putString("passengerLogik", (new Gson()).toJson(list));
        editor.commit();
    }

    public void setOrderData(OrderData data) {
        // Serialised against OrderData.class explicitly. getOrderData reads it back with the
        // shared Gson.
        editor.putString("order_data", (new Gson()).toJson(data, OrderData.class));
        editor.commit();
    }

    public void setPolygonRates(List<PolygonRates> list) {
        editor.putString("POLYGON_RATES", gson.toJson(list));
        editor.commit();
    }

    public void setDistanceRates(List<RateDistanceStairs> list) {
        editor.putString("distance_rates", (new Gson()).toJson(list));
        editor.commit();
    }

    public void setWaitRates(List<RateMinuteWaitModel> list) {
        editor.putString("wait_rates", (new Gson()).toJson(list));
        editor.commit();
    }

    public void setRateWorkStairs(List<RateMinuteWorkStairs> list) {
        editor.putString("RATE_WORK_STAIRS", (new Gson()).toJson(list));
        editor.commit();
    }

    public void setCountSeatsBeforeCreate(int value) {
        editor.putInt("countSeatsBeforeCreate", value);
        editor.commit();
    }

    public void setRouteTaxiBeforeCreate(String value) {
        editor.putString("routeTaxiBeforeCreate", value);
        editor.commit();
    }

    public void setAppBlockList(List<String> list) {
        // A null list is stored as "[]", so getAppBlockList reads an empty list. An empty list
        // passed in is stored as it is, which gives the same JSON.
        if (list == null) {
            list = new ArrayList();
        }

        editor.putString("APP_BLOCK_LIST", this.gson.toJson(list));
        editor.commit();
    }

    public void setDoubleGisOrder(DoubleGisOrderModel model) {
        editor.putString("doubleGisOrder", this.gson.toJson(model));
        editor.commit();
    }

    public void clearPassengerLogik() {
        // The order list is reset to "[]" rather than removed. Every list reader, such as
        // getActiveOrder and findOrderById, then sees an empty list and returns null or an empty
        // result.
        List list = new ArrayList();
        editor.putString("passengerLogik", (new Gson()).toJson(list));
        editor.commit();
    }

    public void setCountCallIntentIgnoreBattery(int value) {
        editor.putInt("COUNT_CALL_INTENT_IGNORE_BATTERY", value);
        editor.commit();
    }

    public void setDeviceId(String value) {
        editor.putString("deviceId", value);
        editor.commit();
    }

    public void setDriverHiddenListTime() {
        // current time in seconds
        int seconds = (int) (System.currentTimeMillis() / 1000L);
        editor.putInt("driverHiddenListTime", seconds);
        editor.commit();
    }

    public void setOnBackground(boolean value) {
        editor.putBoolean("onBackground", value);
        editor.commit();
    }

    public void setExistCar() {
        editor.putBoolean("existCar", true);
        editor.commit();
    }

    public void clearAtForm() {
        // Removing the key makes getAtForm fall back to the value stored under atKey.
        editor.remove("atForm");
        editor.commit();
    }

    // </editor-fold>

    public void setLastMarkOrder(int value) {
        editor.putInt("LAST_MARK_ORDER", value);
        editor.commit();
    }

    // <editor-fold defaultstate="collapsed" desc="getters">
    public Float getAuctionBid() {

        return preferences.getFloat("auction_bid", 0.0F);
    }

    public boolean getHasPictureAuto() {

        // Defaults to true when never set, unlike most flags in this class, which default to
        // false. Callers must not treat an unset key as off.
        return preferences.getBoolean("has_picture_auto", true);
    }

    public boolean isSound() {

        return preferences.getBoolean("isSound", true);
    }

    public Boolean getAutoTakeAreaOn() {

        return preferences.getBoolean("AUTO_TAKE_AREA_ON", false);
    }

    public boolean isHiddenSwipeEnabled() {

        return preferences.getBoolean("HIDDEN_SWIPE_ENABLED", true);
    }

    public String getPinObject() {

        return preferences.getString("PIN_OBJECT", null);
    }

    public boolean isHideCreateRoutePanel() {

        return preferences.getBoolean("HIDE_CREATE_ROUTE_PANEL", false);
    }

    public Boolean isPinObjectClose() {

        return preferences.getBoolean("PIN_OBJECT_CLOSE", true);
    }

    public Boolean getAutoTakeDetails() {

        return preferences.getBoolean("AUTO_TAKE_DETAILS", false);
    }

    public boolean isHideAllRequestMinibusOrders() {

        return preferences.getBoolean("HIDE_ALL_REQUEST_MINIBUS_ORDERS", true);
    }

    /**
     * True when the stored driver profile allows intercity work, which the minibus (route taxi)
     * history belongs to. No stored or unreadable profile gives false.
     */
    public boolean isMinibusAvailable() {
        try {
            kz.valtavan.aparupassenger.model.DriverProfileModel profile = new Gson().fromJson(getDriverProfile(), kz.valtavan.aparupassenger.model.DriverProfileModel.class);
            return profile != null && Boolean.TRUE.equals(profile.getBetween_city_allow());
        } catch (Exception e) {
            return false;
        }
    }

    public Integer getAutoTakeRange() {

        // Returns 500 when nothing has been stored. The result is boxed to Integer but is never
        // null, because getInt always returns a value.
        return preferences.getInt("AUTO_TAKE_RANGE", 500);
    }

    public boolean isIntercityFeedMode() {

        return preferences.getBoolean("intercity_feed_mode", false);
    }

    public Float getBackupQuanetroPay() {

        return preferences.getFloat("BACKUP_QUANETRO_PAY", 0.0F);
    }

    public Boolean isActiveDriverInfoOrderSecondFragment() {

        return preferences.getBoolean("IS_ACTIVE_DRIVER_INFO_ORDER_SECOND_FRAGMENT", true);
    }

    public boolean isPreciseRange() {

        return preferences.getBoolean("PRECISE_RANGE", true);
    }

    public boolean isBalanceChanged() {

        return preferences.getBoolean("balance_changed", false);
    }

    public Boolean isAddrPathGuess() {

        return preferences.getBoolean("IS_ADDR_PATH_GUESS", false);
    }

    public boolean isCalcRangeSwitched() {

        return preferences.getBoolean("CALC_RANGE_SWITCHED", false);
    }

    public Boolean isAllowArbitraryAddress() {

        return preferences.getBoolean("IS_ALLOW_ARBITRARY_ADDRESS", true);
    }

    public String getCallTaxiListDetails1() {

        return preferences.getString("CALL_TAXI_LIST_DETAILS1", "");
    }

    public Boolean isAutoTakeShow() {

        return preferences.getBoolean("AUTO_TAKE_SHOW", false);
    }

    public Boolean isReceiveParcels() {

        return preferences.getBoolean("RECEIVE_PARCELS", true);
    }

    public String getCallTaxiListDetails2() {

        return preferences.getString("CALL_TAXI_LIST_DETAILS2", "");
    }

    public Boolean isAutoTakeStart() {

        return preferences.getBoolean("AUTO_TAKE_START", false);
    }

    public int getCountSeatsBeforeCreate() {

        return preferences.getInt("countSeatsBeforeCreate", 0);
    }

    public String getCallTaxiListDetails3() {

        return preferences.getString("CALL_TAXI_LIST_DETAILS3", "");
    }

    public boolean isBonusMessageViewed() {

        return preferences.getBoolean("isBonusMessageViewed", false);
    }

    public String getRouteTaxiBeforeCreate() {

        return preferences.getString("routeTaxiBeforeCreate", "");
    }

    public int getCarType() {

        return preferences.getInt("CAR_TYPE", 1);
    }

    public Boolean isIgnorShowEditcard() {

        return preferences.getBoolean("IS_IGNOR_SHOW_EDITCARD", false);
    }

    public int getCachedValue() {
        // Reads the static field, so the result is whatever any instance last passed to
        // setCachedValue, or 0 in a new process.
        return cachedValue;
    }

    public Boolean isCashlessInfoShown() {

        return preferences.getBoolean("CASHLESS_INFO_SHOWN", false);
    }

    public Boolean isInitMap() {

        return preferences.getBoolean("IS_INIT_MAP", false);
    }

    public String getSessionId() {

        return preferences.getString("sessionId", null);
    }

    public Boolean isOnClickRejectButton() {

        return preferences.getBoolean("IS_ON_CLICK_REJECT_BUTTON", true);
    }

    public Boolean isShowErrorCurrentTimeDialog() {

        return preferences.getBoolean("SHOW_ERROR_CURRENT_TIME_DIALOG", true);
    }

    public String getCheckAuto() {

        return preferences.getString("checkAuto", null);
    }

    public Boolean isSuggestPlace() {

        return preferences.getBoolean("IS_SUGGEST_PLACE", false);
    }

    public boolean isShowRouteTaxiTrip() {

        return preferences.getBoolean("SHOW_ROUTE_TAXI_TRIP", true);
    }

    public String getCityBounds() {

        return preferences.getString("CITY_BOUNDS", "");
    }

    public int getSizeDevice() {

        return preferences.getInt("SIZE_DEVICE", 0);
    }

    public String getCityId() {

        return preferences.getString("cityId", null);
    }

    public String getStartTimeForIgnorShow() {

        return preferences.getString("START_TIME_FOR_IGNOR_SHOW", "");
    }

    public String getLastFirstEnterModel() {

        return preferences.getString("LAST_FIRST_ENTER_MODEL", "as");
    }

    public String getSuggestedOrderData() {

        return preferences.getString("SUGGESTED_ORDER_DATA", "");
    }

    public String getCityName() {

        return preferences.getString("cityName", null);
    }

    public String getSystemLng() {

        // Falls back to "ru" when no system language has been stored. getLanguageOrDefault uses
        // this value only when no user-selected language exists.
        return preferences.getString("SYSTEM_LNG", "ru");
    }

    public String getClientxAtSk() {

        return preferences.getString("ClientxAtSk", "");
    }

    public Float getLastLocationAccuracy() {

        // Returns 10000.0 when nothing has been stored, not 0. Code that checks accuracy
        // thresholds sees this large figure until a location has been recorded.
        return preferences.getFloat("LAST_LOCATION_ACCURACY", 10000.0F);
    }

    public boolean isTakeOrderBtn() {

        return preferences.getBoolean("takeorderbtn", true);
    }

    public Integer getClosestOrderRange() {

        return preferences.getInt("closestOrderRange", 1000);
    }

    public String getLastLocationProvider() {

        return preferences.getString("LAST_LOCATION_PROVIDER", "");
    }

    public boolean isTakeSwipeEnabled() {

        return preferences.getBoolean("TAKE_SWIPE_ENABLED", true);
    }

    public int getCountCallIntentIgnoreBattery() {

        return preferences.getInt("COUNT_CALL_INTENT_IGNORE_BATTERY", 0);
    }

    public float getLastLocationSpeed() {

        return preferences.getFloat("LAST_LOCATION_SPEED", 0.0F);
    }

    public String getTaksometrId() {

        return preferences.getString("taksometrId", null);
    }

    public int getClickCount() {

        return preferences.getInt("CLICK_COUNT", 0);
    }

    public Long getLastLocationTime() {

        return preferences.getLong("LAST_LOCATION_TIME", 0L);
    }

    public String getQuanetroDecodingExtra() {

        return preferences.getString("QUANETRO_DECODING_EXTRA", "");
    }

    public int getCountOfStartMainActivity() {

        return preferences.getInt("COUNT_OF_START_MAIN_ACTIVITY", 0);
    }

    public Integer getCountPowerSaveModePermission() {

        return preferences.getInt("COUNT_POWER_SAVE_MODE_PERMISSION", 0);
    }

    public boolean isQuanetroOverlayWindowShowCheck() {

        return preferences.getBoolean("QUANETRO_OVERLAY_WINDOW_SHOW_CHECK", true);
    }

    public boolean isDarkTheme() {

        return preferences.getBoolean("darkTheme", false);
    }

    public int getLastSatellitesCount() {

        return preferences.getInt("LAST_SATELLITES_COUNT", 0);
    }

    public String getQuanetroStateLogName() {

        return preferences.getString("QUANETRO_STATE_LOG_NAME", "");
    }

    public Boolean getIsDisplayCurrentQuanetroState() {

        return preferences.getBoolean("IS_DISPLAY_CURRENT_QUANETRO_STATE", false);
    }

    public long getLastSatellitesCountOverFiveTime() {

        return preferences.getLong("LAST_SATELLITES_COUNT_OVER_FIVE_TIME", 0L);
    }

    public String getTitleShareApp() {

        return preferences.getString("TITLE_SHARE_APP", "");
    }

    public long getLastSatellitesCountTime() {

        return preferences.getLong("LAST_SATELLITES_COUNT_TIME", 0L);
    }

    public String getUnreadMessagesCount() {

        return preferences.getString("unread_messages_count", "0");
    }

    public boolean isLastSelectedCargoCpmnItem() {

        return preferences.getBoolean("LAST_SELECTED_CARGO_CPMN_ITEM", false);
    }

    public boolean isUpClassOrderCheck() {

        return preferences.getBoolean("UP_CLASS_ORDER_CHECK", true);
    }

    public String getAviableDomain() {

        // Falls back to a built-in base address when no domain has been stored through
        // setAviableDomain.
        return preferences.getString("AVIABLE_DOMAIN", "https://taxi.example");
    }

    public boolean isLastSelectedCpmnItem() {

        return preferences.getBoolean("LAST_SELECTED_CPMN_ITEM", false);
    }

    public boolean isUpClassOrderVis() {

        return preferences.getBoolean("UP_CLASS_ORDER_VIS", true);
    }

    public String getDriverAcceptedOrder() {

        return preferences.getString("driverAcceptedOrder", null);
    }

    public int getLastSelectedSubTarriff() {

        return preferences.getInt("LAST_SELECTED_SUB_TARRIF", 1);
    }

    public boolean isUpCorpClientsCheck() {

        return preferences.getBoolean("UP_CORP_CLIENTS_CHECK", true);
    }

    public String getDriverAcceptedOrdersPrice() {

        return preferences.getString("driverAcceptedOrdersPrice", null);
    }

    public int getLastSelectedRate() {

        return preferences.getInt("LAST_SELECTED_RATE", 0);
    }

    public boolean isUpCorpClientsVis() {

        return preferences.getBoolean("UP_CORP_CLIENTS_VIS", true);
    }

    public Boolean getDriverArealsEditOpen() {

        return preferences.getBoolean("DRIVER_AREALS_EDIT_OPEN", false);
    }

    public boolean isUpDelideliveryCheck() {

        return preferences.getBoolean("UP_DELIDELIVERY_CHECK", true);
    }

    public String getDriverBalance2() {

        return preferences.getString("driverBalance2", null);
    }

    public boolean isUpDelideliveryVis() {

        return preferences.getBoolean("UP_DELIDELIVERY_VIS", true);
    }

    public String getDriverFeedCheckUp() {

        return preferences.getString("driverFeedCheckUp", "");
    }

    public boolean isUpIntercityVis() {

        return preferences.getBoolean("UP_INTERCITY_VIS", true);
    }

    public boolean isUpMinivanOrderCheck() {

        return preferences.getBoolean("UP_MINIVAN_ORDER_CHECK", true);
    }

    public int getDriverHiddenListTime() {

        return preferences.getInt("driverHiddenListTime", 0);
    }

    public boolean isShowMapInOrder() {

        return preferences.getBoolean("SHOW_MAP_IN_ORDER", true);
    }

    public boolean isUpMinivanOrderVis() {

        return preferences.getBoolean("UP_MINIVAN_ORDER_VIS", true);
    }

    public boolean isMeetIntercitySshowed() {

        return preferences.getBoolean("MEET_INTERCITY_SHOWED", false);
    }

    public boolean isUpUniversalCheck() {

        return preferences.getBoolean("UP_UNIVERSAL_CHECK", true);
    }

    public boolean isDriverIsBlocked() {

        return preferences.getBoolean("driverIsBlocked", false);
    }

    public String getMenu() {

        return preferences.getString("menu", null);
    }

    public boolean isUpUniversalVis() {

        return preferences.getBoolean("UP_UNIVERSAL_VIS", true);
    }

    public boolean isExistCar() {

        return preferences.getBoolean("existCar", false);
    }

    public int getMinibusFeedsPasengerParcelCount() {

        return preferences.getInt("MINIBUS_FEEDS_PASENGER_PARCEL_COUNT", 0);
    }

    public boolean isUpUrgOrder() {

        return preferences.getBoolean("UP_URG_ORDER", true);
    }

    public Float getAcceptedFee() {

        return preferences.getFloat("accepted_fee", 0.0F);
    }

    public boolean isDriverOffertAccept() {

        return preferences.getBoolean("driverOffertAccept", false);
    }

    public String getNewMinibusFeeds() {

        return preferences.getString("NEW_MINIBUS_FEEDS", null);
    }

    public String getUserAgent() {

        return preferences.getString("userAgent", null);
    }

    public String getAccountId() {

        return preferences.getString("accountId", null);
    }

    public String getDriverPatentExpire() {

        return preferences.getString("driverPatentExpire", null);
    }

    public boolean isMinibusRequestPasengerParcelCountChange() {

        return preferences.getBoolean("MINIBUS_REQUEST_PASENGER_PARCEL_COUNT_CHANGE", false);
    }

    public String getUserNav() {

        return preferences.getString("user_nav", "");
    }

    public Boolean getAccuratePlace() {

        return preferences.getBoolean("ACCURATE_PLACE", true);
    }

    public String getDriverProfile() {

        // The stored JSON text is also parsed by isMinibusAvailable. A change to its format
        // affects that check as well.
        return preferences.getString("driverProfile", null);
    }

    public String getNewAchievement() {

        return preferences.getString("newAchievement", null);
    }

    public String getUserSelectedLng() {

        return preferences.getString("USER_SELECTED_LNG", null);
    }

    public int getActiveCarId() {

        return preferences.getInt("ACTIVE_CAR_ID", 0);
    }

    public boolean isDriverNotificationFlag() {

        return preferences.getBoolean("driverNotificationFlag", true);
    }

    public String getNewFeeds() {

        return preferences.getString("newFeeds", null);
    }

    public String getAppVersion() {

        return preferences.getString("appVersion", null);
    }

    public String getActiveCarName() {

        return preferences.getString("ACTIVE_CAR_NAME", "");
    }

    public boolean isDriverUnpaidComission() {

        return preferences.getBoolean("driverUnpaidComission", false);
    }

    public String getFeedRouteTaxiOrders() {

        return preferences.getString("FEED_ROUTE_TAXI_ORDERS", null);
    }

    public boolean isUpSydaZoQuanetroCheck() {

        return preferences.getBoolean("UP_OFFER_ORDER_QUANETRO_CHECK", true);
    }

    public boolean isWakeLock() {

        return preferences.getBoolean("wakeLock", false);
    }

    public void setCachedValue(int value) {
        cachedValue = value;
    }

    public Boolean getAddrPathGuessVisible() {

        return preferences.getBoolean("ADDR_PATH_GUESS_VISIBLE", false);
    }

    public int getTimeNotOnBackgroundTime() {

        // The value is stored in seconds and returned in milliseconds. The default 4 gives 4000,
        // and a stored 10 gives 10000.
        return preferences.getInt("TIME_NOT_ON_BACKGROUND_TIME", 4) * 1000;
    }

    public boolean isOnBackground() {

        return preferences.getBoolean("onBackground", false);
    }

    public WantHome getWantHome() {

        // With no stored value, Gson is given an empty string and returns null. Malformed stored
        // JSON makes Gson throw, and nothing in this method catches it.
        return this.gson.fromJson(this.preferences.getString("WANT_HOME", ""), WantHome.class);
    }

    public Boolean getAlertCityBounds() {

        return preferences.getBoolean("ALERT_CITY_BOUNDS", false);
    }

    public int getTimeOnBackgroundTime() {

        // The value is stored in seconds and returned in milliseconds, like
        // getTimeNotOnBackgroundTime. The default 20 gives 20000.
        return preferences.getInt("TIME_ON_BACKGROUND_TIME", 20) * 1000;
    }

    public String getOnlineOrderEnter() {

        return preferences.getString("onlineOrderEnter", null);
    }

    public Boolean isWantHomeEnabled() {
        return preferences.getBoolean("WANT_HOME_ENABLED", false);
    }

    public boolean isAlertShown() {

        return preferences.getBoolean("alert_shown", false);
    }

    public String getFirebaseTokenId() {

        return preferences.getString("firebaseTokenId", null);
    }

    public OrderData getOrderData() {

        // The read uses a null default, and Gson returns null for null input, so this yields null
        // until setOrderData has been called.
        return this.gson.fromJson(preferences.getString("order_data", null), OrderData.class);
    }

    public String getXAtSs() {

        return preferences.getString("xAtSs", null);
    }

    public Boolean getAppIsBackground() {

        return preferences.getBoolean("APP_IS_BACKGROUND", false);
    }

    public Boolean isFirstRequestPermissionBackgroundLocation() {
        return preferences.getBoolean("FIRST_REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION", false);
    }

    public String getOrderTypeShow() {

        return preferences.getString("ORDER_TYPE_SHOW", "all");
    }

    public Boolean getAskPaymentMethod() {

        return preferences.getBoolean("ASK_PAYMENT_METHOD", false);
    }

    public Boolean isFirstRequestPermissionFineLocation() {
        return preferences.getBoolean("FIRST_REQUEST_PERMISSION_ACCESS_FINE_LOCATION", false);
    }

    public boolean isDriverIsApproved() {

        return preferences.getBoolean("driverIsApproved", false);
    }

    public Boolean isFreeToPaySwitch() {
        return preferences.getBoolean("FREE_TO_PAY_SWITCH", true);
    }

    public boolean isDriver() {
        return preferences.getBoolean("isDriver", false);
    }

    public ReffererData getLastRefererData() {
        ReffererData data = null;

        try {
            data = this.gson.fromJson(this.preferences.getString("LAST_REFERER_DATA", null), ReffererData.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        // Missing or unreadable data yields a ReffererData built from five empty strings, so
        // callers never receive null. A parse error is reported before that fallback is built.
        return data == null ? new ReffererData("", "", "", "", "") : data;
    }

    public Calendar getLastCheckForUpdate() {
        Calendar calendar = Calendar.getInstance();
        // When nothing has been set, the millis are 0 and the Calendar lands at the epoch, which
        // lies before any current time.
        calendar.setTimeInMillis(preferences.getLong("lastCheckForUpdate", 0L));
        return calendar;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="orders">
    public PreferenceStore(Context context) {

        // A null context leaves preferences and editor null, so every other method needs an
        // instance built with a non-null context. MODE_PRIVATE limits the file to this app.
        if (context != null) {
            this.context = context;
            this.preferences = context.getSharedPreferences("AndroidHivePref", Context.MODE_PRIVATE);
            this.editor = this.preferences.edit();
        }

    }

    public String dumpPreferences() {
        String dump = "";

        // Builds one "key: value" line per stored entry; for example, isSound set to true gives
        // "isSound: true" followed by a newline. A null value prints as nothing after the colon.
        // The line order follows the map returned by getAll and is not sorted.
        for (Map.Entry<String, ?> entry : this.preferences.getAll().entrySet()) {
            if (entry.getKey() != null) {
                dump += entry.getKey() + ": " + (entry.getValue() == null ? "" : entry.getValue().toString()) + "\n";
            }
        }

        return dump;
    }

    public void deactivateAllOrders() {
        // Marks every non-null entry inactive and saves through savePassengerLogik, which also
        // deduplicates. getActiveOrder then returns null until another order is activated.
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        Iterator<PassengerLogikModel> iterator = list.iterator();

        while (iterator.hasNext()) {
            PassengerLogikModel model = iterator.next();
            if (model != null) {
                model.setActive(false);
            }
        }

        this.savePassengerLogik(list);
    }

    public void activateOrder(int orderId) {
        // Every entry with this id becomes active and every other non-null entry inactive. When no
        // entry has the id, all entries end up inactive.
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        Iterator<PassengerLogikModel> iterator = list.iterator();

        // The outer loop body runs only once: it always reaches the break after the save.
        while (true) {
            while (iterator.hasNext()) {
                PassengerLogikModel model = iterator.next();
                if (model != null) {
                    if (model.getOrderId().equals(orderId)) {
                        model.setActive(true);
                    } else {
                        model.setActive(false);
                    }
                }
            }

            // The list is written directly rather than through savePassengerLogik, so no
            // deduplication happens on this save.
            this.editor.putString("passengerLogik", (new Gson()).toJson(list));
            this.editor.commit();
            break;
        }

    }

    public PassengerLogikModel getActiveOrder() {
        // Scans the whole list and keeps the last active entry, so when several entries are active
        // the one latest in stored order wins. Returns null when none is active or the list is
        // empty.
        PassengerLogikModel activeOrder = null;
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        Iterator<PassengerLogikModel> iterator = list.iterator();

        while (iterator.hasNext()) {
            PassengerLogikModel model = iterator.next();
            if (model != null && model.getActive()) {
                activeOrder = model;
            }
        }

        return activeOrder;
    }

    public List<PassengerLogikModel> getPassengerLogikList() {
        try {
            TypeToken token = new TypeToken<List<PassengerLogikModel>>() {
            };
            // Gson returns null for the null text of an absent key. That case and any parse error
            // both end in a new empty ArrayList that callers may modify. A parse error is reported
            // with the tag "passengerLogik".
            List list = (List) (new Gson()).fromJson(this.preferences.getString("passengerLogik", null), token.getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, "passengerLogik");
        }

        return new ArrayList();
    }

    public List<String> getAppBlockList() {
        try {
            TypeToken token = new TypeToken<List<String>>() {
            };
            // An absent key or a parse error gives a new empty list, so callers can iterate the
            // result without a null check.
            List list = (List) this.gson.fromJson(this.preferences.getString("APP_BLOCK_LIST", null), token.getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        return new ArrayList();
    }

    public ArrayList<LocationLog> getLastGpsLocations() {
        try {

            TypeToken token = new TypeToken<ArrayList<LocationLog>>() {
            };
            // Absent or unreadable data gives a new empty ArrayList. Otherwise the list holds the
            // LocationLog entries written by setLastGpsLocations.
            ArrayList list = (ArrayList) (new Gson()).fromJson(this.preferences.getString("LAST_GPS_LOCATIONS", null), token.getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, "passengerLogik");
        }

        return new ArrayList();
    }

    public void deduplicatePassengerLogik() {
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        // Copying into a HashSet decides duplicates by PassengerLogikModel's equals and hashCode.
        // The HashSet has no defined order, so the entry order after saving may differ from the
        // order before.
        HashSet<PassengerLogikModel> unique = new HashSet<>(list);
        list.clear();
        list.addAll(unique);
        this.savePassengerLogik(list);
    }

    public boolean removeOrderById(int orderId) {
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        if (list.size() > 0) {
            for (int index = 0; index < list.size(); ++index) {
                if (list.get(index) != null && list.get(index).getOrderId().equals(orderId)) {
                    list.remove(index);
                    // Every entry with this id is removed. Stepping the index back one place after
                    // a removal rechecks the element that slid into the freed slot. Example:
                    // removing 5 from ids [5, 5, 7] turns index 0 into [5, 7], the index goes to
                    // -1 and then back to 0, that 5 is removed to give [7], and 7 is kept.
                    --index;
                }
            }

            this.savePassengerLogik(list);
            // Returns true whenever the stored list was non-empty, even if no entry had this id.
            // It returns false only for an empty list, and in that case nothing is saved.
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<TaxLog> getLastTaxLogs() {
        try {

            TypeToken token = new TypeToken<ArrayList<TaxLog>>() {
            };
            ArrayList list = (ArrayList) (new Gson()).fromJson(this.preferences.getString("LAST_TAX_LOGS", null), token.getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, "passengerLogik");
        }

        return new ArrayList();
    }


    public Map<String, Boolean> getInfoShownRates() {
        TypeToken token = new TypeToken<Map<String, Boolean>>() {
        };
        return (Map) this.gson.fromJson(this.preferences.getString("INFO_SHOWN_RATES", "[]"), token.getType());
    }

    public void savePassengerLogik(List<PassengerLogikModel> list) {
        // Null and empty inputs become a new empty list stored as "[]". Otherwise the caller's
        // list is cleared and refilled in place with the distinct entries, so the caller's own
        // list object changes and its order may differ afterwards.
        if (list != null) {
            if (list.size() != 0) {
                HashSet<PassengerLogikModel> unique = new HashSet<>(list);
                list.clear();
                list.addAll(unique);
            } else {
                list = new ArrayList();
            }
        } else {
            list = new ArrayList();
        }

        this.editor.putString("passengerLogik", (new Gson()).toJson(list));
        this.editor.commit();
    }

    public CheckApprovementModel getCheckApprovement() {
        CheckApprovementModel model = null;

        try {
            // Returns null when nothing is stored. On a parse error, the raw stored text goes to
            // the reporter and null is returned.
            model = this.gson.fromJson(this.preferences.getString("checkApprovement", null), CheckApprovementModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, this.preferences.getString("checkApprovement", null));
        }
        return model;
    }

    public LocalOathInfoModel getOathLocalNumber() {
        LocalOathInfoModel model = null;

        try {
            model = this.gson.fromJson(this.preferences.getString("oathLocalNumber", null), LocalOathInfoModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, this.preferences.getString("oathLocalNumber", null));
        }
        return model;
    }

    public ArrayList<AutoAcceptAreals> getAutoTakeAreals() {
        ArrayList list = null;

        try {

            TypeToken token = new TypeToken<ArrayList<AutoAcceptAreals>>() {
            };
            // Absent or unreadable data leaves list null, which becomes a new empty ArrayList. A
            // parse error is reported first.
            list = (ArrayList) (new Gson()).fromJson(this.preferences.getString("AUTO_TAKE_AREALS", null), token.getType());
        } catch (Exception e) {
            ErrorReporter.reportError(e, "passengerLogik");
        }

        return list == null ? new ArrayList<>() : list;
    }


    public void addOrder(PassengerLogikModel model) {
        // A null model is ignored. Otherwise the model is appended and saved, which deduplicates,
        // and then deduplicatePassengerLogik reloads the list, deduplicates it and saves it once
        // more.
        if (model != null) {
            List<PassengerLogikModel> list = this.getPassengerLogikList();
            list.add(model);
            this.savePassengerLogik(list);
            this.deduplicatePassengerLogik();
        }

    }

    public void replaceOrder(PassengerLogikModel model) {
        // Replaces every entry whose order id equals the model's id, so this never adds a new
        // order. model must be non-null whenever the list holds a non-null entry, because
        // model.getOrderId() is called for each such comparison.
        List<PassengerLogikModel> list = this.getPassengerLogikList();

        for (int index = 0; index < list.size(); ++index) {
            if (list.get(index) != null && list.get(index).getOrderId().equals(model.getOrderId())) {
                list.set(index, model);
            }
        }

        this.savePassengerLogik(list);
    }

    public void replaceActiveOrder(PassengerLogikModel model) {
        // Every active entry is replaced by the given model, whatever its order id. If nothing is
        // active, nothing is replaced. Each replaced slot holds the same object, so the
        // deduplication in savePassengerLogik folds them into one entry.
        List<PassengerLogikModel> list = this.getPassengerLogikList();

        for (int index = 0; index < list.size(); ++index) {
            if (list.get(index) != null && list.get(index).getActive()) {
                if (list.get(index) != null) {
                    list.set(index, model);
                }
            }
        }

        this.savePassengerLogik(list);
    }

    public PassengerLogikModel findOrderById(int orderId) {
        // Returns the last entry with this id, or null. Objects.equals compares against the int
        // boxed to Integer, so an entry whose order id is null is simply not a match.
        PassengerLogikModel found = null;
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        Iterator<PassengerLogikModel> iterator = list.iterator();

        while (iterator.hasNext()) {
            PassengerLogikModel model = iterator.next();
            if (model != null && Objects.equals(model.getOrderId(), orderId)) {
                found = model;
            }
        }

        return found;
    }

    public void updateOrderId(int oldOrderId, int newOrderId) {
        // Every entry with the old id gets the new id, status id 6 and order log id 0, and then
        // the list is saved. Nothing changes when no entry has the old id.
        List<PassengerLogikModel> list = this.getPassengerLogikList();

        for (int index = 0; index < list.size(); ++index) {
            if (list.get(index) != null && list.get(index).getOrderId().equals(oldOrderId)) {
                list.get(index).setOrderId(newOrderId);
                list.get(index).setStatusId(6);
                list.get(index).setOrderLogId(0);
            }
        }

        this.savePassengerLogik(list);
    }

    public void resetLastCardPySum(int orderId) {
        List<PassengerLogikModel> list = this.getPassengerLogikList();
        Iterator<PassengerLogikModel> iterator = list.iterator();

        while (iterator.hasNext()) {
            PassengerLogikModel model = iterator.next();
            // Sets the last card sum to 0 on each entry with this id. The list is then written
            // directly, skipping the deduplication in savePassengerLogik.
            if (model.getOrderId().equals(orderId)) {
                model.setLastCardPySum(0.0F);
            }
        }

        this.editor.putString("passengerLogik", (new Gson()).toJson(list));
        this.editor.commit();
    }

    public List<Integer> getQuanetroSydaZoList() {
        List list = null;

        try {

            TypeToken token = new TypeToken<List<Integer>>() {
            };
            // Absent or unreadable data gives a new empty list. addQuanetroSydaZo relies on this
            // to append its first id.
            list = (List) (new Gson()).fromJson(this.preferences.getString("QUANETRO_OFFER_ORDER_LIST", null), token.getType());
        } catch (Exception e) {
            ErrorReporter.reportError(e, "Exception in getQuanetroSydaZoList");
        }

        return list == null ? new ArrayList<>() : list;
    }

    public List<DriverStatus> getOrdersToShow() {
        this.preferences.getString("ORDERS_TO_SHOW", "");
        TypeToken<List<DriverStatus>> token = new TypeToken<List<DriverStatus>>() {
        };
        // The read uses a "" default, which Gson turns into null. This method therefore returns
        // null, not an empty list, when nothing has been stored.
        return (List) this.gson.fromJson(this.preferences.getString("ORDERS_TO_SHOW", ""), token.getType());
    }

    public String getAtForm() {
        String atForm = this.preferences.getString("atForm", null);
        // Prefers a non-empty atForm and returns it trimmed, so " abc " gives "abc" and a value of
        // only spaces gives "". An absent or empty atForm falls back to atKey, which may itself be
        // null.
        return atForm != null && !atForm.isEmpty() ? atForm.trim() : this.preferences.getString("atKey", null);
    }

    public List<Integer> getDriverHiddenList() {
        List list = null;

        try {

            TypeToken token = new TypeToken<List<Integer>>() {
            };
            list = (List) (new Gson()).fromJson(this.preferences.getString("driverHiddenList", null), token.getType());
        } catch (Exception e) {
            // Any parse error is dropped without being reported. The caller gets an empty list,
            // just as when nothing is stored.
            ;
        }

        return list == null ? new ArrayList<>() : list;
    }

    // </editor-fold>

    public List<RateMinuteWorkStairs> getRateWorkStairs() {
        TypeToken token = new TypeToken<List<RateMinuteWorkStairs>>() {
        };
        // This getter and the list getters below it up to getCheckUpList read with a "" default
        // and have no catch. An absent key returns null, and malformed JSON makes Gson throw to
        // the caller.
        return (List<RateMinuteWorkStairs>) (new Gson()).fromJson(this.preferences.getString("RATE_WORK_STAIRS", ""), token.getType());
    }

    public List<RateMinuteWaitModel> getWaitRates() {
        TypeToken token = new TypeToken<List<RateMinuteWaitModel>>() {
        };
        return (List<RateMinuteWaitModel>) (new Gson()).fromJson(this.preferences.getString("wait_rates", ""), token.getType());
    }

    public List<RateDistanceStairs> getDistanceRates() {
        TypeToken token = new TypeToken<List<RateDistanceStairs>>() {
        };
        return (List<RateDistanceStairs>) (new Gson()).fromJson(this.preferences.getString("distance_rates", ""), token.getType());
    }

    public ArrayList<PolygonDataResult> getPolygonDebugData() {
        TypeToken token = new TypeToken<ArrayList<PolygonDataResult>>() {
        };
        return (ArrayList<PolygonDataResult>) (new Gson()).fromJson(this.preferences.getString("POLYGON_DEBUG_DATA", ""), token.getType());
    }

    public List<PolygonRates> getPolygonRates() {
        TypeToken token = new TypeToken<List<PolygonRates>>() {
        };
        return (List<PolygonRates>) (new Gson()).fromJson(this.preferences.getString("POLYGON_RATES", ""), token.getType());
    }

    public List<SuggestedDate> getSuggestedOrderList() {
        TypeToken token = new TypeToken<List<SuggestedDate>>() {
        };
        return (List<SuggestedDate>) (new Gson()).fromJson(this.preferences.getString("SUGGESTED_ORDER_LIST", ""), token.getType());
    }


    public List<DriverLabels> getCheckUpList() {
        TypeToken token = new TypeToken<List<DriverLabels>>() {
        };
        return (List<DriverLabels>) (new Gson()).fromJson(this.preferences.getString("CHECK_UP_LIST", ""), token.getType());
    }

    public List<DriverMarkupFeedModel> getDriverMarkupFeedList() {
        List list = null;

        try {

            TypeToken token = new TypeToken<List<DriverMarkupFeedModel>>() {
            };
            // Absent or unreadable data gives a new empty list. A parse error is reported with the
            // tag "driverMarkupFeedList".
            list = (List) (new Gson()).fromJson(this.preferences.getString("driverMarkupFeedList", null), token.getType());
        } catch (Exception e) {
            ErrorReporter.reportError(e, "driverMarkupFeedList");
        }

        return list == null ? new ArrayList<>() : list;
    }

    public List<NotifyOrders> getLastNotifyOrders() {
        List list = null;

        try {

            TypeToken token = new TypeToken<List<NotifyOrders>>() {
            };
            // Absent or unreadable data gives a new empty list, which matches the "[]" that
            // setLastNotifyOrders writes for null or empty input.
            list = (List) (new Gson()).fromJson(this.preferences.getString("lastNotifyOrders", null), token.getType());
        } catch (Exception e) {
            ErrorReporter.reportError(e, "passengerLogik");
        }

        return list == null ? new ArrayList<>() : list;
    }

    public Double getDriverLastMarkup() {
        Double markup = 1.0;
        if (this.preferences.getString("driverLastMarkup", null) != null) {
            // An absent key gives 1.0. Otherwise the stored text is parsed, so a value written by
            // setDriverLastMarkup(0.8) returns 0.8.
            markup = Double.parseDouble(this.preferences.getString("driverLastMarkup", null));
        }

        return markup;
    }

    public Double getLatitude() {
        // Returns null when nothing is stored. Otherwise it parses the text written by
        // setLatitude, so "43.25" gives 43.25.
        return this.preferences.getString("latitude_", null) != null ? Double.parseDouble(this.preferences.getString("latitude_", null)) : null;
    }

    public Double getLongitude() {
        return this.preferences.getString("longitude_", null) != null ? Double.parseDouble(this.preferences.getString("longitude_", null)) : null;
    }

    public void logout() {
        // Background services are stopped before the stored data is wiped.
        ServiceLauncher.stopAllServices();

        // The language has to be read before clear(), which removes USER_SELECTED_LNG and
        // SYSTEM_LNG along with every other key.
        String language = this.getLanguageOrDefault();
        // clear() removes every key in the file, including orders, tokens and session values. Only
        // the values set just below come back; the static cachedValue is not touched.
        this.editor.clear();
        this.editor.commit();

        // Restores the device info, the version string given here and the saved language.
        // SYSTEM_LNG stays cleared, so getSystemLng now returns "ru" when asked.
        this.setUserAgent(DeviceUtils.getDeviceInfo());
        this.setAppVersion("3.9.12c");
        this.setUserSelectedLng(language);
        // The chat badge is reset using the application-wide context, not the context this store
        // was built with.
        ChatBadge.reset(ValtavanApplication.getContext());
    }

    public String getLanguageOrDefault() {
        // The user's choice wins. Otherwise the stored system language is used, or "ru" when
        // neither has been stored.
        return this.getUserSelectedLng() == null ? this.getSystemLng() : this.getUserSelectedLng();
    }

    public void incrementCallIntentCount() {
        // Reads the current count, which is 0 when unset, and stores it plus one, so 2 becomes 3.
        // The read and the write are two separate steps on the shared file.
        this.editor.putInt("COUNT_CALL_INTENT_IGNORE_BATTERY", this.getCountCallIntentIgnoreBattery() + 1);
        this.editor.commit();
    }
}
