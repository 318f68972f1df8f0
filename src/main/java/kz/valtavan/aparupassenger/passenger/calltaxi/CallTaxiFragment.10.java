package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ErrorReporter;
import app.common.PaymentAlertDialog;
import app.common.PinAnimator;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.Task;
import app.common.ToastUtils;
import app.device.ApiClient;
import app.device.BitmapUtils;
import app.device.ClipboardUtils;
import app.ui.RecordAdapter;
import com.google.gson.reflect.TypeToken;

import butterknife.BindView;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.helpers.InstantAutoComplete;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.Debt;
import kz.valtavan.aparupassenger.model.OnlineOrderEnterModel;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.model.Pin;
import kz.valtavan.aparupassenger.model.PlaceDetailsModel;
import kz.valtavan.aparupassenger.model.RecordModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.MessageDialog;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;

import org.osmdroid.util.GeoPoint;

public class CallTaxiFragment extends Fragment implements View.OnClickListener, PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener, PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener, Task, OnMapReadyCallback {
    public String phoneNumber;
    PaymentMethod paymentMethod;
    public CallTaxiPresenter presenter;
    private RelativeLayout addressLayout;
    private View bottomAnchorView;
    public ValtavanMapLibre mapView = null;
    private ConstraintLayout addressBlockLayout;
    private TextView callButtonCommentTextView;
    PreferenceStore orderController;
    private ThreeStateSwitch orderTypeSwitch;
    private LinearLayout acceptedOrderLayout;
    List<PaymentMethod> paymentMethods;
    private ConstraintLayout pinLayout;
    private int mapPaddingTop;
    private LinearLayout addressPanel, addressPanel2;
    private TextView callButtonText;
    private LinearLayout bottomSheet;

    private InstantAutoComplete mAutoCompleteTextView;

    Animation panelAnimation;
    @BindView(R.id.mUrgentText)
    TextView mUrgentText;

    @BindView(R.id.mCardTypeText)
    TextView mCardTypeText;

    @BindView(R.id.mPayRideLayout)
    FrameLayout mPayRideLayout;

    @BindView(R.id.mPayRideDoneLayout)
    FrameLayout mPayRideDoneLayout;

    @BindView(R.id.mPayRideButton)
    TextView mPayRideButton;

    @BindView(R.id.mCardButtonLayout)
    FrameLayout mCardButtonLayout;

    @BindView(R.id.mCenterShim)
    View mCenterShim;

    private ImageView arrowImageView;
    private CardView bottomCard;
    private TextView addressMainTextView;
    private ImageView backButton;
    private TextView addressFromTextView;
    public ListView addrPathListView;
    private TextView priceText;
    private TextView statusText;
    public LinearLayout addNextAddressLayout;
    public TextView addressToTextView;
    private TextView infoTextTextView;
    private Pin pin;
    private ImageView cancelIcon;
    private ImageView clearAddressToImageView;
    public ImageView arrowImage;
    private RecyclerView historyList;
    androidx.appcompat.app.AlertDialog cancelDialog;
    PaymentListAdapter paymentAdapter;
    androidx.appcompat.app.AlertDialog alertDialog2;
    FrameLayout loadingFrame;
    AlertDialog alertDialog3;
    EditText anotherEditText;
    private TextView distanceView;
    Context context;

    public enum OrderEventType {NEW_ORDER_DATA}

    protected FragmentActivity hostActivity = null;
    public PassengerLogikModel orderModel;
    public PinAnimator bottomSheetPresenter;
    private TextView carNumberText;

