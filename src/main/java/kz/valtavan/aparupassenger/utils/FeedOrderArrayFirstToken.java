package kz.valtavan.aparupassenger.utils;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.model.FeedOrderModel;
import com.google.gson.reflect.TypeToken;

/**
 * Its getType() result makes getFirstOrder parse accepted orders as ArrayList.
 */
public final class FeedOrderArrayFirstToken extends TypeToken<ArrayList<FeedOrderModel>> {
    FeedOrderArrayFirstToken() {
        super();
    }
}
