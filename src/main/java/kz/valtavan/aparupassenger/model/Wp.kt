/*
 * Pairs a string with a latitude and longitude, both defaulting to 0.0.
 */
package kz.valtavan.aparupassenger.model

data class Wp(
    val str: String,
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
