/*
 * Carries id, taxiorderid, mode and act, each nullable and mutable, with no defaults.
 */
package kz.valtavan.aparupassenger.model

data class QuanetroModeChange(
    var id: Long?,
    var taxiorderid: Int?,
    var mode: String?,

    var act: String?,

    )
