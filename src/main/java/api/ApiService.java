/*
 * Each method only describes a request; nothing is sent until the caller enqueues or executes the
 * returned Call, or subscribes to the HEAD Observable. Paths start with "/", so they replace any
 * path in the base URL and keep only its scheme and host. Several names share one request:
 * payOrder and payForOrder, getActualTime and getActualizationTime, and the three QuanetroState
 * senders. Retrofit leaves out a field or query whose boxed value is null, while primitive
 * parameters are always sent.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;

import kz.valtavan.aparupassenger.model.AuctionModel;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.ResponseModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The Retrofit endpoints of the main server. Built on the client from ApiClientProvider, which adds
 * the session cookie, user agent, language and x-at-sk headers. Requests that change something are
 * form POSTs, like the loopj senders in app.device.ApiClient; lookups are GETs with query
 * parameters. Bodies read as JSON use Gson; String bodies are read as plain text.
 */
public interface ApiService {

    // ---- passenger feed and orders ----

    @POST("/App/AuctionFeed")
    Call<JsonArray> getAuctionFeed(@Body AuctionModel auctionModel);

    /**
     * A null reqId or action drops that field, so the server then sees only the other one.
     */
    @FormUrlEncoded
    @POST("/App/FeedAcknowledge")
    Call<ResponseModel> acknowledge(@Field("req_id") Long reqId, @Field("action") String action);

    /**
     * A null orderId leaves the id query out, sending a bare /App/DriverLocation.
     */
    @GET("/App/DriverLocation")
    Call<JsonObject> getDriverLocation(@Query("id") Integer orderId);

    /**
     * Doubles and ints go through String.valueOf, so latitude 43.2567 is sent as "43.2567" and a
     * type id of 2 as "2".
     */
    @GET("/App/NearDrivers")
    Call<JsonArray> getNearDrivers(@Query("latitude") double latitude, @Query("longitude") double longitude,
                                   @Query("autotypeid") int autoTypeId, @Query("autoclassid") int autoClassId);

    /**
     * The four route methods hit one endpoint and differ only in how many latN/lngN pairs they
     * add; a three-point route sends lat1 to lat3 and lng1 to lng3.
     */
    @GET("/Rates/RoutePoints")
    Call<JsonArray> getRouteTwoPoints(@Query("lat1") double lat1, @Query("lng1") double lng1,
                                      @Query("lat2") double lat2, @Query("lng2") double lng2);

    @GET("/Rates/RoutePoints")
    Call<JsonArray> getRouteThreePoints(@Query("lat1") double lat1, @Query("lng1") double lng1,
                                        @Query("lat2") double lat2, @Query("lng2") double lng2,
                                        @Query("lat3") double lat3, @Query("lng3") double lng3);

    @GET("/Rates/RoutePoints")
    Call<JsonArray> getRouteFourPoints(@Query("lat1") double lat1, @Query("lng1") double lng1,
                                       @Query("lat2") double lat2, @Query("lng2") double lng2,
                                       @Query("lat3") double lat3, @Query("lng3") double lng3,
                                       @Query("lat4") double lat4, @Query("lng4") double lng4);

    /**
     * Five points is the largest route these declarations can ask for.
     */
    @GET("/Rates/RoutePoints")
    Call<JsonArray> getRouteFivePoints(@Query("lat1") double lat1, @Query("lng1") double lng1,
                                       @Query("lat2") double lat2, @Query("lng2") double lng2,
                                       @Query("lat3") double lat3, @Query("lng3") double lng3,
                                       @Query("lat4") double lat4, @Query("lng4") double lng4,
                                       @Query("lat5") double lat5, @Query("lng5") double lng5);

    @FormUrlEncoded
    @POST("/App/OrderUrgent")
    Call<JsonObject> raiseUrgency(@Field("id") Integer orderId);

    /**
     * Object is not a scalar type, so Gson reads the reply into plain maps, lists, strings or
     * doubles.
     */
    @FormUrlEncoded
    @POST("/App/DeleteReasonOrder")
    Call<Object> postCancelReason(@Field("id") int orderId, @Field("reason") String reason);

    @FormUrlEncoded
    @POST("/App/BlackList")
    Call<ResponseModel> blackList(@Field("blacklistid") Long blacklistId, @Field("id") String id);

    /**
     * unblock takes the id of the blacklist entry, while addDriverToBlackList below takes the
     * order id.
     */
    @FormUrlEncoded
    @POST("/App/BlackListRemove")
    Call<Object> unblock(@Field("id") Integer blackListId);

    @FormUrlEncoded
    @POST("/App/BlackListAdd")
    Call<Object> addDriverToBlackList(@Field("taxiorderid") int orderId);

