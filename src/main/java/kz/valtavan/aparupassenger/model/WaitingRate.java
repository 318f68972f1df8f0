/*
 * Stores one waiting entry: a position as boxed latitude and longitude, plus DateStart and
 * Duration kept as Strings. It is Serializable so that Taksometr, which holds a list of these, can
 * be serialized along with them. All fields start null.
 */
package kz.valtavan.aparupassenger.model;

import java.io.Serializable;

public class WaitingRate implements Serializable {

    private Double latitude, longitude;

    private String DateStart, Duration;

    public String getDateStart() {
        return DateStart;
    }

    public String getDuration() {
        return Duration;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setDateStart(String dateStart) {
        DateStart = dateStart;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
