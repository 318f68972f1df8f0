package kz.valtavan.aparupassenger.model

//результат вычислений полигона, куда попала точка
data class PolygonDataResult (
    var polygonNumber: Int,//порядковый номер
    var distance: Double,//дистанция
    var price: Double//цена аренды
    )
