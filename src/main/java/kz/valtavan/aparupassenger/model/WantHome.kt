/*
 * Backticks let the keyword val name the flag; addr defaults to "Text" when omitted.
 */
package kz.valtavan.aparupassenger.model

data class WantHome(
    val `val`: Boolean,
    val time_left: Int?,
    val addr: String = "Text"
)
