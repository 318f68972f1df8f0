/*
 * Serializable model that pairs a seat count with a list of route guesses, and is kept through
 * code shrinking.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import java.util.ArrayList

@Keep
@Serializable
data class RouteTaxiBeforeCreateModel(
    val count_seats : Int,
    val route_taxi_guess : ArrayList<RouteTaxiGuessModel>
)
