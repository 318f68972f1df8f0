/*
 * Holds one address search result made of address text, additional address text, lat and lng as
 * Double wrappers, and a tp string. Every field starts null, and unboxing lat or lng before it is
 * set throws NullPointerException.
 */
package kz.valtavan.aparupassenger.model;

public class SearchAddressModel2 {
    private String add_addr;
    private String addr;
    private Double lat;
    private Double lng;
    private String tp;

    public String getAdd_addr() {
        return this.add_addr;
    }

    public String getAddr() {
        return this.addr;
    }

    public Double getLat() {
        return this.lat;
    }

    public Double getLng() {
        return this.lng;
    }

    public String getTp() {
        return this.tp;
    }

    public void setAdd_addr(String add_addr) {
        this.add_addr = add_addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }
}
