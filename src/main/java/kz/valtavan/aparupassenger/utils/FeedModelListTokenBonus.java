package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedModel;

/**
 * Its f() result lets updateBonusDistanceOnTime parse new feeds before writing.
 */
public final class FeedModelListTokenBonus extends c8.a_2<List<? extends FeedModel>> {
    FeedModelListTokenBonus() {
        super();
    }
}
