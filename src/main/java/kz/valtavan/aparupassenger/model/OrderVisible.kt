package kz.valtavan.aparupassenger.model

/**
 * One ItemFilterOrder per order category, car class and payment method. No field has a default, so
 * every entry must be supplied when constructing; snake_case names are kept as they stand.
 */
data class OrderVisible(
    val city_orders: ItemFilterOrder, // Городские заказы
    val intercity_call_center: ItemFilterOrder, // Междугородние заказы колл-центр
    val intercity_auction: ItemFilterOrder, // Междугородние заказы (Аукцион)
    val help_on_road: ItemFilterOrder, // Техпомощь на трассе
    val route_taxi_orders: ItemFilterOrder, // Заказы маршрутных такси
    val economy_taxi: ItemFilterOrder, // Экономичные авто
    val optimal_taxi: ItemFilterOrder, // Оптимальные
    val comfort_taxi: ItemFilterOrder, // Комфортабельные авто
    val business_taxi: ItemFilterOrder, // Бизнес класс
    val corp_orders: ItemFilterOrder, // Корпоративные заказы
    val delivery_orders: ItemFilterOrder, // Заказы с доставкой
    val orders_without_address_to: ItemFilterOrder, // Заказы без конечного адреса
    val sober_driver: ItemFilterOrder, // Трезвый водитель
    val universal: ItemFilterOrder, // Универсал
    val cash: ItemFilterOrder, // Наличные
    val kaspi_gold: ItemFilterOrder, // Каспи Голд
    val payment_card: ItemFilterOrder, // Оплата на карту
)
