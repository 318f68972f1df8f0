package app.driver

import c8.a_2
import kz.valtavan.aparupassenger.model.FeedOrderModel

/**
 * This subclass fixes the List<FeedOrderModel> type argument for parsing accepted orders.
 */
class FeedOrderListType : a_2<List<FeedOrderModel>>()
