package kz.valtavan.aparupassenger.passenger.calltaxi;

import kz.valtavan.aparupassenger.utils.DialogHelper;

class RetryPaymentCallback implements DialogHelper.ActionCallback {
    final CreateOrderResponseHandler handler;

    RetryPaymentCallback(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction() {
        // Any exception from openPaymentMethods is dropped, so this button action never throws.
        try {
            this.handler.presenter.openPaymentMethods();
        } catch (Exception e) {
        }
    }
}
