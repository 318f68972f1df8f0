/*
 * Sets the view's debtSkipAllowed flag, after which an ERROR_HAS_UNFINISHED_ORDERS answer
 * resubmits without asking.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import kz.valtavan.aparupassenger.utils.DialogHelper;

class ResetDebtFlagCallback implements DialogHelper.ActionCallback {
    final CreateOrderResponseHandler handler;

    ResetDebtFlagCallback(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction() {
        this.handler.presenter.view.debtSkipAllowed = true;
    }
}
