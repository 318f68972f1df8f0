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
        // Resubmits with "confirm", the view's current phone and the stored meeting time and
        // passenger count; price becomes 0.0, all flags false and confirmNewOrder "no".
        callTaxiPresenter.submitOrder(callTaxiPresenter.view.phoneNumber, "confirm", this.handler.meetingDateTime, this.handler.passengerCount, 0.0, false, false, false, "no");
    }
}
