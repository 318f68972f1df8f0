/*
 * Describes a driver status with flags e and p, an image, a link, a title and t.
 */
package kz.valtavan.aparupassenger.model

data class DriverStatus(
    var t: String,
    var e: Boolean,
    val p: Boolean = false,
    var img: String,
    var link: String,
    var title: String
)
{
    /**
     * A reference match returns true; otherwise any differing field among all six returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DriverStatus) return false
        if(t!=other.t) return false
        if(e!=other.e) return false
        if(p!=other.p) return false
        if(img!=other.img) return false
        if(link!=other.link) return false
        if(title!=other.title) return false
        return true
    }
}
