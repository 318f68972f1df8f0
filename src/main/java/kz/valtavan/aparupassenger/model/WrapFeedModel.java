/*
 * Holds one String and one Integer, both null until set, behind plain getters and setters.
 */
package kz.valtavan.aparupassenger.model;

public class WrapFeedModel {
    private String v;
    private Integer c;


    public Integer getC() {
        return c;
    }

    public String getV() {
        return v;
    }

    public void setC(Integer c) {
        this.c = c;
    }

    public void setV(String v) {
        this.v = v;
    }
}
