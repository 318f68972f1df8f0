/*
 * Holds the route details Gson reads from JSON: an ordered list of Direction points, a passenger
 * count and two integer tariff values. There are only getters, so values arrive solely through
 * deserialization, and directions is null when the key is missing.
 */
package kz.valtavan.aparupassenger.model.interCityWvModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CreateRouteInfo {
    @SerializedName("directions")
    private List<Direction> directions;
    @SerializedName("passengers")
    private int passengers;
    @SerializedName("subtariff")
    private int subtariff;
    @SerializedName("tariff")
    private int tariff;

    public List<Direction> getDirections() {
        return directions;
    }

    public int getPassengers() {
        return passengers;
    }

    public int getSubtariff() {
        return subtariff;
    }

    public int getTariff() {
        return tariff;
    }
}
