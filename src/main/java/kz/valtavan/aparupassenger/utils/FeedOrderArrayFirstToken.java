package kz.valtavan.aparupassenger.utils;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.model.FeedOrderModel;

/**
 * Its f() result makes getFirstOrder parse accepted orders as ArrayList.
 */
public final class FeedOrderArrayFirstToken extends c8.a_2<ArrayList<FeedOrderModel>> {
    FeedOrderArrayFirstToken() {
        super();
    }
}
