/*
 * Holds one selectable passenger date entry that kotlinx.serialization can serialize and @Keep
 * protects from code shrinking. Equality and hashing both ignore checked, so toggling selection
 * leaves an entry equal to its unselected copy in sets and map keys.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class DatesPassenger(
    var date_title: String,
    var date_lable: String,
    var date_time: String,
    var has_car: Boolean,
    var passenger_count: Int,
    var date_lable_with_day_week: String,
    var checked: Boolean = false,
    var package_count: Int
) {
    /**
     * Compares every field but checked, so two entries differing only in selection count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is DatesPassenger) return false
        if(date_title==null) date_title = ""
        if(other.date_title==null) other.date_title = ""
        if(date_time==null) date_time = ""
        if(other.date_time==null) other.date_time = ""
        return ((date_title == other.date_title)&&
                (date_lable == other.date_lable)&&
                (date_time == other.date_time)&&
                (date_lable == other.date_lable)&&
                (has_car == other.has_car)&&
                (passenger_count == other.passenger_count)&&
                (date_lable_with_day_week == other.date_lable_with_day_week)&&
                (passenger_count == other.passenger_count)&&
                (package_count == other.package_count)
                )
    }

    /**
     * Folds the fields equals compares, multiplying by 31 at each step, with has_car as 1 or 0;
     * leaving out checked keeps equal objects hashing alike.
     */
    override fun hashCode(): Int {
        var result = date_title.hashCode()
        result = 31 * result + date_lable.hashCode()
        result = 31 * result + date_time.hashCode()
        result = 31 * result + (if (has_car) 1 else 0)
        result = 31 * result + passenger_count
        result = 31 * result + date_lable_with_day_week.hashCode()
        result = 31 * result + package_count
        return result
    }
}
