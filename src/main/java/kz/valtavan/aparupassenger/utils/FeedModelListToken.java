package kz.valtavan.aparupassenger.utils;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedModel;

/**
 * Its f() result makes gson.fromJson read stored new feeds as FeedModel list.
 */
public final class FeedModelListToken extends c8.a_2<List<? extends FeedModel>> {
    FeedModelListToken() {
        super();
    }
}
