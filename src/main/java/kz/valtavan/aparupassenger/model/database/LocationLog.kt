/*
 * Holds one location reading in mutable, nullable fields; every field has a default, so a record
 * can be built with no arguments.
 */
package kz.valtavan.aparupassenger.model.database

data class LocationLog(
    var id: Int = 0,
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0,
    var altitude: Double? = 0.0,
    var time: String? = "",
    var provider: String? = "none",
    var accuracy: Float? = 0.0f,
    var speed: Float? = 0.0f,
    var bearing: Float? = 0.0f,
    var detail: String? = ""
)
