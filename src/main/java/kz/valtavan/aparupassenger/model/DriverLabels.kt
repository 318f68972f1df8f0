/*
 * Pairs two strings, t and c; equals holds only when both match, after a reference check.
 */
package kz.valtavan.aparupassenger.model

data class DriverLabels(
    var t: String,
    var c: String
  )
{

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DriverLabels) return false
        if(t != other.t) return false
        if(c != other.c) return false
        return true
    }
}
