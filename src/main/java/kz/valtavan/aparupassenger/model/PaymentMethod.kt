package kz.valtavan.aparupassenger.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

//метод оплаты
@Serializable
@Keep
data class PaymentMethod(
    var isactive: Boolean? = false,//флаг активности для выбора пользователем
    var type: String = "cash",//тип метода - нал/карта
    var card_number: String = ""//номер карты - если метод - карта
)
