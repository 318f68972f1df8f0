/*
 * One point: address text defaulting to empty, latitude and longitude optional.
 */
package kz.valtavan.aparupassenger.model

data class AddrPathll(
    var addr: String? = "",
    var lat: Double? = null,
    var lng: Double? = null
)
