package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedOrderModel;

/**
 * Its f() result lets getSavedOrdersCount parse accepted orders as a list.
 */
public final class FeedOrderListToken extends c8.a_2<List<? extends FeedOrderModel>> {
    FeedOrderListToken() {
        super();
    }
}
