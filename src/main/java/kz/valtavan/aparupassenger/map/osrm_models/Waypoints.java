/*
 * Holds one requested point as OSRM snapped it to the road, behind plain accessors.
 */
package kz.valtavan.aparupassenger.map.osrm_models;

/**
 * A requested point snapped to the road: name and [lon, lat] as text.
 */
public class Waypoints {
    /**
     * An opaque OSRM string that can be sent back in a later request to snap the same point
     * faster.
     */
    private String hint;

    private String name;

    /**
     * Longitude comes first, so in ["76.9", "43.2"] the latitude is at index 1.
     */
    private String[] location;

    public String getHint() {
        return hint;
    }

    public String getName() {
        return name;
    }

    public String[] getLocation() {
        return location;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String[] location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "ClassPojo [name = " + name + ", location = " + location + "]";
    }
}
