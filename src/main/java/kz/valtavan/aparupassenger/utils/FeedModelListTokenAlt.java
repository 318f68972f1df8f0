package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedModel;

/**
 * Its f() result lets removeFeedModel parse new feeds before editing them.
 */
public final class FeedModelListTokenAlt extends c8.a_2<List<? extends FeedModel>> {
    FeedModelListTokenAlt() {
        super();
    }
}
