/*
 * Describes an order offered for distribution: a timeout length, a sound name, the taxi order id,
 * details, its own id and a message, all mutable.
 */
package kz.valtavan.aparupassenger.model

data class OrderDistribute(
    var timeout_length: Int,
    var sound: String,
    var taxiorderid: Int,
    var details: String,
    var id: Int,
    var message: String
) {
    /**
     * Equal only when all six fields match; the generated hashCode uses the same fields, so
     * mutating any while hashed changes its bucket.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderDistribute) return false

        if (timeout_length != other.timeout_length) return false
        if (sound != other.sound) return false
        if (taxiorderid != other.taxiorderid) return false
        if (details != other.details) return false
        if (id != other.id) return false
        if (message != other.message) return false

        return true
    }
}
