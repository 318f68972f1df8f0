package kz.valtavan.aparupassenger.model

/**
 * Per-minute counterpart of the distance steps, but these fields are var and editable.
 */
data class RateMinuteWorkStairs(
    var min_value: Double,//мин.значение ступеньки
    var max_value: Double,//макс.значение ступеньки
    var price: Double//стоимость на ступеньке - по минутам
)
