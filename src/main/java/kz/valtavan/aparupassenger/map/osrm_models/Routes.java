/*
 * Holds one OSRM route, with its totals, its geometry and its Legs, all behind plain accessors.
 * OsrmMainModel lists the routes found.
 */
package kz.valtavan.aparupassenger.map.osrm_models;

import java.util.List;

/**
 * One route: its legs between the waypoints. Numbers stay as text.
 */
public class Routes {
    private String distance;

    private String duration;

    /**
     * A single string fits OSRM's encoded polyline geometry, which must be decoded into points
     * before drawing.
     */
    private String geometry;

    private String weight;

    /**
     * Names the metric that weight is counted in, for example "routability" or "duration".
     */
    private String weight_name;

    private List<Legs> legs;

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getGeometry() {
        return geometry;
    }

    public String getWeight() {
        return weight;
    }

    public String getWeight_name() {
        return weight_name;
    }

    public List<Legs> getLegs() {
        return legs;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setWeight_name(String weight_name) {
        this.weight_name = weight_name;
    }

    public void setLegs(List<Legs> legs) {
        this.legs = legs;
    }

    @Override
    public String toString() {
        // Leaves out geometry, weight and weight_name.
        return "ClassPojo [distance = " + distance + ", duration = " + duration + ", legs = " + legs + "]";
    }
}
