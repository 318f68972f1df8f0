package app.driver;

import c8.a_2;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedOrderModel;

/**
 * Holds the fragment given at construction and adds no other members.
 */
class OrderListTypeToken extends a_2<List<FeedOrderModel>> { final DriverFeedFragment driverFeedFragment; OrderListTypeToken(DriverFeedFragment driverFeedFragment) { this.driverFeedFragment = driverFeedFragment; } }