    public void showPaymentMethod(PaymentMethod paymentMethod) {
        // Status ids 3 and 7 leave both the stored selection and the payment widgets untouched.
        if (orderModel.getStatusId().intValue() != 3 && orderModel.getStatusId().intValue() != 7) {
            this.paymentMethod = paymentMethod;
            // getString needs the fragment attached to a context. While detached the call throws,
            // and the widgets keep their previous state.
            try {
                if (paymentMethod.getType().equals("cash")) {
                    mCardTypeText.setText(getString(R.string.type_cash));
                    mPayRideLayout.setVisibility(View.GONE);
                    mPayRideDoneLayout.setVisibility(View.GONE);
                } else if (paymentMethod.getType().equals("kaspi_gold")) {
                    mCardTypeText.setText(getString(R.string.type_kaspi_pay));
                    mPayRideLayout.setVisibility(View.GONE);
                    mPayRideDoneLayout.setVisibility(View.GONE);
                } else {
                    mCardTypeText.setText(K().getString(R.string.type_card, paymentMethod.getCard_number()));
                    // When orderState is 4, the pay button keeps whatever text it already has.
                    if (this.presenter.orderState != 4) {
                        mPayRideButton.setText(getString(R.string.оплатить_картой));
                    }
                    mPayRideLayout.setVisibility(View.VISIBLE);
                    mPayRideDoneLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.d("CTX", "Not attached to context");
            }
        }
    }

    /**
     * Dispatches first on the intent action, then on the "type" extra.
     */
    public class CallTaxiReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            // Only "CALL_TAXI_FRAGMENT" and "UPDATE_ALERT" are handled, and both require extras.
            // Update alerts additionally need the fragment's context to be set.
            if (extras != null && action != null && action.equals("CALL_TAXI_FRAGMENT")) {
                String actionType = extras.getString("type");
                // The "type" extra must be present, because switching on a null String throws
                // NullPointerException.
                switch (actionType) {
                    case "clientstatus":
                        CallTaxiFragment.this.toggleArrivalDialog(extras.getBoolean("quanetro_state_go"), extras.getString("message"), extras.getInt("orderId"));
                        return;

                    case "quanetroStatus":
                        CallTaxiFragment.this.showStatusAlert(extras.getString("message"));
                        return;

                    case "quanetroModeChange":
                        // Bundle.getLong yields 0 when "id_request" is absent.
                        Long id_request = extras.getLong("id_request");
                        CallTaxiFragment.this.showRouteChangeDialog(id_request);
                        return;

                    case "route_taxi_transfered_next_step":
                        String text = extras.getString("text");
                        if (text != null && text.length() > 0 && !text.equals("")) {
                            DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, getString(R.string.ok), text, null, K());
                        }
                        return;

                    case "onlineOrderEnterUpdate":
                        // Uses the receiver's context argument, so it works even before the
                        // fragment's context field is set.
                        PreferenceStore preferenceStore = new PreferenceStore(context);
                        // The broadcast carries no payload. The data is re-read from the stored
                        // online-order JSON, and nothing happens when it parses to null.
                        OnlineOrderEnterModel om = new Gson().fromJson(preferenceStore.getOnlineOrderEnterJson(), OnlineOrderEnterModel.class);
                        if (om != null) {

                            // The presence of a pin in this update decides the pin-closed flag
                            // that is checked just below.
                            if (om.getPin() != null) {
                                CallTaxiFragment.this.pinLayout.setVisibility(View.VISIBLE);
                                CallTaxiFragment.this.pin = om.getPin();
                                CallTaxiFragment.this.orderController.setPinObjectClose(false);
                            } else {
                                CallTaxiFragment.this.orderController.setPinObjectClose(true);
                            }

                            if (!CallTaxiFragment.this.orderController.isPinObjectClose()) {
                                CallTaxiFragment.this.refreshPinState(true);
                            }

                            Debt debt = om.getDebt();
                            if (debt != null) {
                                // show alert dialog for debt
                                DialogHelper.ActionCallback debtResultCallback = new DialogHelper.ActionCallback() {
                                    @Override
                                    public void onAction() {
                                    }
                                };
                                // Prevents stacking debt dialogs: a new one opens only when none
                                // was created or the last one has been dismissed.
                                if (CallTaxiFragment.this.alertDialog3 == null || !CallTaxiFragment.this.alertDialog3.isShowing()) {
                                    CallTaxiFragment.this.showActionAlert(
                                            debt.getButton_text(),
                                            debt.getText(),
                                            debt.getAction(),
                                            debt.getUrl(),
                                            debtResultCallback,
                                            debt.getPossible_postpone(), CallTaxiFragment.this.context);
                                }
                            }
                        }
                        return;

                    default:
                        return;
                }
            } else if (extras != null && action != null && action.equals("UPDATE_ALERT")
                    && CallTaxiFragment.this.context != null) {
                String alertAction = extras.getString("type");
                // The same precondition applies here: a missing "type" extra makes the switch
                // throw.
                switch (alertAction) {
                    case "old_cookie_alert":
                        // The old-cookie alert is shown only for a non-empty message.
                        if (extras.getString("message") != null && !extras.getString("message").equals(""))
                            ClipboardUtils.showOldCookieAlert(CallTaxiFragment.this.context, extras.getString("message"));
                        break;
                    case "prompt_new_version_alert":
                        ClipboardUtils.showUpdateAlert(CallTaxiFragment.this.context);
                        break;
                    case "required_new_version_alert":
                        ClipboardUtils.showRequiredUpdateAlert(CallTaxiFragment.this.context);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a one-button dialog whose message and button label come from the ALERT_MSG and
     * ALERT_BTN extras.
     */
    public class AlertReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TEST", "alert in AlertREc");
            // The dialog is built only for the "ALERT" action and while K() returns non-null.
            if (intent.getAction().equals("ALERT") && K() != null) {
                String msg = intent.getStringExtra("ALERT_MSG");
                String text = intent.getStringExtra("ALERT_BTN");
                androidx.appcompat.app.AlertDialog adb = new androidx.appcompat.app.AlertDialog.Builder(K()).create();
                View dialogView = LayoutInflater.from(K()).inflate(R.layout.standart_alert_dialog, null);
                adb.setView(dialogView);
                TextView infoText = (TextView) dialogView.findViewById(R.id.textView);
                Button ok = (Button) dialogView.findViewById(R.id.close);
                infoText.setText(msg);
                ok.setText(text);
                ok.setOnClickListener(v -> AlertReceiver.dismissAlert(adb, v));
                adb.show();
            }
        }

        private static void dismissAlert(androidx.appcompat.app.AlertDialog adb, View v) {
            adb.dismiss();
        }
    }

