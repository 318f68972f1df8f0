/*
 * Runs in the background and polls a passenger auction feed roughly every 5000 ms on a Timer
 * thread, then merges each response into the orders kept in PreferenceStore. pollFeed skips
 * drivers and order lists that are finished. buildAuctionModel takes the order flagged active for
 * the request's order fields and adds the inactive orders with their offer auction ids. The
 * response handler works on one order object, clearedOrder, and dispatches each feed entry by
 * status id. It saves that order, shows notifications and sends local "CALL_TAXI_FRAGMENT"
 * broadcasts. It also compares the first entry's notif_orders with the list kept from an earlier
 * poll, so that each new status is announced once. onCreate must set storage before onStartCommand
 * starts the timer, and onDestroy stops it.
 */
package kz.valtavan.aparupassenger.services;

import api.ApiClientProvider;
import api.ApiService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.common.ErrorReporter;
import app.common.FailureReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ServerUrls;

import app.ui.MapMarker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.AuctionModel;
import kz.valtavan.aparupassenger.model.NewDriverProfileModel;
import kz.valtavan.aparupassenger.model.NotifyOrders;
import kz.valtavan.aparupassenger.model.OrderStatus;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.PassengerUpdateFeedModel;
import kz.valtavan.aparupassenger.model.Popup;
import kz.valtavan.aparupassenger.model.RecordModel;
import kz.valtavan.aparupassenger.model.RecordNameModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.RouteTripStatus;
import kz.valtavan.aparupassenger.model.QuanetroModeChange;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.AlertPlayer;
import kz.valtavan.aparupassenger.utils.NotificationHelper;

import org.osmdroid.util.GeoPoint;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.Callback;
import com.google.gson.reflect.TypeToken;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Some state lasts across polls: currentAuction holds the last request built, and lastNotifyOrders
 * holds the last non-empty notification list. A later response is compared against that list.
 */
public class PassengerFeedService extends Service {
    /**
     * requestFeed rebuilds this on every poll. acknowledgeDelivery reuses whichever instance the
     * latest request created.
     */
    ApiService feedApi;
    Retrofit retrofit;

    /**
     * A service has one timer. onStartCommand cancels any existing timer before it schedules a new
     * one, so repeated start commands do not stack polling threads.
     */
    private Timer feedTimer;
    /**
     * This is the period passed to Timer.schedule. With the zero delay in onStartCommand, the
     * first poll runs at once and later ones follow about every 5000 ms.
     */
    private final int pollIntervalMs = 5000;
    /**
     * onCreate sets this. pollFeed and the response handler both dereference it, so polling must
     * not start before onCreate.
     */
    private PreferenceStore storage = null;
    private String sessionId = null;
    private String atForm = null;
    private String userAgent = null;
    private ServerUrls apiConfig = new ServerUrls();
    /**
     * One Gson instance parses the response array and also each JSON string nested in an entry's
     * value.
     */
    private Gson gson = new Gson();
    /**
     * pollFeed overwrites this on every tick that sends a request.
     */
    private AuctionModel currentAuction;
    /**
     * This stays null until a response carries a non-empty notification list. After that it lets
     * an order whose id, status id and status text are all unchanged be skipped without a second
     * notification.
     */
    private List<NotifyOrders> lastNotifyOrders;

    /**
     * Order type 3 gets the courier wording and every other type gets the driver wording, under
     * the same "order performed" title. Both status 7 paths call this: the one for the order being
     * updated and the one for notification orders.
     */
    private void notifyRateReminder(int orderTypeId) {
        String message = orderTypeId == 3 ?
                ValtavanApplication.getContext().getString(R.string.customer_rate_courier) :
                ValtavanApplication.getContext().getString(R.string.respected_client_rate_driver);

        notifier.showClosestOrderNotification(
                ValtavanApplication.getContext().getString(R.string.order_performed),
                message
        );
    }

    /**
     * The timer thread runs this on each tick. The tick only builds a request and enqueues it, so
     * the network wait happens outside the timer thread.
     */
    private class FeedPollTask extends TimerTask {
        @Override
        public void run() {
            pollFeed();
        }
    }

    /**
     * No request is sent when the stored user is a driver, when no orders are stored, or when
     * allOrdersFinished says the list is finished. Otherwise the request is rebuilt from the
     * stored list on each tick, so changes saved by the previous response are included.
     */
    public void pollFeed() {
        if (storage.isDriver()) { return; }
        List<PassengerLogikModel> allOrders = storage.getPassengerLogikList();
        // Example: statuses 7 and 8 stop polling, while 7 and 3 keep it going. An order whose
        // status is null does not keep polling alive by itself.
        if (allOrders.size() > 0 && !allOrdersFinished(allOrders)) {
            currentAuction = buildAuctionModel(allOrders);
            requestFeed(currentAuction);
        }
    }

