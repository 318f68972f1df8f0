/*
 * Serializable holder of four nullable values, all null by default, annotated to survive code
 * shrinking.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class BonusModelKt(
    var s: Long? = null,
    var e: Long? = null,
    var a: Boolean? = null,
    var m: Int? = null
)
