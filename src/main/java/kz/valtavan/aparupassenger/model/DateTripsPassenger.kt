/*
 * Holds one titled group of passenger trip dates for serialization.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The generated equals compares date_title and dates, unlike DateTripsDriver's.
 */
@Keep
@Serializable
data class DateTripsPassenger (var date_title: String,
                               val dates:ArrayList<DatesPassenger>)
