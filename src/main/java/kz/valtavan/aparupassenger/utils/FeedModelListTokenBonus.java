package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedModel;
import com.google.gson.reflect.TypeToken;

/**
 * Its getType() result lets updateBonusDistanceOnTime parse new feeds before writing.
 */
public final class FeedModelListTokenBonus extends TypeToken<List<? extends FeedModel>> {
    FeedModelListTokenBonus() {
        super();
    }
}
