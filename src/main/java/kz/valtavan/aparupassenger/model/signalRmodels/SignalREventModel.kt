/*
 * Pairs one FeedModel order with a type string in a data class with read-only properties.
 */
package kz.valtavan.aparupassenger.model.signalRmodels

import kz.valtavan.aparupassenger.model.FeedModel

data class SignalREventModel(val feed_order: FeedModel, val type: String)
