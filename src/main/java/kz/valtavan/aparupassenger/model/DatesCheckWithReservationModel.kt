/*
 * Holds one date option for a reservation check, decoded from explicitly named JSON keys by
 * kotlinx.serialization; checked has no explicit key name and defaults to false, so input without
 * it still decodes.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class DatesCheckWithReservationModel(

    @SerialName("date_time")
    val date_time: String,

    @SerialName("date_title")
    val date_title: String,

    @SerialName("date_lable")
    val date_lable: String,

    @SerialName("has_car")
    val has_car: Boolean,

    @SerialName("passanger_count")
    val passanger_count: Int,

    var checked: Boolean = false

)
