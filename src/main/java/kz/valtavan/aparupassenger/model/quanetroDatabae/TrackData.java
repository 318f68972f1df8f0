/*
 * Mutable track state: free and paid distance and waiting totals, serialized strings for points,
 * sections and histories, the last support fix and the start coordinates. The constructor calls
 * reset to set the starting values.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

public class TrackData {
    public int id;
    public long sumDistanceFree;
    public long sumDistancePay;
    public long sumWaitingFree;
    public long sumWaitingPay;
    public long lastPointKey;
    public String trackPoints;
    public String trackDistSections;
    public String waitingsData;
    public long restoredDistance;
    public EstimatedLocation lastSupportPoint;
    public boolean quanetroIsWorking;
    public boolean hasLuggage;
    public String luggageHistory;
    public String orderTypeHistory;
    public long extraDistance;
    public long extraDistancePay;
    public String plgnDist;
    public String plgnDistPrice;
    public boolean checkOutOfCity = true;
    public boolean checkInPolygon = true;
    public double startLat;
    public double startLng;


    public TrackData() {
        reset();
    }

    /**
     * Not every field is cleared: id, orderTypeHistory and checkInPolygon keep their current
     * values. startLat and startLng are assigned 0L, which widens to 0.0.
     */
    public void reset() {
        sumDistanceFree = 0L;
        sumDistancePay = 0L;
        sumWaitingFree = 0L;
        sumWaitingPay = 0L;
        lastPointKey = 0L;
        trackPoints = "";
        trackDistSections = "";
        waitingsData = "";
        restoredDistance = 0L;
        lastSupportPoint = null;
        quanetroIsWorking = false;
        hasLuggage = false;
        luggageHistory = "";
        extraDistance = 0L;
        extraDistancePay = 0L;
        plgnDist = "";
        plgnDistPrice = "";
        checkOutOfCity = true;
        startLat = 0L;
        startLng = 0L;
    }
}
