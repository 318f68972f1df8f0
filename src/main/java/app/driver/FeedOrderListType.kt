/*
 * Gson type token fixing the List<FeedOrderModel> type argument for parsing.
 */
package app.driver

import com.google.gson.reflect.TypeToken
import kz.valtavan.aparupassenger.model.FeedOrderModel

class FeedOrderListType : TypeToken<List<FeedOrderModel>>()
