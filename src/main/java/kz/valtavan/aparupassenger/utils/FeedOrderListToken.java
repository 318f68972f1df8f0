package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedOrderModel;
import com.google.gson.reflect.TypeToken;

/**
 * Its getType() result lets getSavedOrdersCount parse accepted orders as a list.
 */
public final class FeedOrderListToken extends TypeToken<List<? extends FeedOrderModel>> {
    FeedOrderListToken() {
        super();
    }
}
