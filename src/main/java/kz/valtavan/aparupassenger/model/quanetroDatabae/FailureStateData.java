/*
 * Record pairing an order id and a data string with an inform flag and a row id.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

public class FailureStateData {
    public int id;
    public int orderId;
    public boolean inform;
    public String data;

    public FailureStateData() {
        id = 0;
        orderId = 0;
        inform = false;
        data = "";
    }

    public FailureStateData(int id, int orderId, boolean inform, String data) {
        this.id = id;
        this.orderId = orderId;
        this.inform = inform;
        this.data = data;
    }


    /**
     * Leaves id at its default 0 and, unlike the no-arg constructor, keeps data exactly as given,
     * even null.
     */
    public FailureStateData(int orderId, boolean inform, String data) {
        this.orderId = orderId;
        this.inform = inform;
        this.data = data;
    }
}
