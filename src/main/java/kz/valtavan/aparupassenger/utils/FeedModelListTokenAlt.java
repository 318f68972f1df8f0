package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedModel;
import com.google.gson.reflect.TypeToken;

/**
 * Its getType() result lets removeFeedModel parse new feeds before editing them.
 */
public final class FeedModelListTokenAlt extends TypeToken<List<? extends FeedModel>> {
    FeedModelListTokenAlt() {
        super();
    }
}
