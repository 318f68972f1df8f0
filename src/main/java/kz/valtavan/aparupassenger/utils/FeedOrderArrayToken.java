package kz.valtavan.aparupassenger.utils;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.model.FeedOrderModel;
import com.google.gson.reflect.TypeToken;

/**
 * Its getType() result makes gson.fromJson read accepted orders as ArrayList.
 */
public final class FeedOrderArrayToken extends TypeToken<ArrayList<FeedOrderModel>> {
    FeedOrderArrayToken() {
        super();
    }
}