    /**
     * A fresh Retrofit client and API proxy are built for each call, and the feed request is
     * enqueued asynchronously. The callback captures auctionModel so it can tell which order the
     * response was requested for.
     */
    public void requestFeed(AuctionModel auctionModel) {
        retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());
        feedApi = retrofit.create(ApiService.class);
        feedApi.getAuctionFeed(auctionModel).enqueue(new ResultCallback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // The stored role can change between sending and the response arriving, so it is
                // checked again before any order is touched.
                if (storage.isDriver()) { return; }
                // If parsing fails, the list stays null and the error is reported with the raw
                // body and the stored orders. The null list then skips every step below, so
                // nothing is saved for that poll.
                List<PassengerUpdateFeedModel> passengerUpdateFeedModels = null;
                try {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds PassengerUpdateFeedModel objects instead of generic maps.
                    passengerUpdateFeedModels = gson.fromJson(response.body(), new TypeToken<List<PassengerUpdateFeedModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, response.body(), storage.getPassengerLogikList());
                }
                boolean reloadDriverList = false;
                // When there is no stored active order, a new empty order stands in, so later
                // branches still have an object to write into.
                PassengerLogikModel selectedOrder = storage.getActiveOrder();
                if (selectedOrder == null) {
                    selectedOrder = new PassengerLogikModel();
                }
                PassengerLogikModel clearedOrder = selectedOrder;
                // A request order id of 0 means no active order was sent, and the stored active
                // order is kept. Otherwise, if the active order changed while the request was in
                // flight, the handler switches to the stored order with the requested id. For
                // example, a request for order 42 answered after order 57 became active updates
                // order 42. That lookup can return null.
                if (auctionModel.getOrderId() != 0 && !Objects.equals(selectedOrder.getOrderId(), auctionModel.getOrderId())) {
                    clearedOrder = storage.findOrderById(auctionModel.getOrderId());
                }
                // An entry with order log id 0 and status -1 carries auction offers. Every other
                // entry is dispatched on its status id and then stamped.
                if (passengerUpdateFeedModels != null && passengerUpdateFeedModels.size() > 0) {
                    for (PassengerUpdateFeedModel passengerFeed : passengerUpdateFeedModels) {
                        // In an auction entry, a record with id 1 holds a new driver offer as a
                        // JSON object. A record with any other id holds the auction id of a
                        // rejected offer as a decimal string.
                        if (passengerFeed.getOrderLogID() == 0 && passengerFeed.getStatusID() == -1) {
                            Log.d("LogPassengerService", "(passengerFeed.getOrderLogID() == 0 && passengerFeed.getStatusID() == -1)");
                            Log.d("TEST", "passengerFeed.getAuc(): " + passengerFeed.getAuc());
                            for (RecordModel record : passengerFeed.getAuc()) {

                                if (record.getRecordID() == 1) {
                                    //Priselsya novi voditel'
                                    RecordNameModel newDriver = gson.fromJson(record.getRecordName(), RecordNameModel.class);
                                    // The driver list is created on first use so the duplicate
                                    // scan below can iterate it.
                                    if (clearedOrder != null && clearedOrder.getDrivers() == null) {
                                        clearedOrder.setDrivers(new ArrayList<>());
                                    }
                                    // The receipt time comes from this device's clock, not from
                                    // the server.
                                    newDriver.setCurTime(System.currentTimeMillis());
                                    if (clearedOrder != null) {
                                        boolean founded = false;
                                        // Offers are matched by auction id. An offer already in
                                        // the list is dropped without a notification. A new one
                                        // goes to index 0, so the newest offer is first, and it
                                        // raises a new-offer notification.
                                        for (RecordNameModel driverInList : clearedOrder.getDrivers()) {
                                            if (driverInList.getAuctionid().equals(newDriver.getAuctionid())) {

                                                founded = true;
                                                break;
                                            }
                                        }
                                        if (!founded) {
                                            clearedOrder.getDrivers().add(0, newDriver);
                                            notifier.showAuctionNotification(ValtavanApplication.getContext().getString(R.string.valtavan_service_content), ValtavanApplication.getContext().getString(R.string.new_offer));
                                        }
                                    }

                                } else {
                                    //Otklonennii voditel'
                                    Integer id = Integer.parseInt(record.getRecordName());
                                    // The record name parsed above is the auction id to drop. Only
                                    // the first listed offer with that id is removed, with a
                                    // notification, and an id that is not listed changes nothing.
                                    RecordNameModel foundedDriver = null;
                                    if (clearedOrder != null && clearedOrder.getDrivers() != null && clearedOrder.getDrivers().size() > 0) {
                                        for (RecordNameModel driverInList : clearedOrder.getDrivers()) {
                                            if (driverInList != null && driverInList.getAuctionid().equals(id)) {
                                                foundedDriver = driverInList;
                                                // break comes straight after the remove, so the loop
                                                // never advances the iterator over a list that has
                                                // just changed.
                                                clearedOrder.getDrivers().remove(foundedDriver);
                                                notifier.showAuctionNotification(ValtavanApplication.getContext().getString(R.string.valtavan_service_content), ValtavanApplication.getContext().getString(R.string.discarding_feed));
                                                break;
                                            }
                                        }
                                    }

                                }
                            }

                            // Saved once, after all records in this entry are applied. The final
                            // save after the loop writes it again with any later changes.
                            if (clearedOrder != null) {
                                storage.replaceActiveOrder(clearedOrder);
                            }

                            // The broadcast goes out after each auction entry so the order screen
                            // redraws its driver list.
                            Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                            responseMsgIntent.putExtra("type", "driversListView");
                            LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);
                            reloadDriverList = true;

                        } else {
                            // Status 1 carries the order details as a JSON string in value:
                            // lifetime, comment, markup label, urgency fields and a list of
                            // points. The length of that list decides which locations change.
                            if (passengerFeed.getStatusID() == 1) {
                                Log.d("LogPassengerService", "passengerFeed.getStatusID() == 1");
                                if (clearedOrder != null) {
                                    // The log id is copied only when present, so a missing one
                                    // does not erase the stored id.
                                    if (passengerFeed.getOrderLogID() != null) {
                                        clearedOrder.setOrderLogId(passengerFeed.getOrderLogID());
                                    }
                                    RecordModel orderInfo = null;
                                    try {
                                        orderInfo = gson.fromJson(passengerFeed.getValue(), RecordModel.class);
                                    } catch (Exception e) {
                                        ErrorReporter.reportError(e);
                                    }
                                    // If value fails to parse, this branch saves nothing and sends
                                    // no broadcast. The status stamp after the dispatch still
                                    // applies.
                                    if (orderInfo != null) {
                                        // Lifetime is counted from the moment the response arrives
                                        // here. The start time is now and the length comes from
                                        // the server.
                                        clearedOrder.setLife_start_time(System.currentTimeMillis());
                                        clearedOrder.setLength_life(orderInfo.getLength_life());
                                        clearedOrder.setOrderCreatedText(orderInfo.getComment());
                                        if (orderInfo.getCoordinates() != null) {
                                            // One point updates only the pickup. Two points update
                                            // the pickup and the destination. Three or more set
                                            // intermediate stops and the destination but leave the
                                            // pickup as it was. In the first two cases, zero or
                                            // missing coordinates and empty address strings are
                                            // skipped so that stored values survive.
                                            if (orderInfo.getCoordinates().size() == 1) {
                                                if (orderInfo.getCoordinates().get(0) != null) {
                                                    if (orderInfo.getCoordinates().get(0).lat != null && orderInfo.getCoordinates().get(0).lng != null &&
                                                            orderInfo.getCoordinates().get(0).lat != 0 && orderInfo.getCoordinates().get(0).lng != 0) {
                                                        clearedOrder.setLocation(new GeoPoint(orderInfo.getCoordinates().get(0).lat, orderInfo.getCoordinates().get(0).lng));
                                                    }
                                                    if (orderInfo.getCoordinates().get(0).str != null && !orderInfo.getCoordinates().get(0).str.equals("")) {
                                                        clearedOrder.setFrom(orderInfo.getCoordinates().get(0).str);
                                                    }

                                                }
                                            } else if (orderInfo.getCoordinates().size() == 2) {
                                                if (orderInfo.getCoordinates().get(1) != null) {
                                                    if (orderInfo.getCoordinates().get(0) != null) {
                                                        if (orderInfo.getCoordinates().get(0).lat != null && orderInfo.getCoordinates().get(0).lng != null &&
                                                                orderInfo.getCoordinates().get(0).lat != 0 && orderInfo.getCoordinates().get(0).lng != 0) {
                                                            clearedOrder.setLocation(new GeoPoint(orderInfo.getCoordinates().get(0).lat, orderInfo.getCoordinates().get(0).lng));
                                                        }
                                                        if (orderInfo.getCoordinates().get(0).str != null && !orderInfo.getCoordinates().get(0).str.equals("")) {
                                                            clearedOrder.setFrom(orderInfo.getCoordinates().get(0).str);
                                                        }
                                                    }
                                                    if (orderInfo.getCoordinates().get(1).lat != null && orderInfo.getCoordinates().get(1).lng != null &&
                                                            orderInfo.getCoordinates().get(1).lat != 0 && orderInfo.getCoordinates().get(1).lng != 0) {
                                                        clearedOrder.setTolocaton(new GeoPoint(orderInfo.getCoordinates().get(1).lat, orderInfo.getCoordinates().get(1).lng));
                                                    }
                                                    if (orderInfo.getCoordinates().get(1).str != null && !orderInfo.getCoordinates().get(1).str.equals("")) {
                                                        clearedOrder.setTo(orderInfo.getCoordinates().get(1).str);
                                                    }
                                                }

                                            } else if (orderInfo.getCoordinates().size() >= 3) {
                                                List<MapMarker> intermediate = new ArrayList<>();
                                                MapMarker tmp;
                                                // Indexes 1 up to 3 are taken, but never the last
                                                // point. Example: 6 points give stops 1, 2 and 3,
                                                // with point 5 as the destination. 4 points give
                                                // stops 1 and 2, with point 3 as the destination.
                                                for (int i = 1; i < orderInfo.getCoordinates().size() - 1 && i <= 3; i++) {

                                                    tmp = new MapMarker(null, orderInfo.getCoordinates().get(i).str, new GeoPoint(orderInfo.getCoordinates().get(i).lat, orderInfo.getCoordinates().get(i).lng));
                                                    intermediate.add(tmp);
                                                }
                                                // The stop list is replaced as a whole on each
                                                // status 1 entry with three or more points.
                                                clearedOrder.setIntermediatepos(intermediate);
                                                if (orderInfo.getCoordinates().get(orderInfo.getCoordinates().size() - 1) != null) {
                                                    clearedOrder.setTolocaton(new GeoPoint(orderInfo.getCoordinates().get(orderInfo.getCoordinates().size() - 1).lat, orderInfo.getCoordinates().get(orderInfo.getCoordinates().size() - 1).lng));
                                                    clearedOrder.setTo(orderInfo.getCoordinates().get(orderInfo.getCoordinates().size() - 1).str);
                                                }


                                            }


                                        }
                                        // When the server sends no markup label, the localized
                                        // no-markup text is stored instead.
                                        if (orderInfo.getMrk_label() == null) {
                                            clearedOrder.setMrk_label(ValtavanApplication.getContext().getString(R.string.no_markup));
                                        } else {
                                            clearedOrder.setMrk_label(orderInfo.getMrk_label());
                                        }
                                        clearedOrder.setUrg_quest(orderInfo.getUrg_quest());
                                        clearedOrder.setUrg_visible(orderInfo.getUrg_visible());
                                        // Details are saved and broadcast here as soon as they are
                                        // merged, ahead of the final save.
                                        storage.replaceActiveOrder(clearedOrder);

                                        Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                                        responseMsgIntent.putExtra("type", "driversListView");
                                        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);
                                    }
                                }

                            } else if (passengerFeed.getStatusID() == -2) {
                                if (passengerFeed.getValue() != null && !passengerFeed.getValue().equals("")) {
                                    try {
                                        List<RouteTripStatus> spArray = gson.fromJson(passengerFeed.getValue(), new TypeToken<List<RouteTripStatus>>() {
                                        }.getType());
                                        if (spArray != null && spArray.size() > 0) {
                                            clearedOrder.setRouteTripStatusList(spArray);
                                            clearedOrder.setStatusId(3);
                                            storage.replaceActiveOrder(clearedOrder);

                                            Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                                            responseMsgIntent.putExtra("type", "driversListView");
                                            LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);
                                        }
                                    } catch (Exception e) {
                                        ErrorReporter.reportError(e);
                                    }
                                }
                            } else if (passengerFeed.getStatusID() == 3) {
                                //driverProfileInfo

                                NewDriverProfileModel driverProfile = gson.fromJson(passengerFeed.getValue(), NewDriverProfileModel.class);
                                // Status 3 carries the driver profile. The order takes the driver,
                                // log id, controls and the driver's markup label. The acceptance
                                // notification fires only when the stored status id is not the
                                // same as this entry's, so repeated polls at status 3 stay quiet.
                                if (driverProfile != null && clearedOrder != null) {
                                    clearedOrder.setDriver(driverProfile);
                                    clearedOrder.setOrderLogId(passengerFeed.getOrderLogID());
                                    clearedOrder.setControls(passengerFeed.getControls());
                                    clearedOrder.setMrk_label(driverProfile.getMrk_label());
                                    if (clearedOrder.getStatusId() != passengerFeed.getStatusID()) {
                                        notifier.showClosestOrderNotification(ValtavanApplication.getContext().getString(R.string.order_accepted), ValtavanApplication.getContext().getString(R.string.respected_client_order_accepted));
                                    }

                                    Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                                    Popup popup = driverProfile.getPopup();
                                    // The popup text and its lifetime travel on the same
                                    // broadcast, but only when the profile includes a popup.
                                    if (popup != null) {
                                        responseMsgIntent.putExtra("pin_popup_text", popup.getPin_popup_text());
                                        responseMsgIntent.putExtra("time_to_live", popup.getTime_to_live());
                                    }
                                    responseMsgIntent.putExtra("type", "driversListView");
                                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);
                                }
                            } else if (passengerFeed.getStatusID() == 5) {
                                // nothing to do for this status

                            } else if (passengerFeed.getStatusID() == 6) {
                                // Status 6 moves the order to a new id, parsed from the record
                                // name inside value. The log id and the last card sum are zeroed
                                // together with that change. The next poll's request then reads
                                // the new id from storage.
                                if (clearedOrder != null) {
                                    clearedOrder.setOrderId(Integer.parseInt(gson.fromJson(passengerFeed.getValue(), RecordModel.class).getRecordName()));
                                    clearedOrder.setOrderLogId(0);
                                    clearedOrder.setLastCardPySum(0f);
                                    if (clearedOrder.getStatusId() != passengerFeed.getStatusID()) {
                                        notifier.showClosestOrderNotification(ValtavanApplication.getContext().getString(R.string.respected_client), ValtavanApplication.getContext().getString(R.string.respected_client_order_transferred));
                                    }
                                    storage.replaceActiveOrder(clearedOrder);

                                    Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                                    responseMsgIntent.putExtra("type", "driversListView");
                                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);
                                }

                            } else if (passengerFeed.getStatusID() == 7) {
                                // Status 7 carries the final amounts. A parse failure is reported
                                // and leaves order_tmp null, which skips the order update.
                                RecordModel order_tmp = null;
                                try {
                                    order_tmp = gson.fromJson(passengerFeed.getValue(), RecordModel.class);
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e);
                                }
                                if (clearedOrder != null && order_tmp != null) {
                                    // Taximeter rates and controls are replaced only when present,
                                    // while the amount to pay is copied without a check.
                                    if (order_tmp.getRatesOrder2() != null) {
                                        clearedOrder.setTaksometr(order_tmp.getRatesOrder2());
                                    }
                                    if (passengerFeed.getControls() != null) {
                                        clearedOrder.setControls(passengerFeed.getControls());
                                    }
                                    clearedOrder.setAmountPayOrder(order_tmp.getAmountPayOrder());
                                    storage.replaceActiveOrder(clearedOrder);

                                    // The reminder fires on the poll where the status first
                                    // becomes 7. The stamp below then stores 7, so later polls
                                    // compare equal and stay quiet.
                                    if (clearedOrder.getStatusId() != null && passengerFeed.getStatusID() != null
                                            && clearedOrder.getStatusId() != passengerFeed.getStatusID()
                                            && clearedOrder.getOrderTypeId() != null) {
                                        notifyRateReminder(clearedOrder.getOrderTypeId());
                                    }
                                }
                                // The intent is built even when the value failed to parse. Only
                                // the quanetro extra depends on it.
                                Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                                responseMsgIntent.putExtra("type", "driversListView");
                                if (order_tmp != null) {
                                    responseMsgIntent.putExtra("QuanetroDecodingExtra", order_tmp.getQuanetroDecoding());
                                }
                                LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);


                                //status zakaza
                            } else if (passengerFeed.getStatusID() == 8) {
                                // Status 8 needs an order with a known status. Otherwise continue
                                // moves to the next entry, which also skips the status stamp
                                // below.
                                if (clearedOrder == null) {
                                    continue;
                                }
                                if (clearedOrder.getStatusId() == null) {
                                    continue;
                                }

                                try {
                                    // The record name becomes the status text shown on screen and
                                    // in the notification. The notification fires only when the
                                    // status changes into 8. If value fails to parse or is empty,
                                    // the error is reported and the text and key are left as they
                                    // were.
                                    RecordModel order_tmp = gson.fromJson(passengerFeed.getValue(), RecordModel.class);
                                    clearedOrder.setStatusText(order_tmp.getRecordName());
                                    clearedOrder.setStatusKey(order_tmp.getRecordKey());
                                    if (clearedOrder.getStatusId() != passengerFeed.getStatusID()) {
                                        notifier.showClosestOrderNotification(ValtavanApplication.getContext().getString(R.string.respected_client), clearedOrder.getStatusText());
                                    }

                                    Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                                    responseMsgIntent.putExtra("type", "driversListView");

                                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e);
                                }

                            } else if (passengerFeed.getStatusID() == -3) {
                                // Status -3 is a mode-change request. It is forwarded to the
                                // screen and acknowledged only when its order id matches the order
                                // being updated, so requests aimed at other orders are ignored.
                                QuanetroModeChange quanetroModeChange = null;
                                try {
                                    quanetroModeChange = gson.fromJson(passengerFeed.getValue(), QuanetroModeChange.class);
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e, "PassengerFeedService:quanetroModeChange");
                                }
                                if (quanetroModeChange != null
                                        && quanetroModeChange.getId() != null && quanetroModeChange.getTaxiorderid() != null
                                        && clearedOrder != null && clearedOrder.getOrderId() != null
                                        && clearedOrder.getOrderId().equals(quanetroModeChange.getTaxiorderid())) {

                                    Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                                    responseMsgIntent.putExtra("type", "quanetroModeChange");
                                    responseMsgIntent.putExtra("id_request", quanetroModeChange.getId());
                                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);


                                    // Acknowledged with the "deliver_pass" action after the
                                    // broadcast. Both the response and any failure of this call
                                    // are ignored.
                                    acknowledgeDelivery(quanetroModeChange.getId(), "deliver_pass");

                                }

                            }

                            // Each status except 0, -2 and -3 is stamped onto the order after its
                            // branch has run, so a branch's own comparison still sees the previous
                            // stored status. Status 5 has no effect beyond this stamp.
                            if (passengerFeed.getStatusID() != 0
                                    && passengerFeed.getStatusID() != -2
                                    && passengerFeed.getStatusID() != -3) {
                                if (clearedOrder != null) {
                                    clearedOrder.setStatusId(passengerFeed.getStatusID());
                                }
                            }
                        }


                    }

                    // Notification orders are read only from the first entry and describe the
                    // passenger's other orders. An entry whose id equals the request's order id is
                    // skipped, because the branches above already handled that order.
                    if (passengerUpdateFeedModels.get(0).getNotif_orders() != null && passengerUpdateFeedModels.get(0).getNotif_orders().size() > 0) {
                        // Only a status 5 entry without a usable order id or transfer id clears
                        // this. Clearing it suppresses the notifyOrders broadcast for the whole
                        // list.
                        Boolean needUpdate = true;
                        for (NotifyOrders foundOrder : passengerUpdateFeedModels.get(0).getNotif_orders()) {
                            // set when the same order with the same status id comes with another status text
                            Boolean updated = false;
                            if (foundOrder.getId() != auctionModel.getOrderId()) {
                                NotifyOrders foundOrder_old = null;
                                if (lastNotifyOrders != null && lastNotifyOrders.size() > 0) {
                                    for (NotifyOrders foundOrder_old_tmp : lastNotifyOrders) {
                                        if (foundOrder_old_tmp == null) {
                                            continue;
                                        }
                                        // An earlier entry matches when both id and status id are
                                        // equal. Matching text as well marks the entry as already
                                        // seen. Different text only sets updated, and the scan
                                        // goes on, so a later identical entry can still mark it
                                        // seen.
                                        if (foundOrder.getId() == foundOrder_old_tmp.getId() &&
                                                foundOrder.getStatusid() == foundOrder_old_tmp.getStatusid()) {
                                            if (!Objects.equals(foundOrder.getStatus(), foundOrder_old_tmp.getStatus())) {
                                                updated = true;
                                                continue;
                                            }

                                            foundOrder_old = foundOrder_old_tmp;

                                        }
                                    }
                                }

                                // Only entries not seen last time take effect. Example: order 12
                                // was at status 8 with text "A" and now arrives with "B". There is
                                // no exact match, so "B" is notified. If "B" arrives again on the
                                // next poll, it stays quiet.
                                if (foundOrder_old == null) {
                                    // A status id not listed here leaves the entry with no effect.
                                    switch (foundOrder.getStatusid()) {
                                        // A new offer on another order marks that order as changed
                                        // and raises the new-offer notification.
                                        case -1:
                                            storage.setOrderMarkChange(foundOrder.getId(), true);
                                            notifyNewOffer();
                                            break;
                                        case 8:
                                            if (foundOrder.getStatus() == null || foundOrder.getStatus().equals("")) {
                                                break;
                                            }
                                            storage.setOrderMarkChange(foundOrder.getId(), true);
                                            notifier.showClosestOrderNotification(ValtavanApplication.getContext().getString(R.string.respected_client), foundOrder.getStatus());
                                            break;
                                        case 5:
                                            // An order id or transfer id of 0 means there is
                                            // nothing to transfer. The entry is skipped and the
                                            // list broadcast is suppressed.
                                            if (foundOrder.getId() == 0 || foundOrder.getTransferOrderID() == 0) {
                                                needUpdate = false;
                                                break;
                                            }
                                            notifier.showClosestOrderNotification(ValtavanApplication.getContext().getString(R.string.respected_client), ValtavanApplication.getContext().getString(R.string.respected_client_order_transferred));

                                            // The stored order is renamed first, because the two
                                            // calls after it look the order up by the transfer id.
                                            storage.updateOrderId(foundOrder.getId(), foundOrder.getTransferOrderID());
                                            storage.setOrderMarkChange(foundOrder.getTransferOrderID(), true);
                                            storage.resetLastCardPySum(foundOrder.getTransferOrderID());
                                            break;

                                        case 7:
                                            // The stored order is looked up for its type so the
                                            // reminder text can be chosen. With no order or no
                                            // type there is no reminder, but the order is still
                                            // marked.
                                            PassengerLogikModel ratedOrder = storage.findOrderById(foundOrder.getId());
                                            if (ratedOrder != null && ratedOrder.getOrderTypeId() != null) {
                                                notifyRateReminder(ratedOrder.getOrderTypeId());
                                            }
                                            storage.setOrderMarkChange(foundOrder.getId(), true);
                                            break;
                                        case 3:
                                            storage.setOrderMarkChange(foundOrder.getId(), true);
                                            // The order is still marked, but no notification fires
                                            // when only the status text changed since the last
                                            // poll.
                                            if (!updated) {
                                                notifier.showClosestOrderNotification(ValtavanApplication.getContext().getString(R.string.order_accepted), ValtavanApplication.getContext().getString(R.string.respected_client_order_accepted));
                                            }
                                            break;
                                    }
                                }
                            }
                        }

                        // The list is replaced only after every entry has been compared, so the
                        // comparison above always uses the list kept from an earlier poll. A
                        // response with no notification list leaves the kept list in place.
                        lastNotifyOrders = passengerUpdateFeedModels.get(0).getNotif_orders();

                        storage.setLastNotifyOrders(lastNotifyOrders);

                        // The list is attached to the order only when the first entry's value is
                        // non-empty.
                        if (clearedOrder != null && passengerUpdateFeedModels.get(0).value != null && !passengerUpdateFeedModels.get(0).value.equals("")) {
                            clearedOrder.setNotifyOrders(passengerUpdateFeedModels.get(0).getNotif_orders());
                        }

                        if (needUpdate) {
                            Intent responseMsgIntent = new Intent("CALL_TAXI_FRAGMENT");
                            responseMsgIntent.putExtra("type", "notifyOrders");
                            LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(responseMsgIntent);
                        }
                    }

                    // The first entry's advert replaces the order's advert only when it is
                    // present.
                    if (clearedOrder != null && passengerUpdateFeedModels.get(0).getAdvert() != null) {
                        clearedOrder.setAdvert(passengerUpdateFeedModels.get(0).getAdvert());
                    }

                    // Runs even when an auction entry has already saved clearedOrder. This is the
                    // only save for changes made by the status 3 branch, for the status stamp,
                    // for the notification orders and for the advert.
                    if (clearedOrder != null) {
                        storage.replaceActiveOrder(clearedOrder);
                    }
                }
            }

            // Transport failures are reported, stored orders stay unchanged, and the next timer
            // tick sends a new request.
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                FailureReporter.report(this, call, t);
                Log.d("TESS", "TEST");
            }
        });
    }

    /**
     * feedApi is the instance built by the requestFeed whose callback handles the -3 entry, so it
     * is set by the time this runs.
     */
    private void acknowledgeDelivery(Long req_id, String action) {
        feedApi.acknowledge(req_id, action).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {


            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {

            }
        });
    }

    /**
     * Returns true for an empty list, and also when every order that has a status is at 7 or 8.
     * Null orders and null statuses are skipped, so a list made only of those also counts as
     * finished.
     */
    public boolean allOrdersFinished(List<PassengerLogikModel> allOrders) {
        boolean allFinished = true;
        int allOrdersCount = allOrders.size();
        if (allOrdersCount > 0) {
            for (PassengerLogikModel aOrd : allOrders) {
                if (aOrd == null) {
                    continue;
                }
                if (aOrd.getStatusId() == null) {
                    continue;
                }
                if (aOrd.getStatusId() != 7 && aOrd.getStatusId() != 8) {
                    allFinished = false;
                }
            }
        }

        return allFinished;
    }

    /**
     * Returns the first non-null order flagged active, or null if there is none. If two orders are
     * flagged, only the earlier one in the stored list is sent as active.
     */
    public PassengerLogikModel findActiveOrder(List<PassengerLogikModel> allOrders) {
        for (PassengerLogikModel aOrd : allOrders) {

            if (aOrd == null) {
                continue;
            }

            if (aOrd.getActive()) {
                return aOrd;
            }

        }
        return null;
    }

    /**
     * Returns an empty array instead of null for a null or empty list, so every inactive order in
     * the request carries an array.
     */
    public int[] toAuctionIdArray(List<RecordNameModel> drivers) {
        int[] auctionIdArray = new int[0];
        if (drivers == null) {
            return auctionIdArray;
        }
        if (drivers.size() == 0) {
            return auctionIdArray;
        }

        auctionIdArray = new int[drivers.size()];
        for (int dIdx = 0; dIdx < drivers.size(); dIdx++) {
            auctionIdArray[dIdx] = drivers.get(dIdx).getAuctionid();
        }
        return auctionIdArray;
    }

    /**
     * Unlike toAuctionIdArray, drivers with a null auction id are skipped and a list is returned.
     * The logging loop has no effect on the result.
     */
    public List<Integer> collectAuctionIds(PassengerLogikModel order) {
        List<Integer> aucIds = new ArrayList<>();
        if (order.getDrivers() != null && order.getDrivers().size() > 0) {
            for (RecordNameModel driverInList : order.getDrivers()) {
                if (driverInList.getAuctionid() != null) {
                    aucIds.add(driverInList.getAuctionid());
                }
            }
        }
        if (aucIds.size() > 0) {
            for (Integer i : aucIds) {
                Log.d("TEST", "AUCID: " + i);
            }
        }
        return aucIds;
    }

    /**
     * The active order supplies the order id, log id, status and offer auction ids. Both the
     * active and no-active cases set check callback to false and attach the inactive orders'
     * statuses.
     */
    public AuctionModel buildAuctionModel(List<PassengerLogikModel> allOrders) {
        AuctionModel auctionModel = new AuctionModel();

        PassengerLogikModel activeOrder = findActiveOrder(allOrders);
        if (activeOrder != null) {
            auctionModel.setOrderId(activeOrder.getOrderId());
            auctionModel.setOrderLogID(activeOrder.getOrderLogId());
            auctionModel.setStatusID(activeOrder.getStatusId());
            auctionModel.setCheckCallback(false);
            auctionModel.setAucsIdList(collectAuctionIds(activeOrder));

        } else {
            // Zeros are sent when no order is active, and the list of auction ids is left unset.
            // The order id of 0 also tells the response handler not to switch to another stored
            // order.
            auctionModel.setOrderId(0);
            auctionModel.setOrderLogID(0);
            auctionModel.setStatusID(0);
            auctionModel.setCheckCallback(false);
        }

        auctionModel.setOrdersStatus(buildInactiveOrderStatuses(allOrders));

        return auctionModel;
    }

    /**
     * Returns null, not an empty list, when every order is either active or null. The request then
     * carries a null order status list.
     */
    public List<OrderStatus> buildInactiveOrderStatuses(List<PassengerLogikModel> allOrders) {
        List<OrderStatus> orderStatuses = null;

        List<PassengerLogikModel> nonActiveOrders = new ArrayList<>();
        for (PassengerLogikModel aOrd : allOrders) {
            if (aOrd == null) {
                continue;
            }
            if (!aOrd.getActive()) {
                nonActiveOrders.add(aOrd);
            }
        }

        if (nonActiveOrders.size() == 0) {
            return orderStatuses;
        }

        orderStatuses = new ArrayList<>();
        OrderStatus orderStatus;

        for (PassengerLogikModel aOrd : nonActiveOrders) {
            orderStatus = new OrderStatus();
            orderStatus.setOrderID(aOrd.getOrderId());
            orderStatus.setStatusID(aOrd.getStatusId());
            orderStatus.setAucs(toAuctionIdArray(aOrd.getDrivers()));
            orderStatuses.add(orderStatus);
        }
        return orderStatuses;
    }

    /**
     * Wraps the new-offer notification so that an error while showing it is reported instead of
     * propagating out of the response handler.
     */
    public void notifyNewOffer() {
        try {
            notifier.showAuctionNotification(ValtavanApplication.getContext().getString(R.string.valtavan_service_content), ValtavanApplication.getContext().getString(R.string.new_offer));
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Bound clients get this instance through LocalBinder.getService and can call its public
     * helpers directly.
     */
    IBinder binder = new LocalBinder();

    /**
     * Wraps the base context with LocaleWrapper, so resources resolved through this service's own
     * context use the wrapped locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * Android calls onCreate before any onStartCommand, so storage is in place before the timer's
     * first tick.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LogPassengerService", "onCreate");

        storage = new PreferenceStore(getApplicationContext());

        sessionId = storage.getSessionId();
        atForm = storage.getAtForm();
        userAgent = storage.getUserAgent();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public PassengerFeedService getService() {
            return PassengerFeedService.this;
        }
    }

    /**
     * Each start command restarts polling with an immediate first tick. The return value is the
     * base Service default.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (feedTimer != null) {
            feedTimer.cancel();
        }
        feedTimer = new Timer();
        feedTimer.schedule(new FeedPollTask(), 0, pollIntervalMs);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancelling and clearing the timer stops further ticks. A request that is already in flight
     * can still complete and write to storage.
     */
    @Override
    public void onDestroy() {
        if (feedTimer != null) {
            feedTimer.cancel();
            feedTimer = null;
        }
        super.onDestroy();
    }

    /**
     * One shared notification helper is used for every user alert the response handler raises.
     */
    private NotificationHelper notifier = NotificationHelper.Companion.getInstance();

    private AlertPlayer alertPlayer = AlertPlayer.Companion.getInstance();
}
