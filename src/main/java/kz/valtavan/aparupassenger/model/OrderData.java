/*
 * Holds the order a passenger is composing: pickup and drop-off text and GeoPoints, further stops
 * as MapMarkers, description, auction flag, vehicle type, order type and class ids, price,
 * formatting and tariff strings, cashless flag, tariff key and a PaymentMethod. Alongside these it
 * keeps UI state, reached only through getters and setters: which address is being picked, and an
 * info text with its click flag. The other fields are public and are read or written directly, and
 * reset() lets one instance be reused for the next order.
 */
package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;

import app.ui.MapMarker;

import org.osmdroid.util.GeoPoint;

public class OrderData {

    /**
     * Field initializers below run before this body, so most fields receive the same default
     * twice; tempTarrifId and paymentMethod get their starting values only here.
     */
    public OrderData() {
        // start
        addressFromText = "";
        addressToText = "";
        descriptionText = "";
        isAuction = false;

        // loc
        addressFromLoc = null;
        addressToLoc = null;

        // ui
        isAddressSelectFrom = false;
        isAddressSelectTo = false;
        isAddressSelectNext = false;
        infoText = "";
        isInfoTextViewOnClick = false;

        // next
        nextAddressesList = new ArrayList<>(3);

        autoTypeID = 1;
        orderTypeId = 1;
        autoClassId = 1;

        price = 0;

        priceFormat = "";
        tariffText = "";
        markup_format = "";
        markup_k = 1d;

        cc_cashless = "yes";

        trf = "default"; // by default

        tempTarrifId = 0;
        paymentMethod = new PaymentMethod();
    }

    public String addressFromText;
    public String addressToText;
    /**
     * Holds the stops after the pickup in list order. getNextAddressesList hands out this same
     * list, so edits made through it change the order.
     */
    public ArrayList<MapMarker> nextAddressesList;

    public int tempTarrifId;

    public GeoPoint getAddressFromLoc() {
        return addressFromLoc;
    }

    public PaymentMethod paymentMethod;

    /**
     * The select-flag getters return the stored Boolean as is, so a null passed to a setter comes
     * back null and throws if unboxed.
     */
    public Boolean getAddressSelectFrom() {
        return isAddressSelectFrom;
    }

    public Boolean getAddressSelectNext() {
        return isAddressSelectNext;
    }

    public Boolean getAddressSelectTo() {
        return isAddressSelectTo;
    }

    public GeoPoint getAddressToLoc() {
        return addressToLoc;
    }

    public String getInfoText() {
        return infoText;
    }


    public Boolean getInfoTextViewOnClick() {
        return isInfoTextViewOnClick;
    }

    public void setAddressSelectFrom(Boolean addressSelectFrom) {
        isAddressSelectFrom = addressSelectFrom;
    }

    public void setAddressSelectNext(Boolean addressSelectNext) {
        isAddressSelectNext = addressSelectNext;
    }

    public void setAddressSelectTo(Boolean addressSelectTo) {
        isAddressSelectTo = addressSelectTo;
    }


    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public void setInfoTextViewOnClick(Boolean infoTextViewOnClick) {
        isInfoTextViewOnClick = infoTextViewOnClick;
    }

    public String descriptionText;
    public Boolean isAuction = false;

    // loc
    public GeoPoint addressFromLoc = null;
    public GeoPoint addressToLoc = null; // optional


    // ui
    private Boolean isAddressSelectFrom = false;
    private Boolean isAddressSelectTo = false;
    private Boolean isAddressSelectNext = false;
    private String infoText = "";
    private Boolean isInfoTextViewOnClick = false;

    public Integer autoTypeID = 1;
    public Integer orderTypeId = 1;
    public Integer autoClassId = 1;

    public Integer price = 0;

    public String priceFormat = "";
    public String tariffText = "";
    public String markup_format = "";
    public Double markup_k = 1d;

    public String cc_cashless = "yes";


    private void reset_cc_cashes() {
        cc_cashless = "yes";
    }


    public String trf = "default"; // by default

    /**
     * Restores the address, price and type fields to their constructor defaults. The select flags,
     * infoText, tariffText, the markup fields and tempTarrifId keep their current values, and
     * paymentMethod gets a new PaymentMethod, as in the constructor.
     */
    public void reset() {

        // start
        addressFromText = "";
        addressToText = "";
        descriptionText = "";
        isAuction = false;

        // loc
        addressFromLoc = null;
        addressToLoc = null;

        // A new list is made instead of clearing the old one, so a reference taken earlier from
        // getNextAddressesList keeps the old stops and is no longer tied to this order.
        nextAddressesList = new ArrayList<>(3);

        autoTypeID = 1;
        orderTypeId = 1;
        autoClassId = 1;

        price = 0;

        priceFormat = "";

        cc_cashless = "yes";

        trf = "default"; // by default

        paymentMethod = new PaymentMethod();
    }

    /**
     * True when there is neither a drop-off point nor a further stop, so only the pickup remains;
     * addressFromLoc is not examined. Throws NullPointerException if nextAddressesList was set to
     * null.
     */
    public boolean onlyFromLocNotEmpty() {
        return addressToLoc == null && nextAddressesList.size() == 0;
    }

    public ArrayList<MapMarker> getNextAddressesList() {
        return nextAddressesList;
    }
}
