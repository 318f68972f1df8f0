package app.driver

import c8.a_2
import kz.valtavan.aparupassenger.model.FeedModel

/**
 * This subclass fixes the List<FeedModel> type argument. Its f() is passed to gson.fromJson.
 */
class FeedModelListType : a_2<List<FeedModel>>()
