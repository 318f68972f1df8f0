/*
 * Holds an Integer id, an Integer os and a String s with plain getters and setters. All three
 * start null and are stored without checks.
 */
package kz.valtavan.aparupassenger.model;

public class FeedCheckUpRecord
{
    private Integer id;
    private Integer os;
    private String s;

    public Integer getId() {
        return id;
    }

    public Integer getOs() {
        return os;
    }

    public String getS() {
        return s;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public void setS(String s) {
        this.s = s;
    }
}
