/*
 * Holds a driver's route for the feed: its start and end localities, meeting point, seat counts,
 * state and its passenger orders, all read and written through kotlinx.serialization. The route
 * reports the route-orders view type to FeedAdapter, and its equality and hash cover only a subset
 * of fields, so the id, coordinates, queue position and other unlisted fields never affect
 * equality.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import app.driver.FeedAdapter
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class FeedRouteModel(
        var id: Long,
        var from_localityname: String,
        var to_localityname: String,
        var lat_meet_place: Double,
        var lng_meet_place: Double,
        var meet_place: String,
        var count_seats: Int,
        var count_seats_auto: Int,
        var count_seats_occupied: Int,
        var queue_position: Int,
        var datestart_trip_str: String,
        var datestart_trip: String,
        var state: String,
        var orders: ArrayList<FeedModelKt>?,
        var state_detailed: String,
        var receive_parcels: Boolean
) : FeedAdapter.FeedItem {
    override fun getViewType(): DriverLentaType = DriverLentaType.FEED_ROUTE_TAXI_ORDERS

    // Compares only the fields shown in the feed; orders are compared by count.
    override fun equals(other: Any?): Boolean {
        return if (other is FeedRouteModel) {
            // Two routes with different ids but the same listed fields are equal. Null orders and
            // an empty list are not equal, because null is not 0.
            if (from_localityname == other.from_localityname &&
                    to_localityname == other.to_localityname &&
                    meet_place == other.meet_place &&
                    count_seats == other.count_seats &&
                    count_seats_auto == other.count_seats_auto &&
                    count_seats_occupied == other.count_seats_occupied &&
                    datestart_trip == other.datestart_trip &&
                    state == other.state &&
                    orders?.size == other.orders?.size
            ) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = from_localityname.hashCode()
        result = 31 * result + to_localityname.hashCode()
        result = 31 * result + meet_place.hashCode()
        result = 31 * result + count_seats
        result = 31 * result + count_seats_auto
        result = 31 * result + count_seats_occupied
        result = 31 * result + datestart_trip.hashCode()
        result = 31 * result + state.hashCode()
        // Null orders hash as -1 and an empty list as 0, which matches equals treating them as
        // different.
        result = 31 * result + (orders?.size ?: -1)
        return result
    }
}