    @FormUrlEncoded
    @POST("/App/ForgottenThings")
    Call<Object> sendForgottenThings(@Field("taxiorderid") int orderId, @Field("phone") String phone);

    // ---- payments ----

    @GET("/App/PaymentMethods")
    Call<JsonArray> getPaymentMethods(@Query("latitude") Double latitude, @Query("longitude") Double longitude);

    @FormUrlEncoded
    @POST("/App/SetPaymentType")
    Call<ResponseModel> setPaymentType(@Field("type") String type);

    @FormUrlEncoded
    @POST("/Cashless/BindCard")
    Call<ResponseModel> bindCard(@Field("card_number") String cardNumber);

    /**
     * Same path and fields as payForOrder below; sum and orderId are primitives and always sent,
     * so a sum of 1500.0 goes as "1500.0".
     */
    @FormUrlEncoded
    @POST("/App/PayForOrder")
    Call<ResponseModel> payOrder(@Field("sum") double sum, @Field("id") int orderId,
                                 @Field("source") String source, @Field("step") String step);

    @FormUrlEncoded
    @POST("/App/PayForOrder")
    Call<ResponseModel> payForOrder(@Field("sum") double sum, @Field("id") int orderId,
                                    @Field("source") String source, @Field("step") String step);

    /**
     * A null amount sends an empty form body.
     */
    @FormUrlEncoded
    @POST("/App/ReplenishmentBalance")
    Call<ResponseModel> replenishBalance(@Field("amount") Double amount);

    @FormUrlEncoded
    @POST("/App/ReportNotPaid")
    Call<ResponseModel> reportNotPaid(@Field("id") Integer orderId, @Field("details") String details);

    // ---- sign in and profile ----

    @FormUrlEncoded
    @POST("/App/SendCode")
    Call<ResponseModel> sendCode(@Field("phone") String phone, @Field("type") String type,
                                 @Field("device") String device);

    /**
     * Only the referrer and install values that are non-null reach the server, so callers without
     * install referrer data can pass nulls.
     */
    @FormUrlEncoded
    @POST("/App/ConfirmCode")
    Call<ResponseModel> submitCode(@Field("phone") String phone, @Field("code") String code,
                                   @Field("device") String device, @Field("token") String token,
                                   @Field("referrerData") String referrerData,
                                   @Field("referrerClickTime") String referrerClickTime,
                                   @Field("appInstallTime") String appInstallTime,
                                   @Field("instantExperienceLaunched") String instantExperienceLaunched,
                                   @Field("installReferrerResponse") String installReferrerResponse);

    @GET("/App/DriverProfile")
    Call<DriverProfileModel> getDriverProfile();

    /**
     * Void discards the reply body; the caller learns only the response status.
     */
    @FormUrlEncoded
    @POST("/App/OrderTypeShow")
    Call<Void> updateShowOrder(@Field("value") String orderTypeShow);

    // ---- driver settings ----

    @FormUrlEncoded
    @POST("/App/DriverStatus")
    Call<ResponseModel> sendStatus(@Field("status") String status);

    @FormUrlEncoded
    @POST("/App/FeedSwitchState")
    Call<Void> sendSwitchState(@Field("state") String state);

    /**
     * Its reply is discarded too; ApiClientProvider.EmptyCallback serves callers that do not wait
     * for it.
     */
    @FormUrlEncoded
    @POST("/App/AutoTake")
    Call<Void> setAutoTake(@Field("state") String state);

    @FormUrlEncoded
    @POST("/App/CheckOrderType")
    Call<ResponseModel> checkOrderType(@Field("type") String type);

    /**
     * enabled goes as "true" or "false"; a null leaves only type in the form.
     */
    @FormUrlEncoded
    @POST("/App/OrderTypeSwitch")
    Call<Void> setOrderTypeEnabled(@Field("type") String type, @Field("enabled") Boolean enabled);

    // ---- driver orders ----

    @GET("/App/Auction")
    Call<JsonObject> getAuction(@Query("taxiorderid") Integer taxiOrderId);

    /**
     * Declared as String, so the scalars converter, registered before Gson, hands back the raw
     * text; getActualizationTime below sends the same request.
     */
    @GET("/App/ActualizationTime")
    Call<String> getActualTime(@Query("taxiorderid") Integer taxiOrderId);

    @GET("/App/ActualizationTime")
    Call<String> getActualizationTime(@Query("taxiorderid") Integer taxiOrderId);

    /**
     * Also read as raw text, so the caller parses the items itself.
     */
    @GET("/App/ScoreItems")
    Call<String> getScoreItems(@Query("id") Integer taxiOrderId);

