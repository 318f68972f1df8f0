package kz.valtavan.aparupassenger.model

/**
 * One step of the paid waiting rate, the same shape as RateMinuteWorkStairs.
 */
data class RateMinuteWaitModel(
    var min_value: Double,//мин.значение ступеньки
    var max_value: Double,//макс.значение ступеньки
    var price: Double//стоимость на ступеньке - за минуту ожидания
)
