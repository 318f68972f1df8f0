/*
 * Handles the server's answer to a create-order request and turns each result code into presenter
 * and view changes. A failed request shows a retry toast, clears the view's creatingOrder flag and
 * calls ServerUrls.switchServer. A successful one is parsed into a ResponseModel and dispatched on
 * its code: SUCCESS builds and stores the new order, and the error codes open dialogs, toasts or
 * pickers. Most dialogs get small callback classes that hold this handler, so they can reach the
 * presenter and resubmit with the stored request arguments. The view flags creatingOrder and
 * debtSkipAllowed are shared with those callbacks and with later responses.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.FeedHelper;
import app.device.MetricaEvents;
import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.createrequest.CreateRequestPanelFragment;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.CorpClientModel;
import kz.valtavan.aparupassenger.model.Debt;
import kz.valtavan.aparupassenger.model.NeedPlengeModel;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.DialogHelper;

/**
 * Handles the create-order response. The fields keep the arguments of the original request, so
 * dialog callbacks can resubmit with the same meeting time, passenger count, price and flags.
 */
class CreateOrderResponseHandler extends TextHttpResponseHandler {
    /**
     * Shared with the callbacks; its view, orderData, corpClients and blackListId are read and
     * changed from here.
     */
    final CallTaxiPresenter presenter;
    final String meetingDateTime;
    final int passengerCount;
    final double price;
    final boolean isByAddress;
    /**
     * When true, an ERROR_CHANGE_RATE answer also runs proceedWithRoute right away, without
     * waiting for the dialog's answer.
     */
    final boolean proceedOnRateChange;
    final String phone;
    final String comment;
    final boolean payPledge;
    /**
     * Passed on unchanged only by SkipDebtCallback; the other resubmissions here pass a fixed
     * "yes" or "no".
     */
    final String confirmNewOrder;
    /**
     * routeKey and addressList are read only by the proceedWithRoute call in the ERROR_CHANGE_RATE
     * branch.
     */
    final String routeKey;
    final List addressList;

