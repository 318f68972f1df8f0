/*
 * Mutable holder of five text fields about a referrer and app install, each starting empty.
 */
package kz.valtavan.aparupassenger.model

data class ReffererData(
    var referrerData : String = "",
    var referrerClickTime : String = "",
    var appInstallTime : String = "",
    var instantExperienceLaunched : String = "",
    var installReferrerResponse : String = ""
)
