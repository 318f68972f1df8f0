/*
 * Plain data holder for a routing response that ties together a Hints block, an Info block and an
 * array of Paths. Each setter stores the given reference as is and each getter returns it, so
 * nulls pass through unchanged.
 */
package kz.valtavan.aparupassenger.map.graphhopper_model;

public class GraphhopperMainModel  {

    private Hints hints;

    private Info info;

    private Paths[] paths;

    public Hints getHints ()
    {
        return hints;
    }

    public Info getInfo ()
    {
        return info;
    }

    public Paths[] getPaths ()
    {
        return paths;
    }

    public void setHints (Hints hints)
    {
        this.hints = hints;
    }

    public void setInfo (Info info)
    {
        this.info = info;
    }

    public void setPaths (Paths[] paths)
    {
        this.paths = paths;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [paths = "+paths+", hints = "+hints+", info = "+info+"]";
    }
}
