/*
 * Pairs a filter's boolean value with a flag saying whether it is disabled.
 */
package kz.valtavan.aparupassenger.model

data class ItemFilterOrder(val value: Boolean, val is_disabled : Boolean ) {
    /**
     * Both fields must match, the same fields the generated hashCode uses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemFilterOrder) return false
        if (value != other.value) return false
        if (is_disabled != other.is_disabled) return false
        return true
    }
}
