package kz.valtavan.aparupassenger.model

/**
 * Every field has a default, so a Popup can be built without arguments.
 */
data class Popup(
    val pin_popup_text: String = "",//текст - на точке
    val time_to_live: Int = 0,//время в секундах - сколько попап будет висеть над точкой
)
