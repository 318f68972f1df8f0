/*
 * Pairs a mutable integer id with a date held as a Long.
 */
package kz.valtavan.aparupassenger.model

data class SuggestedDate(
    var id: Int,
    var date: Long,
)
