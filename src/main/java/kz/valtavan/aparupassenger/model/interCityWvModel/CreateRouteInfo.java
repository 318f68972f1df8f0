package kz.valtavan.aparupassenger.model.interCityWvModel;

import java.util.List;

import x7.c_2;

/**
 * Read-only holder with no setters. getDirections returns the stored list itself, so callers that
 * change it change this object.
 */
public class CreateRouteInfo {
    @c_2("directions")
    private List<Direction> directions;
    @c_2("passengers")
    private int passengers;
    @c_2("subtariff")
    private int subtariff;
    @c_2("tariff")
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
