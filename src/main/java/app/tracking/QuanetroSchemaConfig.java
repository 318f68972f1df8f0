package app.tracking;

import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.Tariff;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EventData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.FailureStateData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.PositionData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.QuanetroStateData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.TrackData;

import app.common.SqlStore;

/**
 * Declares the local SQL schema for tracking: one database, "tracking_db", with seven tables, each
 * bound to the model class whose fields fill it. orders and tariffs keep fields of FeedOrderModel
 * and Tariff. positions, route_events, tracks, sendind_quanetro_state and failure_state_data hold
 * the quanetro's own records. Table and column names are used exactly as written.
 */
public class QuanetroSchemaConfig implements SqlStore.SchemaConfigurer {

    /**
     * The chain runs in order: setTableName opens a table, then its primary key follows, then its
     * columns, and every call names the same class as its table. Each column takes a field name,
     * then a second name, then a type string (integer, long, double, float, boolean or text). The
     * second name is empty in most calls; where given, it is the snake_case form, as in
     * timeOfDevice and time_of_device. Only positions, route_events and failure_state_data are
     * marked auto-increment. orders is keyed by taxiorderid, with the second name "id", and also
     * lists taxiorderid as an ordinary column. tariffs carries the scalar values read by
     * QuanetroCalculator.startOrder, such as fix_price, min_rate, free_waiting_sec and overprice,
     * but none of the stair lists. tracks holds per-route totals, points, waitings, restored
     * distance and the luggage flag.
     */
    @Override
    public void configure(SqlStore.SchemaBuilder builder) {
        // таблица orders
        builder.setDatabaseName("tracking_db")
                .setTableName("orders", FeedOrderModel.class)
                .setPrimaryKey("taxiorderid", "id", "integer", FeedOrderModel.class)
                .addColumn("taxiorderid", "taxiorderid", "integer", FeedOrderModel.class)
                .addColumn("autotypeid", "", "integer", FeedOrderModel.class)
                .addColumn("autoclassid", "", "integer", FeedOrderModel.class)
                .addColumn("isauction", "", "boolean", FeedOrderModel.class)
                .addColumn("isonline", "", "boolean", FeedOrderModel.class)
                .addColumn("preferfee", "", "double", FeedOrderModel.class)
                .addColumn("ordertypeid", "", "integer", FeedOrderModel.class)
                .addColumn("meetingdatetime", "", "text", FeedOrderModel.class)
                .addColumn("regularclient", "", "boolean", FeedOrderModel.class)
                .addColumn("createdon", "", "text", FeedOrderModel.class)
                .addColumn("accepted_at", "", "text", FeedOrderModel.class)
                .addColumn("perhour", "", "boolean", FeedOrderModel.class)
                .addColumn("luggage", "", "text", FeedOrderModel.class)
                .addColumn("details", "", "text", FeedOrderModel.class)
                .addColumn("fellowtraveller", "", "text", FeedOrderModel.class)
                .addColumn("passengers", "", "integer", FeedOrderModel.class)
                .addColumn("weight", "", "double", FeedOrderModel.class)
                .addColumn("capacity", "", "double", FeedOrderModel.class)
                .addColumn("bodytypename", "", "text", FeedOrderModel.class)
                .addColumn("loadingtypename", "", "text", FeedOrderModel.class)
                .addColumn("iscashless", "", "boolean", FeedOrderModel.class)
                .addColumn("cp_preview", "", "text", FeedOrderModel.class)
                .addColumn("cp_full", "", "text", FeedOrderModel.class)
                .addColumn("clientname", "", "text", FeedOrderModel.class)
                .addColumn("hascoord", "", "boolean", FeedOrderModel.class)
                .addColumn("transferaccount", "", "text", FeedOrderModel.class)
                .addColumn("partner", "", "text", FeedOrderModel.class)
                .addColumn("desc", "", "text", FeedOrderModel.class)
                .addColumn("phonehome", "", "text", FeedOrderModel.class)
                .addColumn("phonecell", "", "text", FeedOrderModel.class)
                .addColumn("wherecallto", "", "text", FeedOrderModel.class)
                .addColumn("orderstatusid", "", "integer", FeedOrderModel.class)
                .addColumn("isbonus", "", "boolean", FeedOrderModel.class)
                .addColumn("lat", "", "double", FeedOrderModel.class)
                .addColumn("lng", "", "double", FeedOrderModel.class)
                .addColumn("markup", "", "integer", FeedOrderModel.class)
                .addColumn("mode_total_price", "", "text", FeedOrderModel.class)

                // таблица tariffs
                .setTableName("tariffs", Tariff.class)
                .setPrimaryKey("id", "", "integer", Tariff.class)
                .addColumn("localityid", "", "integer", Tariff.class)
                .addColumn("autotypeid", "", "integer", Tariff.class)
                .addColumn("ordertypeid", "", "integer", Tariff.class)
                .addColumn("fix_price", "", "double", Tariff.class)
                .addColumn("min_rate", "", "double", Tariff.class)
                .addColumn("luggage_rate", "", "double", Tariff.class)
                .addColumn("free_waiting_sec", "", "integer", Tariff.class)
                .addColumn("overprice", "", "double", Tariff.class)
                .addColumn("details", "", "text", Tariff.class)
                .addColumn("isActual", "", "boolean", Tariff.class)
                .addColumn("markup_correct", "", "integer", Tariff.class)
                .addColumn("isVisiblePaidWaiting", "", "boolean", Tariff.class)
                .addColumn("confirm_trashhold", "", "integer", Tariff.class)
                .addColumn("taxiorderid", "", "integer", Tariff.class)

                .setTableName("positions", PositionData.class)
                .setPrimaryKey("id", "", "integer", PositionData.class)
                .setAutoIncrement(true, PositionData.class)
                .addColumn("key", "", "long", PositionData.class)
                .addColumn("provider", "", "text", PositionData.class)
                .addColumn("time", "", "long", PositionData.class)
                .addColumn("timeOfDevice", "time_of_device", "long", PositionData.class)
                .addColumn("latitude", "", "double", PositionData.class)
                .addColumn("longitude", "", "double", PositionData.class)
                .addColumn("accuracy", "", "float", PositionData.class)
                .addColumn("speed", "", "float", PositionData.class)
                .addColumn("bearing", "", "double", PositionData.class)
                .addColumn("extractingMethod", "extracting_method", "text", PositionData.class)
                .addColumn("trustLevel", "", "float", PositionData.class)
                .addColumn("angle", "", "double", PositionData.class)
                .addColumn("orderId", "order_id", "integer", PositionData.class)

                .setTableName("route_events", EventData.class)
                .setPrimaryKey("id", "", "integer", EventData.class)
                .setAutoIncrement(true, EventData.class)
                .addColumn("time", "", "long", EventData.class)
                .addColumn("name", "", "text", EventData.class)
                .addColumn("action", "", "text", EventData.class)
                .addColumn("positionKey", "position_key", "long", EventData.class)
                .addColumn("orderId", "order_id", "integer", EventData.class)

                .setTableName("tracks", TrackData.class)
                .setPrimaryKey("id", "", "integer", TrackData.class)
                .addColumn("sumDistanceFree", "sum_distance_free", "long", TrackData.class)
                .addColumn("sumDistancePay", "sum_distance_pay", "long", TrackData.class)
                .addColumn("sumWaitingFree", "sum_waiting_free", "long", TrackData.class)
                .addColumn("sumWaitingPay", "sum_waiting_pay", "long", TrackData.class)
                .addColumn("lastPointKey", "last_point_key", "long", TrackData.class)
                .addColumn("trackPoints", "track_points", "text", TrackData.class)
                .addColumn("waitingsData", "waitings_data", "text", TrackData.class)
                .addColumn("restoredDistance", "restored_distance", "long", TrackData.class)
                .addColumn("quanetroIsWorking", "quanetro_is_working", "boolean", TrackData.class)
                .addColumn("hasLuggage", "has_luggage", "boolean", TrackData.class)
                .addColumn("luggageHistory", "luggage_history", "text", TrackData.class)
                .addColumn("orderTypeHistory", "order_type_history", "text", TrackData.class)

                .setTableName("sendind_quanetro_state", QuanetroStateData.class)
                .setPrimaryKey("id", "", "integer", QuanetroStateData.class)
                .addColumn("data", "", "text", QuanetroStateData.class)

                .setTableName("failure_state_data", FailureStateData.class)
                .setPrimaryKey("id", "", "integer", FailureStateData.class)
                .setAutoIncrement(true, FailureStateData.class)
                .addColumn("orderId", "order_id", "integer", FailureStateData.class)
                .addColumn("inform", "inform", "boolean", FailureStateData.class)
                .addColumn("data", "data", "text", FailureStateData.class);
    }


}
