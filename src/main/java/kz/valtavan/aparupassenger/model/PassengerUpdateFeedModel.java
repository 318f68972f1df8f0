/*
 * Holds one event record: orderLogID, statusID, a string value, auction records in auc, an advert,
 * controls, and notification orders in notif_orders. orderLogID, statusID, value and auc are
 * public fields that also have getters and setters, while advert, controls and notif_orders are
 * private. Every field starts null and nothing here fills it, so each list needs a null check
 * before it is iterated.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

/**
 * Событие
 */
public class PassengerUpdateFeedModel {


    public Integer orderLogID;
    public Integer statusID;
    public String value;


    public List<RecordModel> auc;

    public List<RecordModel> getAuc() {
        return auc;
    }

    public void setAuc(List<RecordModel> auc) {
        this.auc = auc;
    }

    private Advert advert;


    public Advert getAdvert() {
        return advert;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }


    private List<Control> controls;

    public List<Control> getControls() {
        return controls;
    }

    public void setControls(List<Control> controls) {
        this.controls = controls;
    }

    public Integer getOrderLogID() {
        return orderLogID;
    }

    public void setOrderLogID(Integer orderLogID) {
        this.orderLogID = orderLogID;
    }

    public Integer getStatusID() {
        return statusID;
    }

    public void setStatusID(Integer statusID) {
        this.statusID = statusID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private List<NotifyOrders> notif_orders;

    public List<NotifyOrders> getNotif_orders() {
        return notif_orders;
    }

    public void setNotif_orders(List<NotifyOrders> notif_orders) {
        this.notif_orders = notif_orders;
    }
}
