/*
 * Holds one leg of an OSRM route, with its totals, a road summary and its Steps, behind plain
 * accessors; OSRM gives one leg for each pair of consecutive waypoints.
 */
package kz.valtavan.aparupassenger.map.osrm_models;

import java.util.List;

/**
 * The part of a route between two waypoints, made of steps.
 */
public class Legs {
    /**
     * The value is kept as text, so callers must parse it. OSRM gives distance in metres, so
     * "1520.3" is about 1.5 km.
     */
    private String distance;

    private String duration;

    private String summary;

    private String weight;

    private List<Steps> steps;

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getSummary() {
        return summary;
    }

    public String getWeight() {
        return weight;
    }

    public List<Steps> getSteps() {
        return steps;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setSteps(List<Steps> steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        // Leaves out summary and weight. Each step prints through Steps.toString.
        return "ClassPojo [distance = " + distance + ", duration = " + duration + ", steps = " + steps + "]";
    }
}
