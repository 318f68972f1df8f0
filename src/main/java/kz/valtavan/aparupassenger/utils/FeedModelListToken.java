package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedModel;
import com.google.gson.reflect.TypeToken;

/**
 * Its getType() result makes gson.fromJson read stored new feeds as FeedModel list.
 */
public final class FeedModelListToken extends TypeToken<List<? extends FeedModel>> {
    FeedModelListToken() {
        super();
    }
}
