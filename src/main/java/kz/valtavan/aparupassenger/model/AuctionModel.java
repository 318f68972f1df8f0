package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;
import java.util.List;

import json.JsonKey;
import lombok.Getter;
import lombok.Setter;

/**
 * The constructor fills every field, so getters return zero, false or an empty list rather than
 * null unless a setter passes null.
 */
public class AuctionModel {
    @Setter
    @Getter
    @JsonKey("statusID")
    Integer statusID;

    /**
     * The annotation key keeps the capital D while the field name does not.
     */
    @Setter
    @Getter
    @JsonKey("orderID")
    Integer orderId;

    @Setter
    @Getter
    @JsonKey("orderLogID")
    Integer orderLogID;

    @Setter
    @Getter
    @JsonKey("checkCallback")
    boolean checkCallback;

    @Setter
    @Getter
    @JsonKey("ordersStatus")
    List<OrderStatus> ordersStatus;

    @Setter
    @Getter
    @JsonKey("aucsID")
    List<Integer> aucsIdList;

    public AuctionModel(){
        this.statusID = 0;
        this.orderId = 0;
        this.orderLogID = 0;
        this.checkCallback = false;
        // These are mutable lists handed out by the getters. Callers adding to them change this
        // model.
        this.ordersStatus = new ArrayList<>();
        this.aucsIdList = new ArrayList<>();
    }


}
