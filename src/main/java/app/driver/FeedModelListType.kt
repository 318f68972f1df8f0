package app.driver

import com.google.gson.reflect.TypeToken
import kz.valtavan.aparupassenger.model.FeedModel

/**
 * This subclass fixes the List<FeedModel> type argument. Its type is passed to gson.fromJson.
 */
class FeedModelListType : TypeToken<List<FeedModel>>()
