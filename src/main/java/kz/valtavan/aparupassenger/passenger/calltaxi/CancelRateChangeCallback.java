/*
 * Dialog action for a rate-change answer that calls the presenter's calcRate(true, false, false)
 * instead of resubmitting the order.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import kz.valtavan.aparupassenger.utils.DialogHelper;

class CancelRateChangeCallback implements DialogHelper.ActionCallback {
    final CreateOrderResponseHandler handler;

    CancelRateChangeCallback(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction() {
        this.handler.presenter.calcRate(true, false, false);
    }
}
