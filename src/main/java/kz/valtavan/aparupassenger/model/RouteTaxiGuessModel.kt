/*
 * Serializable route guess with origin and destination localities by id and name, plus a meeting
 * place's coordinates and label.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class RouteTaxiGuessModel(
    val from_localityid : Int,
    val from_localityname : String,
    val to_localityid : Int,
    val to_localityname : String,
    val lat_meet_place : Double,
    val lng_meet_place : Double,
    val meet_place : String
)
