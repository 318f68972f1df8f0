/*
 * Carries a debt notice: button text, action, url, message text and whether postponing is allowed.
 */
package kz.valtavan.aparupassenger.model

data class Debt(
    var button_text: String = "",
    var action: String = "",
    var url: String = "",
    var text: String = "",
    var possible_postpone: Boolean
){
    /**
     * A reference match returns true at once; otherwise all five fields must match, checked one by
     * one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Debt) return false
        if(button_text!=other.button_text) return false
        if(action!=other.action) return false
        if(url!=other.url) return false
        if(text!=other.text) return false
        return possible_postpone==other.possible_postpone
    }
}