    /**
     * Sets debtSkipAllowed before resubmitting with confirmNewOrder "yes", so a repeated
     * ERROR_HAS_UNFINISHED_ORDERS answer resubmits at once instead of asking again. Uses the
     * view's phone rather than the stored one, with price 0.0 and all flags false.
     */
    private void acceptUnfinishedOrder(String meetingDateTime, int passengerCount) {
        this.presenter.view.debtSkipAllowed = true;
        this.presenter.submitOrder(this.presenter.view.phoneNumber, "", meetingDateTime, passengerCount, 0.0, false, false, false, "yes");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Any failure, whatever the status code, gives the same toast, clears the flag so the user
        // can submit again, and ends with a server switch.
        ToastUtils.showToast(this.presenter.context.getString(R.string.error_try_later));
        this.presenter.view.creatingOrder = false;
        ServerUrls.switchServer();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Cleared first, so each success path starts as not creating; the corporate-client and
        // unfinished-order branches set it back to true while their follow-up dialog is open.
        this.presenter.view.creatingOrder = false;
        // A null body does nothing beyond clearing the flag.
        if (responseString != null) {
            NeedPlengeModel needPlengeModel = null;
            ResponseModel responseData;
            try {
                responseData = new Gson().fromJson(responseString, ResponseModel.class);
            } catch (Exception e) {
                // Unparseable JSON is reported together with the raw text and then handled like a
                // null model, so no branch runs.
                ErrorReporter.reportError(e, responseString);
                responseData = null;
            }
            if (responseData != null) {
                String code = responseData.getCode();
                // Codes not listed fall to default and change nothing.
                switch (code) {
                    case "ERROR_NEED_PLEDGE":
                        try {
                            // The pledge details come as JSON nested inside the value string; if
                            // that parse fails, the error is reported and no dialog is shown.
                            needPlengeModel = new Gson().fromJson(responseData.getValue(), NeedPlengeModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e);
                        }
                        if (needPlengeModel != null) {
                            this.presenter.showInfoDialog(R.layout.twobutton_orange_alert_dialog_revers_colors, this.presenter.view.getContext().getResources().getString(R.string.cancel1), needPlengeModel.getButton_text(), responseData.text, needPlengeModel.getAction(), needPlengeModel.getUrl(), this.presenter.view.getContext());
                        }
                        break;
                    case "SUCCESS": {
                        // The panel is refreshed only when a fragment with this tag exists and is
                        // a CreateRequestPanelFragment; presenter.context must be an
                        // AppCompatActivity, or the cast throws.
                        Fragment fragment = ((AppCompatActivity) this.presenter.context).getSupportFragmentManager().findFragmentByTag("CreateRequestPanelFragment");
                        if (fragment != null && fragment instanceof CreateRequestPanelFragment) {
                            ((CreateRequestPanelFragment) fragment).refreshPanel();
                        }
                        PreferenceStore store = new PreferenceStore(this.presenter.context);
                        store.setPassengerLastLocation(this.presenter.orderData.addressFromLoc);
                        // On success the text holds the new order id as a decimal string, such as
                        // "1234" giving 1234; it is parsed twice, once for blackListId and once
                        // for the stored order.
                        this.presenter.blackListId = Integer.parseInt(responseData.getText());
                        Log.d("TEST", "CreateTaxiOrder,response,orderId: " + this.presenter.blackListId);
                        Integer orderId = Integer.valueOf(Integer.parseInt(responseData.getText()));
                        PassengerLogikModel order = new PassengerLogikModel();
                        order.setOrderId(orderId);
                        order.setFrom(this.presenter.orderData.addressFromText);
                        order.setTo(this.presenter.orderData.addressToText);
                        order.setPrice(this.presenter.orderData.price);
                        order.setIsauction(this.presenter.orderData.isAuction);
                        // A new order starts with these fixed values, log id 0 and status -1.
                        order.setOrderLogId(0);
                        order.setStatusId(-1);
                        order.setOrderTypeId(this.presenter.orderData.orderTypeId);
                        order.setAutotypeid(this.presenter.orderData.autoTypeID);
                        order.setLocation(this.presenter.orderData.addressFromLoc);
                        this.presenter.setAddressLocked(false);
                        // Details are set only when the address input is neither null nor empty.
                        if (!(this.presenter.view.getAddressInput() == null || this.presenter.view.getAddressInput().equals(""))) {
                            order.setDetails(this.presenter.view.getAddressInput());
                        }
                        // Intermediate stops are set only when there are any, and the destination
                        // location only when one was chosen.
                        if (this.presenter.orderData.getNextAddressesList().size() != 0) {
                            order.setIntermediatepos(this.presenter.orderData.getNextAddressesList());
                        }
                        if (this.presenter.orderData.getAddressToLoc() != null) {
                            order.setTolocaton(this.presenter.orderData.getAddressToLoc());
                        }
                        // Every stored order is deactivated before the new one is added as active.
                        store.deactivateAllOrders();
                        order.setActive(Boolean.TRUE);
                        store.addOrder(order);
                        // The view keeps the same object that was stored, so later changes through
                        // view.orderModel act on this order.
                        this.presenter.view.orderModel = order;
                        FeedHelper.bindPassengerFeed();
                        this.presenter.view.cashlessEnabled = false;
                        this.presenter.applyOrderStatus(false);
                        MetricaEvents.reportPassengerSendOrderSuccess();
                        break;
                    }
                    case "ERROR_NOTOPOINT":
                        // The server rejected a missing destination, so the destination picker
                        // opens on the view's destination field.
                        this.presenter.openAddressTo(this.presenter.view.addressToTextView);
                        break;
                    case "ERROR_CC_CASHLESS":
                        this.presenter.view.creatingOrder = true;
                        this.presenter.view.cashlessEnabled = true;
                        List<CorpClientModel> list = this.presenter.corpClients;
                        // The old list is emptied in place before the field is replaced by the
                        // parsed list.
                        if (list != null && list.size() > 0) {
                            this.presenter.corpClients.clear();
                        }
                        try {
                            this.presenter.corpClients = new Gson().fromJson(responseData.getValue(), new CorpClientListTypeToken(this).getType());
                            // The parsed list gets one more entry, built from the
                            // R.string.оплачиваю_сам text, at its end.
                            this.presenter.corpClients.add(new CorpClientModel(ValtavanApplication.getContext().getString(R.string.оплачиваю_сам)));
                        } catch (Exception e) {
                            // The dialog below still opens after a parse failure, with whatever
                            // corpClients holds at that point.
                            ErrorReporter.reportError(e, responseString);
                        }
                        // The stored request arguments go to the dialog, so the chosen client can
                        // be sent with the same order data.
                        this.presenter.view.showCorpClientDialog(this.presenter.corpClients, this.meetingDateTime, this.passengerCount, this.price, this.isByAddress, this.proceedOnRateChange, this.phone, this.comment);
                        break;
                    case "ERROR_CHANGE_RATE": {
                        String rateText = responseData.getText();
                        // The two callbacks recalculate the rate (CancelRateChangeCallback) or
                        // resubmit with "confirm" (ConfirmRateChangeCallback).
                        DialogHelper.showTwoButtonDialog(R.layout.twobutton_orange_alert_dialog_revers_colors, this.presenter.view.getString(R.string.yes), this.presenter.view.getString(R.string.no), rateText, new CancelRateChangeCallback(this), new ConfirmRateChangeCallback(this), this.presenter.view.getContext());
                        if (this.proceedOnRateChange) {
                            this.presenter.proceedWithRoute(this.proceedOnRateChange, this.presenter.checkRouteDetails, this.presenter.orderData, this.routeKey, this.addressList, this.phone, this.comment);
                        }
                        break;
                    }
                    case "ERROR_HAS_UNFINISHED_ORDERS": {
                        this.presenter.view.creatingOrder = true;
                        String unfinishedText = responseData.getText();
                        // The lambda captures the stored meeting time and passenger count for the
                        // resubmission.
                        DialogHelper.ActionCallback acceptCallback = () -> acceptUnfinishedOrder(this.meetingDateTime, this.passengerCount);
                        EmptyCallback emptyCallback = new EmptyCallback(this);
                        if (!this.presenter.view.debtSkipAllowed) {
                            DialogHelper.showTwoButtonDialog(R.layout.twobutton_orange_alert_dialog, this.presenter.view.getString(R.string.no), this.presenter.view.getString(R.string.yes), unfinishedText, acceptCallback, emptyCallback, this.presenter.view.getContext());
                            break;
                        }
                        this.presenter.submitOrder(this.presenter.view.phoneNumber, "", this.meetingDateTime, this.passengerCount, 0.0, false, false, false, "yes");
                        break;
                    }
                    case "ERROR":
                        ToastUtils.showToast(responseData.getText());
                        break;
                    case "ERROR_CREATE_NO_ROUTE":
                        // The alert opens only for text that is neither null nor empty.
                        if (responseData.getText() != null && !responseData.getText().equals("")) {
                            DialogHelper.standartAlert(this.presenter.view.getContext(), responseData.getText()).show();
                        }
                        break;
                    case "ERROR_HASORDER":
                        ToastUtils.showToast(responseData.getText());
                        break;
                    case "ERROR_HAS_DEBT": {
                        // A debt object selects the action alert; without one, only the plain text
                        // dialog below may open.
                        Debt debt = responseData.getDebt();
                        if (debt != null) {
                            SkipDebtCallback skipDebtCallback = new SkipDebtCallback(this);
                            // No second action alert opens while one is already showing, but the
                            // branch still ends here.
                            if (this.presenter.view.actionAlertDialog == null || !this.presenter.view.actionAlertDialog.isShowing()) {
                                this.presenter.view.showActionAlert(debt.getButton_text(), debt.getText(), debt.getAction(), debt.getUrl(), skipDebtCallback, debt.getPossible_postpone(), this.presenter.context);
                            }
                            break;
                        }
                        String debtText = responseData.getText();
                        // A text of length 0 or 1, such as "" or "x", shows no dialog.
                        if (debtText != null && debtText.length() > 1) {
                            // The callbacks set debtSkipAllowed (ResetDebtFlagCallback) or open
                            // payment methods (RetryPaymentCallback).
                            DialogHelper.showTwoButtonDialog(R.layout.twobutton_orange_alert_dialog_revers_colors, this.presenter.view.getString(R.string.button_pay), this.presenter.view.getString(R.string.change_payment_method), debtText, new ResetDebtFlagCallback(this), new RetryPaymentCallback(this), this.presenter.view.getContext());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    CreateOrderResponseHandler(CallTaxiPresenter presenter, String meetingDateTime, int passengerCount, double price, boolean isByAddress, boolean proceedOnRateChange, String phone, String comment, boolean payPledge, String confirmNewOrder, String routeKey, List addressList) {
        this.presenter = presenter;
        this.meetingDateTime = meetingDateTime;
        this.passengerCount = passengerCount;
        this.price = price;
        this.isByAddress = isByAddress;
        this.proceedOnRateChange = proceedOnRateChange;
        this.phone = phone;
        this.comment = comment;
        this.payPledge = payPledge;
        this.confirmNewOrder = confirmNewOrder;
        this.routeKey = routeKey;
        this.addressList = addressList;
    }
}
