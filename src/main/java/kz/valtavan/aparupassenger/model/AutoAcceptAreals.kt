/*
 * Named area with an id and coordinates as nested float arrays.
 */
package kz.valtavan.aparupassenger.model

data class AutoAcceptAreals(
    val id: String = "",
    val name: String = "",
    val coords: Array<Array<Float>>
)
