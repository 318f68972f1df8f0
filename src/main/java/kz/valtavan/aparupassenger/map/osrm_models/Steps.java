/*
 * Holds one OSRM step of a leg, with its totals, travel mode, road name, geometry and
 * Intersections, behind plain accessors. Legs lists its steps in order.
 */
package kz.valtavan.aparupassenger.map.osrm_models;

import java.util.List;

/**
 * One manoeuvre of a leg, with the intersections it passes.
 */
public class Steps {
    private String distance;

    private String duration;

    /**
     * Holds only this step's part of the route, in the same encoding as the route's geometry.
     */
    private String geometry;

    /**
     * The travel profile used on this step, for example "driving".
     */
    private String mode;

    /**
     * The road name can be an empty string for unnamed roads.
     */
    private String name;

    private String weight;

    private List<Intersections> intersections;

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getGeometry() {
        return geometry;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getWeight() {
        return weight;
    }

    public List<Intersections> getIntersections() {
        return intersections;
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

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setIntersections(List<Intersections> intersections) {
        this.intersections = intersections;
    }

    @Override
    public String toString() {
        // Prints name first and leaves out duration, geometry, mode and weight.
        return "ClassPojo [name = " + name + ", distance = " + distance + ", intersections = " + intersections + "]";
    }
}
