/*
 * Wraps a single non-null info_text string in an immutable data class.
 */
package kz.valtavan.aparupassenger.model

data class Visible_orders(
    val info_text: String,
)
