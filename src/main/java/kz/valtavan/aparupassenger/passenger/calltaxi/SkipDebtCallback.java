package kz.valtavan.aparupassenger.passenger.calltaxi;

import kz.valtavan.aparupassenger.utils.DialogHelper;

/**
 * Resubmits the order with all stored arguments and the handler's own phone, replacing only the
 * second argument with "skip" and keeping the original debt mode.
 */
class SkipDebtCallback implements DialogHelper.ActionCallback {
    final CreateOrderResponseHandler handler;

    SkipDebtCallback(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction() {
        CreateOrderResponseHandler createOrderResponseHandler = this.handler;
        createOrderResponseHandler.presenter.submitOrder(createOrderResponseHandler.phone, "skip", createOrderResponseHandler.tariffCode, createOrderResponseHandler.tariffId, createOrderResponseHandler.price, createOrderResponseHandler.isFixedPrice, createOrderResponseHandler.proceedOnRateChange, createOrderResponseHandler.useCashless, createOrderResponseHandler.debtMode);
    }
}
