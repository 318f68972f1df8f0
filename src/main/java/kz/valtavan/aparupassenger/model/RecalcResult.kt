package kz.valtavan.aparupassenger.model

/**
 * Carries the accuracy shown on the map with a mutable list of cars.
 */
data class RecalcResult(
    val locAccuracy:Float,//точность выдачи - вверху карты
    val feedModels: MutableList<FeedModel>//список авто в зоне исходной гео
)
