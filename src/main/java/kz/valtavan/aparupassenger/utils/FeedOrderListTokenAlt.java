/*
 * Supplies a Gson type token so containsOrder can parse stored accepted orders as a FeedOrderModel
 * list.
 */
package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedOrderModel;
import com.google.gson.reflect.TypeToken;

public final class FeedOrderListTokenAlt extends TypeToken<List<? extends FeedOrderModel>> {
    FeedOrderListTokenAlt() {
        super();
    }
}
