/*
 * Holds a locality's id, name, extra text and centre point as read-only values. No setters exist,
 * so only reflection-based filling such as Gson's can set them.
 */
package kz.valtavan.aparupassenger.model;

/**
 * A city (locality) record. The JSON keys are the capitalised Record* names.
 */
public class CityModel {
    private String RecordExt;
    private Integer RecordID;
    /**
     * The coordinates are boxed. A record without them gives null here, and unboxing that null
     * throws NullPointerException.
     */
    private Double RecordLatitude;
    private Double RecordLongitude;
    private String RecordName;

    public String getRecordExt() {
        return this.RecordExt;
    }

    public Integer getRecordID() {
        return this.RecordID;
    }

    public Double getRecordLatitude() {
        return this.RecordLatitude;
    }

    public Double getRecordLongitude() {
        return this.RecordLongitude;
    }

    public String getRecordName() {
        return this.RecordName;
    }
}
