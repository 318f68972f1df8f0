/*
 * Holds an advert's id, message text and two integer timing values.
 */
package kz.valtavan.aparupassenger.model

data class Advert(
    var advert_id: Long = 0,
    var message: String = "",
    var time_close: Int = 0,
    var time_show: Int = 0
)
