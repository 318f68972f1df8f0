/*
 * Holds one order entry for decoding with kotlinx.serialization. Every property except lle and
 * isChecked is nullable and defaults to null, so input that lacks a key still decodes, and callers
 * must null-check each value before use.
 */
package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class FeedModelKt(
    val taxiorderid: Int? = null,
    val autotypeid: Int? = null,
    val autoclassid: Int? = null,
    val isauction: Boolean? = null,
    val isonline: Boolean? = null,
    val preferfee: Double? = null,
    val ordertypeid: Int? = null,
    val meetingdatetime: String? = null,
    val way: String? = null,
    val regularclient: Boolean? = null,
    val createdon: String? = null,
    val perhour: Boolean? = null,
    val luggage: String? = null,
    val details: String? = null,
    val fellowtraveller: String? = null,
    val passengers: Int? = null,
    val weight: Double? = null,
    val capacity: Double? = null,
    val bodytypename: String? = null,
    val loadingtypename: String? = null,
    val iscashless: Boolean? = null,
    val payment_method: String? = null,
    val cp_preview: String? = null,
    val cp_full: String? = null,
    val is_partner_disp: Boolean? = null,
    val phone: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val markup: Int? = null,
    val lle: Boolean = false,
    val b: List<BonusModelKt>? = null,
    val t: Int? = null,
    val trf: String? = null,
    val pref: Array<String>? = null,
    val urg: Boolean? = null,
    val wp_str: String? = null,

    var isChecked: Boolean = false
)
