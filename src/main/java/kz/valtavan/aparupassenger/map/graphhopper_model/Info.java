package kz.valtavan.aparupassenger.map.graphhopper_model;

public class Info
{
    /**
     * The setter stores the caller's array itself, not a copy, so later edits to that array show
     * through the getter.
     */
    private String[] copyrights;

    private String took;

    public String[] getCopyrights ()
    {
        return copyrights;
    }

    public String getTook ()
    {
        return took;
    }

    public void setCopyrights (String[] copyrights)
    {
        this.copyrights = copyrights;
    }

    public void setTook (String took)
    {
        this.took = took;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [copyrights = "+copyrights+", took = "+took+"]";
    }
}
