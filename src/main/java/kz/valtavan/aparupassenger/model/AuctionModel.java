/*
 * Holder for auction state. Lombok generates its accessors from the @Getter and @Setter
 * annotations, and Gson takes its JSON keys from @SerializedName.
 */
package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

public class AuctionModel {
    @Setter
    @Getter
    @SerializedName("statusID")
    Integer statusID;

    @Setter
    @Getter
    @SerializedName("orderID")
    Integer orderId;

    @Setter
    @Getter
    @SerializedName("orderLogID")
    Integer orderLogID;

    @Setter
    @Getter
    @SerializedName("checkCallback")
    boolean checkCallback;

    @Setter
    @Getter
    @SerializedName("ordersStatus")
    List<OrderStatus> ordersStatus;

    @Setter
    @Getter
    @SerializedName("aucsID")
    List<Integer> aucsIdList;

    /**
     * Sets zero, false and empty lists so a fresh instance returns no nulls. Gson uses this
     * no-argument constructor, so these defaults stay for any keys absent from the input.
     */
    public AuctionModel(){
        this.statusID = 0;
        this.orderId = 0;
        this.orderLogID = 0;
        this.checkCallback = false;
        this.ordersStatus = new ArrayList<>();
        this.aucsIdList = new ArrayList<>();
    }


}
