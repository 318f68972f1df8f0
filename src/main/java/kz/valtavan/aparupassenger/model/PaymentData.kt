/*
 * Holds payment form fields whose defaults mark them unset; checkAllNotEmpty reports whether all
 * were filled.
 */
package kz.valtavan.aparupassenger.model

data class PaymentData(
    val show_form: String = "",
    val txt_button: String = "",
    val txt_units: String = "",
    val url_replenishment: String = "",
    val amount: Double = -1.0,
    val formula: String = "",
    val info_text: String = ""
) {

    fun checkAllNotEmpty(): Boolean {
        // Only an amount of exactly -1.0 counts as unset, so any other value, even 0.0, passes.
        return (show_form.isNotEmpty() &&
                txt_button.isNotEmpty() &&
                txt_units.isNotEmpty() &&
                url_replenishment.isNotEmpty() &&
                amount != -1.0 &&
                formula.isNotEmpty() &&
                info_text.isNotEmpty())
    }
}
