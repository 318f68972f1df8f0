package kz.valtavan.aparupassenger.model

//данные полигона для начисления аренды
data class PolygonRates(
    var pnts: Array<Array<Float>>,//геометрический массив полигона
    var rt_km: Float,
    var over_price: Float,//стоимость за минуту
    var over_price_take: Boolean = false,//флаг - брать ли оплату с пассажира
)
