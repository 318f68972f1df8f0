package kz.valtavan.aparupassenger.map.graphhopper_model;

/**
 * GraphHopper's "points" object when points_encoded is false: a GeoJSON LineString whose
 * coordinates are [lon, lat] pairs, kept as text.
 */
public class Points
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
