/*
 * Immutable record of a route trip: localities, meeting point coordinates and name, total and
 * occupied seats, queue position, start date in two string fields, and state.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Keep stops shrinkers from renaming properties, since kotlinx serialization uses them as keys and
 * requires every field, none having a default.
 */
@Keep
@Serializable
data class RouteTaxiModel(
    val id: Long,
    val from_localityname: String,
    val to_localityname: String,
    val lat_meet_place: Double,
    val lng_meet_place: Double,
    val meet_place: String,
    val count_seats: Int,
    val count_seats_occupied: Int,
    val queue_position: Int,
    val datestart_trip_str: String,
    val datestart_trip: String,
    val state: String,
)
