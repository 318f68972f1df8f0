/*
 * Pairs an address path with coordinates given as a list of AddrPathll points.
 */
package kz.valtavan.aparupassenger.model

data class AddrPathGuessTrue(
    var addr_path: String,
    var addr_path_ll: List<AddrPathll>
)
