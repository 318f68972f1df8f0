/*
 * Mutable data holder of bonus settings with one- and two-letter fields. It only stores and
 * returns values, with no checks or conversions.
 */
package kz.valtavan.aparupassenger.model;

public class BonusModel {

    /**
     * These nine fields start as null, so their getters return null until set, and unboxing any of
     * them into a primitive throws NullPointerException.
     */
    private Boolean a;
    private Integer de;
    private Integer ds;
    private Long e;
    private Integer m;
    private Long mm;
    private Long s;
    private Long te;
    private Long ts;

    /**
     * Starts as false rather than null, so it unboxes without error unless null is later passed to
     * setDistanceBonusOnTime.
     */
    private Boolean distanceBonusOnTime = false;

    /**
     * tf and b start as non-null strings, so their getters return null only if the setters were
     * given null.
     */
    private String tf = "";

    private String b = "";

    public Boolean getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public Integer getDe() {
        return de;
    }

    public Boolean getDistanceBonusOnTime() {
        return distanceBonusOnTime;
    }

    public Integer getDs() {
        return ds;
    }

    public Long getE() {
        return e;
    }

    public Integer getM() {
        return m;
    }

    public Long getMm() {
        return mm;
    }

    public Long getS() {
        return s;
    }

    public Long getTe() {
        return te;
    }

    public String getTf() {
        return tf;
    }

    public Long getTs() {
        return ts;
    }

    public void setA(Boolean a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setDe(Integer de) {
        this.de = de;
    }

    public void setDistanceBonusOnTime(Boolean distanceBonusOnTime) {
        this.distanceBonusOnTime = distanceBonusOnTime;
    }

    public void setDs(Integer ds) {
        this.ds = ds;
    }

    public void setE(Long e) {
        this.e = e;
    }

    public void setM(Integer m) {
        this.m = m;
    }

    public void setMm(Long mm) {
        this.mm = mm;
    }

    public void setS(Long s) {
        this.s = s;
    }

    public void setTe(Long te) {
        this.te = te;
    }

    public void setTf(String tf) {
        this.tf = tf;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
