/*
 * Serializable feed entry for a trip between two localities, with seat price, start date,
 * passenger and parcel counts, share text and attached orders, shown by the feed adapter as a
 * minibus request row. Equality and hashing use only the route, passenger count, price, raw start
 * date and order count.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import app.driver.FeedAdapter.FeedItem
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class FeedUpdateModel(
    val id: Long = 0,
    val from_localityname: String = "",
    val to_localityname: String = "",
    val passangers: Int = 0,
    val parcels: Int = 0,
    val price_seat: Float = 0f,
    var datestart_trip_str: String = "",
    var datestart_trip: String = "",
    val share_text: String = "",
    val orders: ArrayList<FeedModelKt> = arrayListOf()
) : FeedItem {
    override fun getViewType() = DriverLentaType.REQUEST_MINIBUS

    /**
     * Id, parcels, share text and the date string are ignored, and orders are compared by count
     * only, so two entries with different orders of the same size are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is FeedUpdateModel) return false
        return from_localityname == other.from_localityname &&
                to_localityname == other.to_localityname &&
                passangers == other.passangers &&
                price_seat == other.price_seat &&
                datestart_trip == other.datestart_trip &&
                orders.size == other.orders.size
    }

    override fun hashCode(): Int {
        var result = from_localityname.hashCode()
        result = 31 * result + to_localityname.hashCode()
        result = 31 * result + passangers
        // Zero maps to 0 because 0f == -0f is true while their hash codes differ; this keeps equal
        // objects hashing alike.
        result = 31 * result + (if (price_seat == 0f) 0 else price_seat.hashCode())
        result = 31 * result + datestart_trip.hashCode()
        result = 31 * result + orders.size
        return result
    }
}
