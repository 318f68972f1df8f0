/*
 * Pairs a name with order type, auto type and auto class ids. The ids are held in public Integer
 * fields behind int accessors. Each getter unboxes its field, so the field must be set before it
 * is read, or a NullPointerException follows.
 */
package kz.valtavan.aparupassenger.model;

public class TariffType {
    public Integer orderTypeId, autotypeid, autoclassid;
    public String name;

    public int getAutoclassid() {
        return autoclassid;
    }

    public int getAutotypeid() {
        return autotypeid;
    }

    public String getName() {
        return name;
    }

    public int getOrderTypeId() {
        return orderTypeId;
    }

    public void setAutoclassid(int autoclassid) {
        this.autoclassid = autoclassid;
    }

    public void setAutotypeid(int autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderTypeId(int orderTypeId) {
        this.orderTypeId = orderTypeId;
    }
}