    @Override
    public void onPaymentSelected(PaymentMethod paymentMethod) {
        selectPaymentMethod(paymentMethod);
    }

    /**
     * Every method whose type equals the chosen one becomes active and all others inactive. Two
     * cards sharing a type would both end up active.
     */
    public void selectPaymentMethod(PaymentMethod paymentMethod) {
        for (PaymentMethod p : paymentMethods) {
            p.setIsactive(false);
            if (paymentMethod.getType().equals(p.getType())) {
                p.setIsactive(true);
            }
        }
        paymentAdapter.setPayments(paymentMethods);
    }

    public void resetBottomSheetLayout() {
        // Fresh params discard any bottom margin and rules set earlier, for example by
        // adjustBottomMargin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.removeRule(2);
        this.addressLayout.setLayoutParams(params);
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        // With a null list the card button is hidden and the selection becomes an empty
        // PaymentMethod. The existing list and adapter contents are kept.
        if (paymentMethods == null) {
            this.mCenterShim.setVisibility(View.GONE);
            this.mCardButtonLayout.setVisibility(View.GONE);
            this.paymentMethod = new PaymentMethod();
            return;
        }
        // Scans the incoming list before it replaces the field, so the selection reflects the new
        // data.
        List<PaymentMethod> it = paymentMethods;
        Iterator iterator = it.iterator();
        // The first active entry wins. If none is active, the previous selection stays as it is.
        while (iterator.hasNext()) {
            PaymentMethod p = (PaymentMethod) iterator.next();
            if (p.getIsactive()) {
                this.paymentMethod = p;
                break;
            }
        }
        // INVISIBLE keeps the shim's space in the layout, while GONE removes it. So the card
        // button is centred only when there is something to choose.
        if (paymentMethods.size() == 0) {
            this.mCenterShim.setVisibility(View.GONE);
            this.mCardButtonLayout.setVisibility(View.GONE);
        }else {
            this.mCenterShim.setVisibility(View.INVISIBLE);
            this.mCardButtonLayout.setVisibility(View.VISIBLE);
        }
        this.paymentMethods.clear();
        this.paymentMethods = paymentMethods;
        paymentAdapter.setPayments(this.paymentMethods);
    }

    @Override
    public void onPaymentDeleted(PaymentMethod paymentMethod) {
        // The OK slot carries the "no" label and the close slot "yes". deletePaymentCard receives
        // the dialog input and decides from it.
        new MessageDialog.Builder()
                .setLayoutId(R.layout.twobutton_alert_dialog)
                .setOkText(getString(R.string.no))
                .setCloseText(getString(R.string.yes))
                .setMessage(getString(R.string.delete_payment_card))
                .setInputListener(input -> deletePaymentCard(paymentMethod, input))
                .setContext(K())
                .build()
                .show();
    }

    /**
     * For order type other than 3 this returns true only when the address field is empty. For type
     * 3 it returns false only when phoneNumber has exactly 11 characters and the field holds text.
     * For example, "77011234567" with an address entered gives false, and a 10-character number
     * gives true.
     */
    public boolean isOrderReady() {
        boolean t1 = mAutoCompleteTextView.getText().toString().isEmpty() || mAutoCompleteTextView.getText().toString() == "";
        if (this.presenter.orderData.orderTypeId.intValue() != 3 && t1) {
            return true;
        }
        if (this.presenter.orderData.orderTypeId.intValue() != 3 || (phoneNumber.length() == 11 && !t1)) {
            return false;
        }
        return true;
    }

