/*
 * Data holder for one route within a routing response. It holds numeric measures (distance, time,
 * weight, ascend, descend) as strings, a bbox string array, step Instructions, and geometry both
 * as a Points object and as a points_encoded string. Nested objects and arrays are stored by
 * reference, and no field is checked or converted, so every consumer parses the strings itself.
 */
package kz.valtavan.aparupassenger.map.graphhopper_model;

public class Paths
{
    private String ascend;

    /**
     * Each element is a string that must be parsed before it can be used as a coordinate, and the
     * array is shared with whoever set it.
     */
    private String[] bbox;

    private String descend;

    private String distance;

    private Instructions[] instructions;

    /**
     * Nothing here keeps this in step with points_encoded, so either may be null on its own.
     */
    private Points points;

    private String points_encoded;

    /**
     * Nested holder for the waypoint positions; null until set.
     */
    private Snapped_waypoints snapped_waypoints;

    private String time;

    private String weight;

    public String getAscend ()
    {
        return ascend;
    }

    public String[] getBbox ()
    {
        return bbox;
    }

    public String getDescend ()
    {
        return descend;
    }

    public String getDistance ()
    {
        return distance;
    }

    public Instructions[] getInstructions ()
    {
        return instructions;
    }

    public Points getPoints ()
    {
        return points;
    }

    public String getPoints_encoded ()
    {
        return points_encoded;
    }

    public Snapped_waypoints getSnapped_waypoints ()
    {
        return snapped_waypoints;
    }

    public String getTime ()
    {
        return time;
    }

    public String getWeight ()
    {
        return weight;
    }

    public void setAscend (String ascend)
    {
        this.ascend = ascend;
    }

    public void setBbox (String[] bbox)
    {
        this.bbox = bbox;
    }

    public void setDescend (String descend)
    {
        this.descend = descend;
    }

    public void setDistance (String distance)
    {
        this.distance = distance;
    }

    public void setInstructions (Instructions[] instructions)
    {
        this.instructions = instructions;
    }

    public void setPoints (Points points)
    {
        this.points = points;
    }

    public void setPoints_encoded (String points_encoded)
    {
        this.points_encoded = points_encoded;
    }

    public void setSnapped_waypoints (Snapped_waypoints snapped_waypoints)
    {
        this.snapped_waypoints = snapped_waypoints;
    }

    public void setTime (String time)
    {
        this.time = time;
    }

    public void setWeight (String weight)
    {
        this.weight = weight;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [points_encoded = "+points_encoded+", time = "+time+", distance = "+distance+", weight = "+weight+", instructions = "+instructions+", bbox = "+bbox+", snapped_waypoints = "+snapped_waypoints+", points = "+points+", descend = "+descend+", ascend = "+ascend+"]";
    }
}
