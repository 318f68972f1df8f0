/*
 * Serializable pair of type and text strings, kept unrenamed so serialization keys match.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class RouteTripStatus(
    var type: String,
    var text: String
)
