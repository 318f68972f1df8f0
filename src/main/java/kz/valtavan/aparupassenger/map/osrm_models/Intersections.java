/*
 * Data holder for one intersection on a route: bearings, entry and location as string arrays, plus
 * in and out values as strings.
 */
package kz.valtavan.aparupassenger.map.osrm_models;

public class Intersections {
    private String[] bearings;

    /**
     * Kept as strings rather than booleans, so each element needs parsing before it is used as a
     * flag.
     */
    private String[] entry;

    /**
     * Kept as a string and null until set, so numeric use needs a parse.
     */
    private String in;

    private String[] location;

    private String out;

    public String[] getBearings() {
        return bearings;
    }

    public String[] getEntry() {
        return entry;
    }

    public String getIn() {
        return in;
    }

    public String[] getLocation() {
        return location;
    }

    public String getOut() {
        return out;
    }

    public void setBearings(String[] bearings) {
        this.bearings = bearings;
    }

    public void setEntry(String[] entry) {
        this.entry = entry;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public void setLocation(String[] location) {
        this.location = location;
    }

    public void setOut(String out) {
        this.out = out;
    }

    @Override
    public String toString() {
        return "ClassPojo [location = " + location + ", entry = " + entry + ", bearings = " + bearings + ", in = " + in + ", out = " + out + "]";
    }
}
