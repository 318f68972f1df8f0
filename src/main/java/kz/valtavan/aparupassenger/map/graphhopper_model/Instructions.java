/*
 * Data holder for one routing instruction step: its text, sign, distance, time and an interval
 * array. All of these are kept as strings, with no parsing or checks.
 */
package kz.valtavan.aparupassenger.map.graphhopper_model;

public class Instructions {
    private String distance;

    /**
     * Held as a string array, so callers that need positions must parse each element; a null array
     * stays null.
     */
    private String[] interval;

    /**
     * Kept as a string, so comparing it to numeric codes needs a parse first.
     */
    private String sign;

    private String text;

    private String time;

    public String getDistance ()
    {
        return distance;
    }

    public String[] getInterval ()
    {
        return interval;
    }

    public String getSign ()
    {
        return sign;
    }

    public String getText ()
    {
        return text;
    }

    public String getTime ()
    {
        return time;
    }

    public void setDistance (String distance)
    {
        this.distance = distance;
    }

    public void setInterval (String[] interval)
    {
        this.interval = interval;
    }

    public void setSign (String sign)
    {
        this.sign = sign;
    }

    public void setText (String text)
    {
        this.text = text;
    }

    public void setTime (String time)
    {
        this.time = time;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [sign = "+sign+", time = "+time+", text = "+text+", distance = "+distance+", interval = "+interval+"]";
    }
}
