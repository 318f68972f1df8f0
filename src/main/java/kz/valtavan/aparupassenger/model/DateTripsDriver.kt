package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class DateTripsDriver (var date_title: String,
                            val dates:ArrayList<DatesDriver>) {

    // Compares only the dates, element by element
    override fun equals(data2: Any?): Boolean {
        if (data2 !is DateTripsDriver) {
            return false
        }
        var isItemsSame = true
        // Unequal sizes return false first, so indexing data2.dates stays in range; differing
        // date_title values still compare equal.
        return if (this.dates.size == data2.dates.size) {
            for (i in 0 until this.dates.size) {
                if(!this.dates[i].equals(data2.dates[i]))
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
