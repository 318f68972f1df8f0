/*
 * Holds an address path and its coordinate text, both plain strings.
 */
package kz.valtavan.aparupassenger.model

data class AddrPathGuess(
    var addr_path: String,
    var addr_path_ll: String
)
