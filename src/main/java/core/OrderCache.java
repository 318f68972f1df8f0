package core;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.model.CompanionOrderModel;

/**
 * The companion order lists shared by the list screen, its rows and the create/edit form, by order
 * type: 1 driver offers, 2 passenger requests. The lists are never replaced, only changed in place.
 */
public final class OrderCache {
    public static final List<CompanionOrderModel> driverOrders = new ArrayList<>();
    public static final List<CompanionOrderModel> passengerOrders = new ArrayList<>();

    private OrderCache() {
    }
}
