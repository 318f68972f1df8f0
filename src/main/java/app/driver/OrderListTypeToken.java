/*
 * A Gson TypeToken that captures the generic type List<FeedOrderModel> for reading JSON, and also
 * holds a DriverFeedFragment given at construction.
 */
package app.driver;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import kz.valtavan.aparupassenger.model.FeedOrderModel;

class OrderListTypeToken extends TypeToken<List<FeedOrderModel>> { final DriverFeedFragment driverFeedFragment; OrderListTypeToken(DriverFeedFragment driverFeedFragment) { this.driverFeedFragment = driverFeedFragment; } }
