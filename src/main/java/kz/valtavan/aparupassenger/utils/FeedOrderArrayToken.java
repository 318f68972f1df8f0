package kz.valtavan.aparupassenger.utils;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.model.FeedOrderModel;

/**
 * Its f() result makes gson.fromJson read accepted orders as ArrayList.
 */
public final class FeedOrderArrayToken extends c8.a_2<ArrayList<FeedOrderModel>> {
    FeedOrderArrayToken() {
        super();
    }
}
