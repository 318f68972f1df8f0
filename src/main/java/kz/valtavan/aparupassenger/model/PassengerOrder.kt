/*
 * Wraps a single String, txt, as an immutable data class value.
 */
package kz.valtavan.aparupassenger.model

data class PassengerOrder(
    val txt: String
)
