/*
 * Sends app usage events to the YandexMetrica analytics library, with one static method per event.
 * Each method passes a fixed event name. Some also pass a second string, built by concatenating
 * the argument into JSON-like attribute text. Nothing is stored between calls, so callers just
 * invoke the matching method when the action or screen opening happens.
 */
package app.device;

import com.yandex.metrica.YandexMetrica;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class MetricaEvents {

    public static void reportQuanetroOpen(){
        YandexMetrica.reportEvent("quanetro_open");
    }

    public static void reportWidgetDriverAdd(){
        YandexMetrica.reportEvent("widget_driver_add");
    }

    public static void reportWidgetDriverClick(){
        YandexMetrica.reportEvent("widget_driver_click");
    }

    public static void reportWidgetDriverDelete(){
        YandexMetrica.reportEvent("widget_driver_delete");
    }

    public static void reportWidgetDriverUpdate(){
        YandexMetrica.reportEvent("widget_driver_onUpdate");
    }

    public static void reportDriverAcceptSuccess(){
        YandexMetrica.reportEvent("driver_accept_succ");
    }

    public static void reportPushDriverNotifOrders(){
        YandexMetrica.reportEvent("push_driver_notif_orders");
    }

    public static void reportFastOrderBtnPress(){
        // The attribute text is fixed here, so every call sends the same value whatever the
        // context.
        YandexMetrica.reportEvent("fastOrderBtnPress", "{\"value\":\" fastTakeOrderBtnPress \"");

    }

    public static void reportHistoryOrders(){
        YandexMetrica.reportEvent("history_orders");
    }

    public static void reportManageBalance(){
        YandexMetrica.reportEvent("manage_balance");
    }

    public static void reportMessage(){
        YandexMetrica.reportEvent("message");
    }


    public static void reportMyResults(){
        YandexMetrica.reportEvent("my_results_report");

    }

    public static void reportCompanionsOpen(){
       YandexMetrica.reportEvent("companions_open");

    }

    public static void reportCompanionType(int type){
        // Any type other than 0 counts as the auto variant: 0 sends companions_passenger, while 1
        // or -1 sends companions_auto.
        String nameMetric=type==0?"companions_passenger":"companions_auto";
        YandexMetrica.reportEvent(nameMetric);

    }

    public static void reportOrdersFeedOpen(){
        YandexMetrica.reportEvent("orders_feed_open");

    }

    public static void reportPassengerExpensesOpen(){
        YandexMetrica.reportEvent("open_passsenger_expenses_report");

    }

    public static void reportPassengerSendOrderSuccess(){
        YandexMetrica.reportEvent("passenger_send_order_succ");

    }

    public static void reportPassengerDeleteOrderSuccess(){
        YandexMetrica.reportEvent("passenger_del_order_succ");

    }

    public static void reportPushClickOrder(){
        YandexMetrica.reportEvent("push_click_order");

    }

    public static void reportSupportOpen(){
        YandexMetrica.reportEvent("support_and_feedback_open");

    }

    public static void reportTimezone(String timezone){
        // The timezone text is inserted between quotes as is, without escaping; a null argument is
        // concatenated as the text null.
        YandexMetrica.reportEvent("timezone_str", "{\"value\":\""+timezone+"\"");

    }

    public static void reportUpClassOrder(Boolean key){
        // The Boolean is concatenated as true, false or, when null, null. The other reportUp
        // methods and the show/take methods near the end build their value the same way.
        YandexMetrica.reportEvent("upClassOrder", "{\"value\":\""+key+"\"");

    }

    public static void reportUpCorpClientsOrder(Boolean key){
        YandexMetrica.reportEvent("upCorpClientsOrder", "{\"value\":\""+key+"\"");

    }

    public static void reportUpDeliveryOrder(Boolean key){
        YandexMetrica.reportEvent("upDelideliveryOrder", "{\"value\":\""+key+"\"");

    }

    public static void reportUpMinivanOrder(Boolean key){
        YandexMetrica.reportEvent("upMinivanOrder", "{\"value\":\""+key+"\"");

    }

    public static void reportUpSydaZoTaxometerCheck(Boolean key){
        YandexMetrica.reportEvent("upSydaZoTaxometerCheck", "{\"value\":\""+key+"\"");

    }

    public static void reportUpUrgOrder(Boolean key){
        YandexMetrica.reportEvent("upUrgOrder", "{\"value\":\""+key+"\"");

    }

    public static void reportUpWagonOrder(Boolean key){
        YandexMetrica.reportEvent("upWagonOrder", "{\"value\":\""+key+"\"");

    }

    public static void reportValtavanForBusinessOpen(String l){
        // The argument goes under the key l rather than value; the promo code methods below use
        // the same shape.
        YandexMetrica.reportEvent("valtavan_for_business_open", "{\"l\":\""+l+"\"");

    }
    public static void reportNavigatorOrderChoice(String name){
        // The navigator name is sent as given; the setting variant below uses the same format
        // under its own event name.
        YandexMetrica.reportEvent("choiseNavigatorOrder", "{\"value\":\""+name+"\"");

    }

    public static void reportNavigatorSettingChoice(String name){
        YandexMetrica.reportEvent("choiseNavigatorSetting", "{\"value\":\""+name+"\"");

    }

    public static void reportClosestOrdersRangeChanged(Integer l){
        // Unlike the other methods, a null range throws NullPointerException from toString before
        // anything is reported.
        YandexMetrica.reportEvent("closest_orders_range_changed", "{\"range\":\""+l.toString()+"\"");

    }

    public static void reportDriverOpen(String l, String _do, int at){
        // Sends the three attributes l, do and at in one object; the int at is written as a quoted
        // string, so at 3 gives "at":"3".
        YandexMetrica.reportEvent("driver_open", "{\"l\":\""+l+"\",\"do\":\""+_do+"\",\"at\":\""+at+"\"}");

    }

    public static void reportPromoCodesOpen(String l){
        YandexMetrica.reportEvent("promo_codes_open", "{\"l\":\""+l+"\"");

    }

    public static void reportPromoCodesSend(String l){
        YandexMetrica.reportEvent("promo_codes_send", "{\"l\":\""+l+"\"");

    }

    public static void reportPromoCodesShare(String l){
        YandexMetrica.reportEvent("promo_codes_share", "{\"l\":\""+l+"\"");

    }

    public static void reportShowMapInOrder(Boolean bol){
        YandexMetrica.reportEvent("showMapInOrder", "{\"value\":\""+bol+"\"");

    }

    public static void reportShowQuanetroWidget(Boolean bol){
        YandexMetrica.reportEvent("showQuanetroWidget", "{\"value\":\""+bol+"\"");

    }

    public static void reportTakeOrderBtnSetting(Boolean bol){
        YandexMetrica.reportEvent("takeOrderBtnSettingOn", "{\"value\":\""+bol+"\"");

    }

}
