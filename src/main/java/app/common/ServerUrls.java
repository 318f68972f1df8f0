/*
 * Builds server endpoint URLs from one live base address and rotates that base through three
 * servers when requests fail. switchServer reads the last used domain from PreferenceStore,
 * advances it one step in a fixed cycle and stores the new step. It then passes that step through
 * resolveHost, so a valtavan.server override wins. The static fields baseUrl, apiUrl and BASE_URL
 * hold the same value and are shared by all callers. Each getter reads baseUrl when called, so
 * URLs built after a switch point at the new server. Most getters are instance methods, but the
 * class has no instance fields, so any ServerUrls object gives the same results.
 */
package app.common;

import android.net.Uri;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class ServerUrls {

    /**
     * One setting read at start: the Java system property valtavan.server (for example
     * "http://127.0.0.1:8080"). When set, the main host, both mirror hosts and the SignalR hub all
     * point at it; when unset, every host keeps its own value. Declared before baseUrl, which
     * reads it during class initialisation.
     */
    private static final String SERVER_OVERRIDE = System.getProperty("valtavan.server");

    /** Returns the valtavan.server override when it is set, else the given host unchanged. */
    public static String resolveHost(String ownHost) {
        // Null and empty both count as unset. Any other value replaces ownHost whole, and the host
        // argument is ignored.
        return (SERVER_OVERRIDE != null && !SERVER_OVERRIDE.isEmpty()) ? SERVER_OVERRIDE : ownHost;
    }

    /**
     * After initialisation this changes when switchServer runs or when a caller assigns it, since
     * the field is public and non-final.
     */
    public static String baseUrl = resolveHost("https://main-server.example");

    /** The same live base under the names other callers use; switchServer keeps them in step. */
    public static String apiUrl = baseUrl;
    public static String BASE_URL = baseUrl;

    //переключение между серверами по кругу
    public static void switchServer(){
        // The stored domain, not baseUrl, decides the next step, so the cycle position is kept
        // even while an override hides it.
        PreferenceStore session = new PreferenceStore(ValtavanApplication.getContext());

        // A String switch needs a non-null value. The stored domain is matched by exact text, so
        // any other spelling of a host falls to default.
        switch (session.getAviableDomain()) {
            // The cycle runs main host, first mirror, second mirror, then main host again. For
            // example, a stored main host sets both baseUrl and the store to the first mirror.
            case "https://main-server.example":
                baseUrl = "https://203.0.113.10:8445";
                session.setAviableDomain("https://203.0.113.10:8445");
                break;

            case "https://203.0.113.10:8445":
                baseUrl = "https://203.0.113.20:8447";
                session.setAviableDomain("https://203.0.113.20:8447");
                break;

            case "https://203.0.113.20:8447":
                baseUrl = "https://main-server.example";
                session.setAviableDomain("https://main-server.example");
                break;
            // An unknown stored value restarts the cycle at the main host rather than failing.
            default:
                baseUrl = "https://main-server.example";
                session.setAviableDomain("https://main-server.example");
                break;
        };
        // The stored domain keeps the position in the cycle; the live base follows the override.
        baseUrl = resolveHost(baseUrl);
        // Both aliases are copied after the override is applied, so all three fields hold the same
        // string. Assigning baseUrl anywhere else leaves apiUrl and BASE_URL on the old value.
        apiUrl = baseUrl;
        BASE_URL = baseUrl;

    }

    /** A failed request moves on to the next server, as switchServer does. */
    public static void onRequestFailed() {
        // Each call advances one step, so three failures in a row bring the stored domain back to
        // where it started.
        switchServer();
    }

    public static String getMirrorHost() {
        // With an override set, this returns the override, not the first mirror. getSecondaryHost
        // and getDefaultHost behave the same way.
        return resolveHost("https://203.0.113.10:8445");
    }

    public static String getHeldAmountCashlessInfoUrl() {
        // Like every getter here, this reads baseUrl at call time. A URL string a caller has
        // already kept does not follow a later switch.
        return baseUrl + "/App/HeldAmountCashlessInfo";
    }

    public static String getReplenishmentBalanceUrl() {
        return baseUrl + "/App/ReplenishmentBalance";
    }

    public static String getReplenishmentBalanceLink() {
        // Returns the same URL as getReplenishmentBalanceUrl.
        return baseUrl + "/App/ReplenishmentBalance";
    }

    public static String getSecondaryHost() {
        return resolveHost("https://203.0.113.20:8447");
    }

    public static String getDefaultHost() {
        return resolveHost("https://main-server.example");
    }

    /**
     * This needs an instance, although the object holds no state. The result depends only on the
     * current baseUrl.
     */
    public String getAutoPhotoUploadUrl(){
        return baseUrl + "/App/AutoPhotoUpload";
    }

    public String getDriverAreaAutoAcceptUrl(){
        return baseUrl + "/App/DriverArealsAutoAccept";
    }

    public String getRouteTaxiOnWayUrl(){
        return baseUrl + "/App/RouteTaxiOnWay";
    }

    public String getAccountSaveAccountNameUrl(){
        return baseUrl + "/App/AccountSaveAccountName";
    }

    public String getBonusViewUrl(){
        return baseUrl + "/Cashless/BonusView";
    }

    public String getRouteTaxiStatusDateUrl(){
        return baseUrl + "/App/RouteTaxiStatusDate";
    }

    public String getAccountPhotoUploadUrl(){
        return baseUrl + "/App/AccountPhotoUpload";
    }

    public String getAutoListUrl(){
        return baseUrl + "/App/AutoList";
    }

    public String getRouteTaxiTransferViewUrl(long taxiRouteTaxiId){
        // The id is appended as a decimal number; for example, 42 gives
        // .../App/RouteTaxiTransferView?id=42.
        return baseUrl + "/App/RouteTaxiTransferView?id=" + taxiRouteTaxiId;
    }

    public String getChangeTakeParcelsUrl(){
        return baseUrl + "/App/ChangeTakeParcels";
    }

    public String getDiscountPromoDriverViewUrl(){
        return baseUrl + "/DiscountPromo/DriverView";
    }

    public String getScoreOrderUrl(){
        return baseUrl + "/App/ScoreOrder";
    }

    public String getBalancePrepareTransferUrl(){
        return baseUrl + "/App/BalancePrepareTransferToAccount";
    }

    public String getDriverFineListUrl(){
        return baseUrl + "/App/DriverFineList";
    }

    public String getScoreOrderLink(){
        // Returns the same URL as getScoreOrderUrl.
        return baseUrl + "/App/ScoreOrder";
    }

    public String getCheckRouteTaxiDetailsUrl(){
        return baseUrl + "/App/CheckRouteTaxiDetails";
    }

    public String getDriverFinePayUrl(){
        return baseUrl + "/App/DriverFinePay";
    }

    /**
     * Arguments are concatenated as they are. For example, id 7, score "5" and desc "fast" give
     * ".../App/ScoreOrder?id=7&score=5&desc=fast". A null string becomes the text "null".
     */
    public String getScoreOrderWithRatingUrl(int taxiOrderId, String score, String desc){
        return baseUrl + "/App/ScoreOrder?id=" + taxiOrderId + "&score=" + score + "&desc=" + desc;
    }

    public String getPhoneAddConfirmUrl(){
        return baseUrl + "/App/PhoneAddConfirm";
    }

    public String getFaqUrl(){
        return baseUrl + "/faq";
    }

    public String getDriverOrdersListUrl(){
        return baseUrl + "/AppTaxiBus/GetDriverOrdersList";
    }

    public String getDriverOrderAddUrl(){
        return baseUrl + "/AppTaxiBus/DriverOrderAdd";
    }

    public String getFeedOrdersUrl(){
        return baseUrl + "/App/FeedOrders";
    }

    public String getPassengerOrdersListUrl(){
        return baseUrl + "/AppTaxiBus/GetPassengerOrdersList";
    }

    public String getPassengerOrderAddUrl(){
        return baseUrl + "/AppTaxiBus/PassengerOrderAdd";
    }

    public String getFeedOrdersHistoryUrl(){
        // The query string is already open here, so any further parameter must start with & rather
        // than ?.
        return baseUrl + "/App/FeedOrders?history=true";
    }

    public String getSendAllowPushForTaxiBusUrl(){
        return baseUrl + "/App/SendAllowPushForTB";
    }

    public String getAutoCreateWithParamsUrl(int cityId, int autoTypeId, int autoClassId){
        // For example, cityId 1, autoTypeId 2 and autoClassId 3 give
        // .../App/AutoCreate?&loc=1&autotypeid=2&autoclassid=3.
        return baseUrl + "/App/AutoCreate?&loc=" + cityId + "&autotypeid=" + autoTypeId + "&autoclassid=" + autoClassId;
    }

    public String getSendNotifFeedPushUrl(){
        return baseUrl + "/App/SendNotifFeedPush";
    }

    public String getAutoCreatePageUrl(){
        return baseUrl + "/App/AutoCreate";
    }
    
    public String getSendOrderPopupWindowUrl(){
        return baseUrl + "/App/SendOrderPopupWindow";
    }

    public String getCreateTaxiOrderUrl(){
        return baseUrl + "/App/CreateTaxiOrder";
    }

    public String getDriverActivityHistoryUrl(){
        return baseUrl + "/App/DriverActivityHistory";
    }

    public String getShareSnUrl(){
        return baseUrl + "/App/ShareSN";
    }

    public String getAutoDeleteUrl(){
        return baseUrl + "/App/AutoDelete";
    }

    public String getLegalUrl(){
        return baseUrl + "/Legal";
    }

    public String getShareOrderUrl(){
        return baseUrl + "/App/ShareOrder";
    }

    public String getDeleteOrderUrl(){
        return baseUrl + "/App/DeleteOrder";
    }

    public String getDriverOfflineUrl(){
        return baseUrl + "/App/DriverOffline";
    }

    /**
     * The phone is percent-encoded before it is appended, so characters such as "+" reach the
     * server as given.
     */
    public String getPhoneDeleteUrl(String phone){
        return baseUrl + "/App/PhoneDelete?phone=" + Uri.encode(phone);
    }

    public String getViewManageCardsUrl(){
        return baseUrl + "/Cashless/ViewManageCards";
    }

    public String getSwitchRateFromUrl(){
        return baseUrl + "/App/SwitchRateFrom";
    }

    public String getAutoDeletePhotoUrl(){
        return baseUrl + "/App/AutoDeletePhoto";
    }

    public String getPassengerDiscountViewUrl(){
        return baseUrl + "/DiscountPromo/PassengerView";
    }

    public String getSwitchRateWithWheelsUrl(){
        return baseUrl + "/App/SwitchRateWithWheels";
    }

    public String getAutoDeletePhotoByIdUrl(String autoPhotoId){
        // The id is appended without encoding, so it must already be valid in a query string. A
        // null id becomes the text null.
        return baseUrl + "/App/AutoDeletePhoto?id=" + autoPhotoId;
    }

    public String getOfferDriverLegalUrl(){
        return baseUrl + "/Legal/OfferDriver";
    }

    public String getTextOfComplaintListUrl(){
        return baseUrl + "/App/TextOfComplaintList";
    }

    public String getDeleteReasonOrderUrl(){
        return baseUrl + "/App/DeleteReasonOrder";
    }

    public String getQiwiInfoUrl(){
        return baseUrl + "/Cashless/ViewQiwiInfo";
    }

    public String getTextOfDelReasonListUrl(){
        return baseUrl + "/App/TextOfDelReasonList";
    }

    public String getDriverOrderEditUrl(){
        return baseUrl + "/AppTaxiBus/DriverOrderEdit";
    }

    public String getQiwiInfoLink(){
        // Returns the same URL as getQiwiInfoUrl.
        return baseUrl + "/Cashless/ViewQiwiInfo";
    }

    public String getBanPhoneAddUrl(){
        return baseUrl + "/App/BanPhoneAdd";
    }

    public String getPassengerOrderEditUrl(){
        return baseUrl + "/AppTaxiBus/PassengerOrderEdit";
    }

    public String getRouteDateTripsUrl(){
        return baseUrl + "/App/GetRouteDateTrips";
    }

    public String getTransferUndistributedBalanceUrl(){
        return baseUrl + "/App/TransferUndistributedBalanceToMain";
    }

    public String getSpdpBatchUrl(){
        return baseUrl + "/GPS/SPDPbatch";
    }

    public String getAutoEditUrl(){
        return baseUrl + "/App/AutoEdit";
    }

    public String getScoreItemsUrl(){
        return baseUrl + "/App/ScoreItems";
    }

    public String getFeedUpdateUrl(){
        return baseUrl + "/App/FeedUpdate";
    }

    public String getFeedCancelFeeUrl(){
        return baseUrl + "/App/FeedCancelFee";
    }

    public String getSearchAddress2Url(){
        return baseUrl + "/App/SearchAddress2";
    }

    public String getUserCallbackUrl(){
        return baseUrl + "/App/UserCallback";
    }

    public String getFeedCheckClassAutoUrl(){
        return baseUrl + "/App/FeedCheckClassAuto";
    }

    public String getWalletLinkStartUrl(){
        return baseUrl + "/AppW1/WalletLinkStart";
    }

    public String getFeedCheckUpUrl(){
        return baseUrl + "/App/FeedCheckUp";
    }

    public String getViewSetHomeUrl(){
        return baseUrl + "/App/ViewSetHome";
    }

    public String getFeedDeleteOrderUrl(){
        return baseUrl + "/App/FeedDeleteOrder";
    }

    public String getSocialLinksUrl(){
        return baseUrl + "/App/GetSocialLinks";
    }

    public String getBaseUrl(){
        // Returns the live base, which may be the override or any of the three cycled servers.
        return baseUrl;
    }

    public String getAdSaveUrl(int ad){
        // ad is an int, so it goes in as plain digits with no encoding needed.
        return baseUrl + "/App/AdSave?ad=" + ad;
    }

    public String getFeedDoneOrderUrl(){
        return baseUrl + "/App/FeedDoneOrder";
    }

    public String getSupportViewUrl(){
        return baseUrl + "/App/SupportView";
    }

    public String getAdSaveAnswersUrl(int ad, String answers){
        // answers goes in raw as the ids value. Commas or spaces in it are not encoded here.
        return baseUrl + "/App/AdSaveAnswers?ad=" + ad + "&ids=" + answers;
    }

    public String getRouteTaxiDeleteUrl(){
        return baseUrl + "/App/RouteTaxiDelete";
    }

    public String getQuanetroTariffUrl(){
        return baseUrl + "/App/QuanetroTariff";
    }

    public String getAuctionAcceptUrl(){
        return baseUrl + "/App/AuctionAccept";
    }

    public String getFeedRouteTaxiOrdersUrl(){
        return baseUrl + "/App/FeedRouteTaxiOrders";
    }

    public String getIntercityCommissionDebtUrl(){
        return baseUrl + "/App/IntercityComissionDebt";
    }

    public String getOfferDriverAgreeUrl(){
        return baseUrl + "/App/OfferDriverAgree";
    }

    public String getFeedStatusFeeUrl(){
        return baseUrl + "/App/FeedStatusFee";
    }

    public String getCallForOrderUrl(){
        return baseUrl + "/AppTaxiBus/CallForOrder";
    }

    public String getOfferDriverAgreeWithChoiceUrl(boolean agreeChoice){
        // The boolean is written as the text true or false; for example,
        // .../App/OfferDriverAgree?accept=false.
        return baseUrl + "/App/OfferDriverAgree?accept=" + agreeChoice;
    }

    public String getFindRouteUrl(){
        return baseUrl + "/Rates/FindRoute";
    }

    /** The server-side route (OSRM) request; the same URL as getFindRouteUrl. */
    public String getRouteUrl(){
        return getFindRouteUrl();
    }

    public String getMyPurseUrl(){
        return baseUrl + "/App/MyPurse";
    }

    public String getFeedAcceptOrderUrl(){
        return baseUrl + "/App/FeedAcceptOrder";
    }

    public String getAccountApproveRefuseUrl(){
        return baseUrl + "/App/AccountApproveRefuse";
    }

    public String getNearestCityUrl(){
        return baseUrl + "/PublicData/NearestCity";
    }

    public String getAccountApproveDataUrl(){
        return baseUrl + "/App/AccountApproveData";
    }

    public String getAccountApproveSnoozeUrl(){
        return baseUrl + "/App/AccountApproveSnooze";
    }

    public String getNoQuanetroUrl(){
        return baseUrl + "/App/NoQuanetro";
    }

    public String getAccountApprovePhotoUploadUrl(){
        return baseUrl + "/App/AccountApprovePhotoUpload";
    }

    /** The approval-check photo upload; the same URL as getAccountApprovePhotoUploadUrl. */
    public String getApprovementCheckUrl(){
        return getAccountApprovePhotoUploadUrl();
    }

    public String getAccountProfileUrl(){
        return baseUrl + "/App/AccountProfile";
    }

    public String getViewPassengerStatUrl(){
        return baseUrl + "/App/ViewPassengerStat";
    }

    public String getAccountDeleteConfirmUrl(){
        return baseUrl + "/App/AccountDeleteConfirm";
    }

    public String getActualOrdersUrl(){
        return baseUrl + "/App/ActualOrders";
    }

    public String getPayDebtUrl(){
        return baseUrl + "/Cashless/PayDebt";
    }

    public String getAccountDeleteUrl(){
        return baseUrl + "/App/AccountDelete";
    }

    public String getPlaceDetailsUrl(){
        return baseUrl + "/App/PlaceDetails";
    }

    public String getPayForOrderUrl(){
        return baseUrl + "/App/PayForOrder";
    }

    public String getAccountSaveLanguageUrl(){
        return baseUrl + "/App/AccountSaveLanguage";
    }

    public String getAdvertisingCorporateClientsUrl(){
        return baseUrl + "/DiscountPromo/AdvertisingCorporateClients";
    }

    public String getIntercityCommissionPayUrl(){
        return baseUrl + "/App/IntercityComissionPay";
    }

    public String getAccountSaveNameBirthUrl(){
        return baseUrl + "/App/AccountSaveNameBirth";
    }

    public String getAuctionRejectUrl(){
        return baseUrl + "/App/AuctionReject";
    }

    public String getPaymentStartUrl(Integer paymentId){
        // The id is part of the path, not a query. For example, 15 gives
        // .../AppW1/PaymentStart/15, and a null Integer gives .../PaymentStart/null.
        return baseUrl + "/AppW1/PaymentStart/" + paymentId;
    }

    public String getPhoneAddUrl(){
        return baseUrl + "/App/PhoneAdd";
    }

    public String getAutoBrandListUrl(){
        return baseUrl + "/App/AutoBrandList2";
    }

    public String getPhoneQuestUrl(String action){
        // action is appended raw as the act value, without encoding.
        return baseUrl + "/App/PhoneQuest?act=" + action;
    }

    public String getAutoCheckPhotoUploadUrl(){
        return baseUrl + "/App/AutoCheckPhotoUpload";
    }

    public String getAutoModelListUrl(){
        return baseUrl + "/App/AutoModelList2";
    }

    public String getPhoneSetMainUrl(String phoneNumber){
        // Encoded like getPhoneDeleteUrl, so the number reaches the server as given.
        return baseUrl + "/App/PhoneSetMain?phone=" + Uri.encode(phoneNumber);
    }

    public String getAutoCheckViewedUrl(){
        return baseUrl + "/App/AutoCheckViewed";
    }

    public String getAccountBalanceUrl(){
        return baseUrl + "/App/AccountBalance";
    }

    public String getWrongCoordUrl() {
        return baseUrl + "/App/WrongCoord";
    }

    /** The invalid-coordinates report; the same URL as getWrongCoordUrl. */
    public String getInvalidCoordsUrl() {
        return getWrongCoordUrl();
    }

    public String getBadgesUrl() {
        return baseUrl + "/App/Badges";
    }

    public String getAccountBalanceDetailedUrl() {
        return baseUrl + "/App/AccountBalanceDetailed";
    }

    public String getPromoActiveUrl() {
        return baseUrl + "/App/PromoActive";
    }

    public String getMyAchievementsUrl(String achievement) {
        // achievement is appended raw as the type value, so it must already be valid in a query
        // string.
        return baseUrl + "/App/MyAchievements?type=" + achievement;
    }

    public String getCalcRateUrl() {
        return baseUrl + "/App/CalcRate";
    }

    public String getPromoOpenUrl() {
        return baseUrl + "/App/PromoOpen";
    }

    public String getFundsFlowUrl() {
        return baseUrl + "/App/FundsFlow";
    }

    public String getCashlessCorpOrdersUrl() {
        return baseUrl + "/App/CashlessCorpOrders";
    }

    public String getBonusInfoByOrderUrl(int orderId) {
        // For example, order 8 gives .../App/BonusInfo?taxiorderid=8. getBonusInfoUrl returns the
        // same path without the query.
        return baseUrl + "/App/BonusInfo?taxiorderid=" + orderId;
    }

    public String getBalanceTransferUrl() {
        return baseUrl + "/App/BalanceTransferToAccount";
    }

    public String getDetailsPageUrl() {
        // The page number is fixed in the path and does not depend on any argument.
        return baseUrl + "/Page/details/1134";
    }

    public String getRatesOrderUrl() {
        return baseUrl + "/App/RatesOrder2";
    }

    public String getBanPhoneAddUrl2() {
        // Returns the same URL as getBanPhoneAddUrl.
        return baseUrl + "/App/BanPhoneAdd";
    }

    public String getLocalitiesUrl() {
        return baseUrl + "/App/GetLocalities";
    }

    public String getRecoverOrderUrl() {
        return baseUrl + "/App/RecoverOrder";
    }

    public String getBonusInfoUrl() {
        return baseUrl + "/App/BonusInfo";
    }

    public String getCityLimitsUrl() {
        return baseUrl + "/Page/CityLimits";
    }

    public String getFeedTransferOrderUrl() {
        return baseUrl + "/App/FeedTransferOrder";
    }

    public String getDriverOrderDeleteUrl() {
        return baseUrl + "/AppTaxiBus/DriverOrderDelete";
    }

    public String getClientOrderHideUrl() {
        return baseUrl + "/App/ClientOrderHide";
    }

    public String getRouteTaxiAcceptUrl() {
        return baseUrl + "/App/RouteTaxiAccept";
    }

    public String getPassengerOrderDeleteUrl() {
        return baseUrl + "/AppTaxiBus/PassengerOrderDelete";
    }

    public String getClientOrderHistoryUrl() {
        return baseUrl + "/App/ClientOrderHistory";
    }

    public String getRouteTaxiBeforeCreateUrl() {
        return baseUrl + "/App/RouteTaxiBeforeCreate";
    }

    public String getAutoCheckActiveUrl() {
        return baseUrl + "/App/AutoCheckActive";
    }

    public String getComplaintOrderUrl() {
        return baseUrl + "/App/ComplaintOrder";
    }

    public String getRouteTaxiChangeSeatCountUrl() {
        return baseUrl + "/App/RouteTaxiChangeSeatCount";
    }

    public String getChangeActiveLocalityUrl() {
        return baseUrl + "/App/ChangeActiveLocality";
    }

    public String getRouteTaxiCreateUrl() {
        return baseUrl + "/App/RouteTaxiCreate";
    }

    public String getAccountSaveDateBirthUrl() {
        return baseUrl + "/App/AccountSaveDateBirth";
    }

    public String getRouteTaxiDoneUrl() {
        return baseUrl + "/App/RouteTaxiDone";
    }
}
