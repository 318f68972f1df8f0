package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CheckRouteTaxiDetailsModel (
    val price_full: Double,
    val lat_meet_place: Double,
    val lng_meet_place: Double,
    val meet_place: String,
    val price_meeting_address: Double,
    val comment : String,
    var button_title : String = "",
    val dates_trip: ArrayList<DateTripsPassenger>,
    val price_seat: Double,
    val price_package: Double,
    val schedule_header: String
) {
    // Hashes only the comment, which equals always compares, so equal models hash alike
    override fun hashCode(): Int = comment.hashCode()

    // Compares only the sizes of the first three date groups, the comment and the dates of the first group
    override fun equals(other: Any?): Boolean {
        if (other !is CheckRouteTaxiDetailsModel) {
            return false
        }
        var isItemsSame = true
        // A group missing from both models counts as matching; groups 1 and 2 match by size
        // only, so different dates of equal count compare equal.
        return if (this.dates_trip.getOrNull(0)?.dates?.size == other.dates_trip.getOrNull(0)?.dates?.size
            && this.dates_trip.getOrNull(1)?.dates?.size == other.dates_trip.getOrNull(1)?.dates?.size
            && this.dates_trip.getOrNull(2)?.dates?.size == other.dates_trip.getOrNull(2)?.dates?.size
            && this.comment == other.comment
        ) {
            // Sizes already match here, so indexing other by i stays in range.
            for (i in 0 until (this.dates_trip.getOrNull(0)?.dates?.size ?: 0)) {
                if (!this.dates_trip[0].dates[i].equals(other.dates_trip[0].dates[i])) {
                    isItemsSame = false
                    break
                }
            }
            isItemsSame
        } else {
            false
        }
    }
}
