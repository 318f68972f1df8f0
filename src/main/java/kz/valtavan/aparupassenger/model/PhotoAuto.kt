/*
 * Holds a mutable show flag alongside a fixed, read-only text value.
 */
package kz.valtavan.aparupassenger.model

data class PhotoAuto(var show: Boolean, val text: String)
