/*
 * Gives Gson the List<FeedModel> type used to parse the stored feed, and keeps the creating
 * service.
 */
package kz.valtavan.aparupassenger.services;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedModel;

class FeedModelListToken extends TypeToken<List<FeedModel>> {

    final DriverFeedService service;

    FeedModelListToken(DriverFeedService service) {
        this.service = service;
    }

}
