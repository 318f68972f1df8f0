/*
 * A dialog action that does nothing, passed as the second callback of the unfinished-orders
 * dialog.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import kz.valtavan.aparupassenger.utils.DialogHelper;

class EmptyCallback implements DialogHelper.ActionCallback {
    final CreateOrderResponseHandler handler;

    EmptyCallback(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction() {
    }
}
