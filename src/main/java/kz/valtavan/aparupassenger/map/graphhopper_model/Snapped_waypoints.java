package kz.valtavan.aparupassenger.map.graphhopper_model;

/**
 * The request points snapped to the road network, with the same shape as Points.
 */
public class Snapped_waypoints
{
    private String type;

    private String[][] coordinates;

    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public String[][] getCoordinates ()
    {
        return coordinates;
    }

    public void setCoordinates (String[][] coordinates)
    {
        this.coordinates = coordinates;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [type = "+type+", coordinates = "+coordinates+"]";
    }
}
