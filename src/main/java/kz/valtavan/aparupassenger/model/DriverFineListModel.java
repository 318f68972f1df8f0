package kz.valtavan.aparupassenger.model;

/**
 * One unpaid fine of the driver: its id, the description and the amount.
 */
public class DriverFineListModel {
    private Integer id;
    private String str;
    private Integer sum;

    public Integer getId() {
        return id;
    }

    public String getStr() {
        return str;
    }

    public Integer getSum() {
        return sum;
    }
}
