package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class DateTripsDriver (var date_title: String,
                            val dates:ArrayList<DatesDriver>) {

    // Compares only the dates, element by element
    override fun equals(other: Any?): Boolean {
        if (other !is DateTripsDriver) {
            return false
        }
        var isItemsSame = true
        // Unequal sizes return false first, so indexing other.dates stays in range; differing
        // date_title values still compare equal.
        return if (this.dates.size == other.dates.size) {
            for (i in 0 until this.dates.size) {
                if(!this.dates[i].equals(other.dates[i]))
                {
                    isItemsSame = false
                    break
                }
            }
            isItemsSame
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return dates.hashCode()
    }
}
