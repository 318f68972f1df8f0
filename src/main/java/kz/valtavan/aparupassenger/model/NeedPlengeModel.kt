/*
 * Carries a button's text, an action string and a URL.
 */
package kz.valtavan.aparupassenger.model

data class NeedPlengeModel(
    val button_text: String,
    val action: String,
    val url: String) {

    /**
     * Equal only when all three strings match; identical references return early.
     */
    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is NeedPlengeModel) return false
        if (button_text != other.button_text) return false
        if (action != other.action) return false
        if (url != other.url) return false
        return true
    }
}
