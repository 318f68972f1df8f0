package kz.valtavan.aparupassenger.passenger.calltaxi;

import kz.valtavan.aparupassenger.utils.DialogHelper;

/**
 * Resubmits the order with all stored arguments and the handler's own phone, replacing only the
 * second argument with "skip" and keeping the original confirmNewOrder.
 */
class SkipDebtCallback implements DialogHelper.ActionCallback {
    final CreateOrderResponseHandler handler;

    SkipDebtCallback(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction() {
        handler.presenter.submitOrder(handler.phone, "skip", handler.meetingDateTime, handler.passengerCount, handler.price, handler.isByAddress, handler.proceedOnRateChange, handler.payPledge, handler.confirmNewOrder);
    }
}
