package kz.valtavan.aparupassenger.passenger.calltaxi;

import kz.valtavan.aparupassenger.utils.DialogHelper;

class ConfirmRateChangeCallback implements DialogHelper.ActionCallback {
    final CreateOrderResponseHandler handler;

    ConfirmRateChangeCallback(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction() {
        CallTaxiPresenter callTaxiPresenter = this.handler.presenter;
        // Resubmits with "confirm", the view's current phone and the stored tariff; price becomes
        // 0.0, all flags false and debt mode "no".
        callTaxiPresenter.submitOrder(callTaxiPresenter.view.phoneNumber, "confirm", this.handler.tariffCode, this.handler.tariffId, 0.0, false, false, false, "no");
    }
}