    public void positionIcon(ImageView icon, Boolean large) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        if (large) {
            params.removeRule(12);
            params.addRule(2, backButton.getId());
            // Margins are given in dp and converted to px so the spacing scales with screen
            // density. The large variant uses 25dp, the other 110dp.
            params.setMargins(0, 0, BitmapUtils.dpToPx(10), BitmapUtils.dpToPx(25));
            icon.setLayoutParams(params);
            return;
        }
        params.addRule(12);
        params.removeRule(2);
        params.setMargins(0, 0, BitmapUtils.dpToPx(10), BitmapUtils.dpToPx(110));
        icon.setLayoutParams(params);
    }


    /**
     * Does nothing when the presenter has no sub-tariffs. Otherwise the adapter gets a copy of the
     * list, and initTariffs(false) is called only when no adapter exists yet.
     */
    void refreshTariffs() {
        ArrayList<PlaceDetailsModel.Sub_tariffs> subTariffs = this.presenter.getSubTariffs();
        if (subTariffs != null && subTariffs.size() > 0) {
            ArrayList<PlaceDetailsModel.Sub_tariffs> tariffs = this.presenter.copySubTariffs(this.presenter.getSubTariffs());
            if (tariffs.size() > 0) {
                CallTaxiPresenter callTaxiPresenter = this.presenter;
                if (callTaxiPresenter.subTariffAdapter != null) {
                    callTaxiPresenter.subTariffAdapter.setSubTariffs(tariffs);
                    this.orderController.getLastSelectedSubTarriff();
                    // Runs after setSubTariffs so the selection is applied to the new list.
                    this.presenter.applySelectedSubTariff();
                    return;
                }
                callTaxiPresenter.initTariffs(false);
            }
        }
    }

    /**
     * Both pay-ride layouts always change visibility together.
     */
    public void setPaymentVisible(boolean visible) {
        if (visible) {
            this.mPayRideLayout.setVisibility(View.VISIBLE);
            mPayRideDoneLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.mPayRideLayout.setVisibility(View.GONE);
        mPayRideDoneLayout.setVisibility(View.GONE);

    }

    /**
     * Never returns null, because callers get an empty PaymentMethod when nothing is selected.
     */
    public PaymentMethod getSelectedPaymentMethod() {
        PaymentMethod paymentMethod = this.paymentMethod;
        return paymentMethod != null ? paymentMethod : new PaymentMethod();
    }

    public void showPurseDialog() {
        PreferenceStore preferenceStore = new PreferenceStore(this.hostActivity);
        final androidx.appcompat.app.AlertDialog adb = new androidx.appcompat.app.AlertDialog.Builder(this.hostActivity).create();
        View dialogView = LayoutInflater.from(this.hostActivity).inflate(R.layout.purse_alert_dialog, null);
        adb.setView(dialogView);
        TextView balanceTextView = (TextView) dialogView.findViewById(R.id.balanceTextView);
        EditText payEditText = (EditText) dialogView.findViewById(R.id.payEditText);
        Button pay = (Button) dialogView.findViewById(R.id.payLayout);
        LinearLayout close = (LinearLayout) dialogView.findViewById(R.id.close);
        OnlineOrderEnterModel om = new Gson().fromJson(preferenceStore.getOnlineOrderEnterJson(), OnlineOrderEnterModel.class);
        // The balance is shown as the int value of getMny(), so any fractional part is dropped.
        // The stored JSON must parse to a non-null model here.
        balanceTextView.setText(String.format(getString(R.string.balance_tg), Integer.valueOf(om.getMny().intValue())));
        pay.setOnClickListener(v -> submitPrice(dialogView, payEditText, pay, adb, v));
        close.setOnClickListener(v -> dismissIfShowing(adb, v));
        adb.show();
    }

    /**
     * Does nothing while K() returns null. A non-empty text overrides the default label, and the
     * auction flag chooses both label and card colour.
     */
    public void setOrderButton(boolean auction, String text) {
        if (K() != null) {
            if (auction) {
                if (text != null && !text.equals("")) {
                    this.callButtonText.setText(text);
                } else {
                    this.callButtonText.setText(getString(R.string.pick_auto));
                }
                this.bottomCard.setCardBackgroundColor(K().getResources().getColor(R.color.auctionPickBondiBlue));
            } else {
                if (text != null && !text.equals("")) {
                    this.callButtonText.setText(text);
                } else {
                    this.callButtonText.setText(getString(R.string.оформить_заказ));
                }
                this.bottomCard.setCardBackgroundColor(K().getResources().getColor(R.color.new_orange));
            }
        }
    }

    private void onAddressClick(View view) {
        this.presenter.openNextAddressEditor(view);
    }

    private void onPickupClick(View view) {
        this.presenter.openNextAddressEditor(view);
    }

    private void onInfoDismissClick(View view) {
        this.alertDialog2.dismiss();
    }

    private static void showView(View view, Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    private void hideRouteList(Animator animation) {
        this.addrPathListView.setVisibility(View.GONE);
    }

    private void hideLoader() {
        this.arrowImage.setVisibility(View.GONE);
    }

    private static void dismissDialog(androidx.appcompat.app.AlertDialog adb, View v) {
        adb.dismiss();
    }

    private void onPayClick(View view) {
        resetPayment();
    }

    private void resetPayment() {
    }

    /**
     * Any HTTP failure hides the progress bar and calls ServerUrls.switchServer(). No retry is
     * made here.
     */
    private void loadRecords(final ListView listView, final ProgressBar progressBar, final RecordAdapter recordAdapter, Integer taxonomyTypeId) {
        ApiClient.sendTaxiOrderId(null, null, null, null, taxonomyTypeId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
                progressBar.setVisibility(View.GONE);
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int i, Header[] headerArr, String str) {
                progressBar.setVisibility(View.GONE);
                List<RecordModel> records = null;
                try {
                    records = new Gson().fromJson(str, new TypeToken<List<RecordModel>>() {
                    }.getType());
                } catch (Exception ex) {
                    // A parse failure is reported together with the raw body, and the list is left
                    // unchanged.
                    ErrorReporter.reportError(ex, str);
                }
                // A null or empty result leaves the list's current adapter in place.
                if (records != null) {
                    if (records.size() > 0) {
                        recordAdapter.setRecords(records);
                        listView.setAdapter(recordAdapter);
                    }
                }
            }
        });
    }

    /**
     * Returns mapPaddingTop, the stored top padding, rather than a separate sheet state.
     */
    public int getSheetState() {
        return this.mapPaddingTop;
    }

    public void refreshOrder() {
        this.presenter.onBackPressedAction();
    }

    public void setSoftInputAdjust() {
        this.hostActivity.getWindow().setSoftInputMode(3);
    }

    /**
     * A server reply of "SUCCESS" or "ERROR" shows the reply text as a toast. Any other code and
     * unparsable replies show nothing.
     */
    void requestCancel(String orderId) {
        ApiClient.sendPathRequest(this.context, orderId, false, this.hostActivity.getString(R.string.loading___), this.hostActivity.getString(R.string.please_wait), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // The message comes from the application context, which does not depend on the
                // fragment still being attached.
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                ResponseModel apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(responseText, ResponseModel.class);
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, responseText);
                }

                if (apiResponse != null) {
                    String code = apiResponse.getCode();
                    code.hashCode();
                    if (!code.equals("SUCCESS")) {
                        if (code.equals("ERROR")) {
                            ToastUtils.showToast(apiResponse.getText());
                        }
                    } else {
                        ToastUtils.showToast(apiResponse.getText());
                    }
                }
            }
        });
    }

    public void setOrderTypeVisibility(int visibility) {
        this.orderTypeSwitch.setVisibility(visibility);
    }

    public boolean isMapReady() {
        return this.mapView.isMapLoaded();
    }

    public void setUrgentText(String dateText) {
        mUrgentText.setText(dateText);
    }

    public void showPanel() {
        this.addNextAddressLayout.setVisibility(View.VISIBLE);
    }

    public void setOverlayVisibility(int visibility) {
        this.addressBlockLayout.setVisibility(visibility);
    }

    public void onResumeUpdate() {
    }

    public void setRouteText(String routeInfo) {
        this.infoTextTextView.setText(routeInfo);
    }

    public void hideAddressPanel() {
        LinearLayout linearLayout = this.bottomSheet;
        // The sheet is passed as both sheet and anchor. Because animateList is false, the anchor
        // is not read and the margin equals the full sheet height.
        adjustBottomMargin(false, linearLayout, false, linearLayout, 0);
    }

    public void hideLowerPanel() {
        // Applies the margin immediately, since the delay is 0. The margin equals the address
        // panel's measured height.
        adjustBottomMargin(false, this.addressPanel, false, this.bottomAnchorView, 0);
    }

    public void setSwitchState(int switchState) {
        this.orderTypeSwitch.setState(switchState);
    }

    public void setCenterAddress(String address) {
        this.addressFromTextView.setText(address);
    }


    public void clickMyLocation() {
        this.backButton.performClick();
    }

    public void setDestinationText(String destination) {
        this.addressToTextView.setText(destination);
    }

    public void animateLoaderIcon() {
        fadeInView(this.arrowImage);
    }


    public void resetPayButtonText() {
        mPayRideButton.setText(getString(R.string.оплатить_картой));
    }

    public void hideLoaderView() {
        this.arrowImage.setVisibility(View.GONE);
    }

    public void showLoaderView() {
        this.arrowImage.setVisibility(View.VISIBLE);
    }


    public void hideDoneIcon() {
        this.arrowImageView.setVisibility(View.GONE);
    }

    public void showDoneIcon() {
        this.arrowImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void i1() {
        super.i1();
    }

    public void recenterMap() {
        this.mapView.recenter();
    }

    @Override
    public void l1(Bundle outState) {
        super.l1(outState);
    }

    public void animateRouteList() {
        fadeInView(this.addrPathListView);
    }

    @Override
    public void onAlertClosed() {
        this.addressPanel2.setVisibility(View.GONE);
    }

    /**
     * Safe to call from HTTP callbacks on other threads because the work is posted to the UI
     * thread. hostActivity must be set.
     */
    public void hideLoaderOnUi() {
        this.hostActivity.runOnUiThread(() -> {
            hideLoader();
        });
    }

    /**
     * Posted to the UI thread for the same reason as hideLoaderOnUi.
     */
    public void hideLoaderIconOnUi() {
        this.hostActivity.runOnUiThread(() -> {
            hideRouteViews();
        });
    }

    public String getCenterAddress() {
        return String.valueOf(this.addressFromTextView.getText());
    }

    public String getPriceText() {
        return String.valueOf(this.addressMainTextView.getText());
    }

    public GeoPoint getMapCenter() {
        return this.mapView.getMapCenterGeoPoint();
    }


    private String markerTitle;

    /**
     * Runs after delayMillis on the Looper of the calling thread, so the sheet has been laid out
     * before getMeasuredHeight() is read. With a 600px sheet and a 200px anchor and animateList
     * true, bottomMargin is 400. Otherwise it is the full 600. The new params replace every rule
     * and margin addressLayout had.
     */
    public void adjustBottomMargin(final boolean routeListAnimated, final LinearLayout sheet, final boolean animateList, final View listAnchor, int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int sheetHeight = sheet.getMeasuredHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                if (animateList) {
                    params.bottomMargin = sheetHeight - listAnchor.getHeight();
                } else {
                    params.bottomMargin = sheetHeight;
                }
                CallTaxiFragment.this.addressLayout.setLayoutParams(params);
                if (routeListAnimated) {
                    CallTaxiFragment.this.presenter.updateRouteOnMap(true, false);
                }
                if (animateList) {
                    CallTaxiFragment.this.removeCard(listAnchor);
                }
            }
        }, delayMillis);
    }

    public View getSheetView() {
        return this.bottomSheet;
    }

    /**
     * After 200 ms, addressLayout's bottom margin is set to the measured height of the
     * accepted-order layout. Its earlier rules are dropped.
     */
    public void resetBottomMargin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int sheetHeight = CallTaxiFragment.this.acceptedOrderLayout.getMeasuredHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                params.bottomMargin = sheetHeight;
                CallTaxiFragment.this.addressLayout.setLayoutParams(params);
            }
        }, 200);
    }

    public String getAddressInput() {
        return this.mAutoCompleteTextView.getText().toString();
    }


    public void showLoadingLayout() {
        this.loadingFrame.setVisibility(View.VISIBLE);
    }

    public void setMarkerTitle(String title) {
        this.markerTitle = title;
    }

    /**
     * Returns orderModel, or null when no order model has been set.
     */
    public PassengerLogikModel getPassengerModel() {
        PassengerLogikModel passengerLogikModel = this.orderModel;
        return (passengerLogikModel == null || passengerLogikModel == null) ? null : passengerLogikModel;
    }

    public void setMapHolderVisibility(int visibility) {
        this.bottomSheetPresenter.getPointImage().setVisibility(visibility);
    }
}
