/*
 * Describes a driver's date entry serialized under explicit JSON keys, with equals and hashCode
 * overridden so that two entries differing only in their checked selection state count as the same
 * entry, for example in sets or list lookups.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class DatesDriver(
    @SerialName("date_time")
    var date_time: String,

    @SerialName("date_lable")
    var date_lable: String,

    @SerialName("car_count")
    var car_count: Int,

    @SerialName("comment")
    var comment: String,

    @SerialName("date_lable_with_day_week")
    var date_lable_with_day_week: String,

    @SerialName("checked")
    var checked: Boolean = false
) {

    // The checked flag is not part of equality.
    override fun equals(other: Any?): Boolean {

        if (other is DatesDriver) {
            if (other.date_time == null) other.date_time = ""
            // Each field is compared with ==, so string content rather than object identity
            // decides equality.
            return date_time == other.date_time && date_lable == other.date_lable && car_count == other.car_count && comment == other.comment && date_lable_with_day_week == other.date_lable_with_day_week
        }
        // Any argument that is not a DatesDriver reaches Any.equals, which compares references and
        // so yields false.
        return super.equals(other)
    }

    // Hashes the same five fields that equals compares, leaving out the checked flag.
    override fun hashCode(): Int {
        var result = date_time.hashCode()
        result = 31 * result + date_lable.hashCode()
        // car_count is already an Int, so it is folded in directly without calling hashCode.
        result = 31 * result + car_count
        result = 31 * result + comment.hashCode()
        result = 31 * result + date_lable_with_day_week.hashCode()
        return result
    }

}