    /**
     * Each map entry becomes its own form field beside the named ones, and Retrofit rejects a null
     * key or value in the map. With id 7, score 5, desc "ok", items {"clean": "1"} and complaint
     * false, the form is id=7&score=5&desc=ok&clean=1&complaint=false.
     */
    @FormUrlEncoded
    @POST("/App/ScorePassenger")
    Call<ResponseModel> scorePassenger(@Field("id") Integer taxiOrderId, @Field("score") Integer score,
                                       @Field("desc") String comment, @FieldMap Map<String, String> items,
                                       @Field("complaint") boolean complaint);

    /**
     * Same shape as scorePassenger, posted to ScoreOrder with good in place of complaint.
     */
    @FormUrlEncoded
    @POST("/App/ScoreOrder")
    Call<ResponseModel> sendRating(@Field("id") Integer taxiOrderId, @Field("score") Integer score,
                                   @Field("desc") String desc, @FieldMap Map<String, String> items,
                                   @Field("good") boolean isGood);

    /**
     * updateFavoritePassenger and setFavorite post the same fields to two different paths.
     */
    @FormUrlEncoded
    @POST("/App/FavoritePassenger")
    Call<JsonObject> updateFavoritePassenger(@Field("phone") String phone, @Field("action") String action);

    @FormUrlEncoded
    @POST("/App/FavoritePhone")
    Call<JsonObject> setFavorite(@Field("phone") String phone, @Field("action") String action);

    @FormUrlEncoded
    @POST("/App/OrderDistributeAction")
    Call<Void> postOrderAction(@Field("id") int id, @Field("action") String action);

    @FormUrlEncoded
    @POST("/App/RouteChangeAnswer")
    Call<ResponseModel> sendRouteChangeAnswer(@Field("startTime") Long startTime, @Field("type") String type);

    @FormUrlEncoded
    @POST("/App/CallCheckItem")
    Call<Object> sendOrderItem(@Field("taxiorderid") Integer taxiOrderId, @Field("item") String item,
                               @Field("error") Boolean errorType);

    @FormUrlEncoded
    @POST("/App/RequestCall")
    Call<Object> requestCall(@Field("taxiorderid") Integer taxiOrderId, @Field("phone") String phone,
                             @Field("kz") Boolean isKz);

    /**
     * Every argument is boxed, so the form carries only the values the caller set; a command with
     * nothing else sends just command.
     */
    @FormUrlEncoded
    @POST("/App/ExecuteCommand")
    Call<Void> executeCommand(@Field("command") String command, @Field("cost") String cost,
                              @Field("latitude") Double latitude, @Field("longitude") Double longitude,
                              @Field("orderId") Integer orderId, @Field("distance") Double distance);

    // ---- taximeter ----

    @FormUrlEncoded
    @POST("/App/QuanetroAction")
    Call<Void> postAction(@Field("id") Integer orderId, @Field("action") String action);

    @FormUrlEncoded
    @POST("/App/QuanetroMessage")
    Call<ResponseModel> fetchMessage(@Field("taxiorderid") Integer taxiOrderId, @Field("type") String type);

    @FormUrlEncoded
    @POST("/App/PaidWaitingStart")
    Call<Object> switchToPaidWaiting(@Field("taxiorderid") Integer taxiOrderId);

    /**
     * This method and the next two post the same map to QuanetroState, and each map entry becomes
     * a form field.
     */
    @FormUrlEncoded
    @POST("/App/QuanetroState")
    Call<Void> sendOrderState(@FieldMap Map<String, String> state);

    @FormUrlEncoded
    @POST("/App/QuanetroState")
    Call<Void> sendQuanetroState(@FieldMap Map<String, String> state);

    @FormUrlEncoded
    @POST("/App/QuanetroState")
    Call<Void> sendFailureState(@FieldMap Map<String, String> state);

    /**
     * Coordinates are Strings, so the caller chooses their text form. Speed is always sent, while
     * a null time, provider or accuracy is left out.
     */
    @FormUrlEncoded
    @POST("/GPS/SPDPLight")
    Call<Object> postLocation(@Field("latitude") String latitude, @Field("longitude") String longitude,
                              @Field("speed") float speed, @Field("time") Long time,
                              @Field("provider") String provider, @Field("accuracy") Float accuracy);

    // ---- files ----

    @HEAD
    Observable<Response<Void>> checkFileDynamicUrl(@Url String url);

    /**
     * Streaming hands back the body unbuffered, so the caller must read and close the
     * ResponseBody. An absolute Url replaces the base URL; a relative one is resolved against it.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadZip(@Url String url);

    /**
     * Same as downloadZip. The 30 s read timeout from ApiClientProvider applies to each read, not
     * to the whole download.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
