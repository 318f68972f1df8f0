/*
 * Wraps one order and an API service to act on that order. showOrderDetails hands the order's taxi
 * order id and id to ApiHelper, together with fixed extra arguments. sendOrderAction posts an
 * action string for the order id as an asynchronous Retrofit call.
 */
package app.common;

import android.content.Context;

import api.ApiService;
import kz.valtavan.aparupassenger.model.OrderDistribute;
import kz.valtavan.aparupassenger.utils.ApiHelper;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public final class OrderActions {
    private ApiService apiService;
    private OrderDistribute order;

    public OrderActions(ApiService apiService, OrderDistribute order) {
        this.apiService = apiService;
        this.order = order;
    }

    public final void showOrderDetails(Context context) {
        ApiHelper.requestQuanetroOrder(context, order.getTaxiorderid(), 1.0, 0, false, order.getId(), null);
    }

    public final void sendOrderAction(String action) {
        // enqueue returns at once, and the outcome arrives later through OrderCallback.
        this.apiService.postOrderAction(this.order.getId(), action).enqueue(new OrderCallback());
    }

    // The result of the request is ignored.
    static final class OrderCallback implements Callback<Void> {
        @Override
        public void onFailure(Call<Void> call, Throwable throwable) {
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
        }
    }
}
