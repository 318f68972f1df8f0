package kz.valtavan.aparupassenger.model

/**
 * One step of a distance tariff; all fields are val, so fixed once built.
 */
data class RateDistanceStairs(
    val min_value: Double,//мин.значение ступеньки
    val max_value: Double,//макс.значение ступеньки
    val price: Double,//стоимость на ступеньке - по дистанции
)
