/*
 * Holds an order's id, numeric and textual status, and a linked transfer order id, all mutable.
 */
package kz.valtavan.aparupassenger.model

data class NotifyOrders(
    var id: Int,
    var statusid: Int,
    var status: String,
    var transferOrderID: Int
) {
    /**
     * Compares all four fields, so changing one while stored in a hash set or map alters its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotifyOrders) return false

        if (id != other.id) return false
        if (statusid != other.statusid) return false
        if (status != other.status) return false
        if (transferOrderID != other.transferOrderID) return false

        return true
    }
}
