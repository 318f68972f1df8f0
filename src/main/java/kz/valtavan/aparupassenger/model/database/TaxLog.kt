/*
 * Ties a location reading to an order id and a taxService string; the location fields match
 * LocationLog's, with its time named loc_time.
 */
package kz.valtavan.aparupassenger.model.database

data class TaxLog(
    var id: Int = 0,
    var orderId: Int? = 0,
    var taxService: String? = "",
    var detail: String? = "",
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0,
    var altitude: Double? = 0.0,
    var loc_time: String? = "",
    var provider: String? = "none",
    var accuracy: Float? = 0.0f,
    var speed: Float? = 0.0f,
    var bearing: Float? = 0.0f
)
