package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import butterknife.BindView;

import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import app.ui.CorpClientAdapter;
import org.osmdroid.util.GeoPoint;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.helpers.InstantAutoComplete;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.CorpClientModel;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.model.PlaceDetailsModel;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;
import kz.valtavan.aparupassenger.utils.WebViewActivity;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import app.common.PaymentAlertDialog;
import app.common.Task;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ErrorReporter;

public class CallTaxiFragment extends Fragment implements View.OnClickListener, PaymentAlertDialog.AlertCloseListener,
        ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener, Task,
        OnMapReadyCallback {
    private static String TAG = "CallTaxiFragment";
    public CallTaxiPresenter presenter;

    private RecyclerView tariffsRecycler;
    public LinearLayoutManager tariffLayoutManager;
    private RecyclerView historyList;
    private LinearLayout bottomLayout;
    private LinearLayout headerLayout2;

    private InstantAutoComplete addressAutoComplete;

    private TextView callButtonText;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout bottomPanelLayout;
    @BindView
    FrameLayout mPayRideLayout;
    @BindView
    RelativeLayout mTransparentLayout;
    @BindView
    TextView mPayRideDoneButton;
    @BindView
    RelativeLayout mPaymentVariantsLayout;
    @BindView
    TextView mRollingPriceTextView;
    @BindView
    TextView mPayRideButton;
    private LinearLayout addressPanel;

    private LinearLayout addressFromLayout;
    private CardView bottomCard;
    private RelativeLayout mapLayout;
    private RelativeLayout addressLayout;
    private Button actionButton;
    public ValtavanMapLibre mapView = null;
    protected FragmentActivity hostActivity = null;
    public Boolean pendingRefresh;
    private Animation expandAnimation;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    private ImageButton closeButton;
    private final int collapsedHeight;
    private final int bottomOffset;
    private TextView distanceView;
    private YoYo.YoYoString landingAnimation;
    private TextView priceText;
    private TextView driverInfoText;
    private TextView carNumberText;
    private ConstraintLayout pinLayout;
    private ImageView arrowImageView;
    private ImageView arrowImageView2;

    private androidx.appcompat.app.AlertDialog alertDialog;
    AlertDialog alertDialog3;
    ValtavanMapLibre.MapEventsListener mapEventsListener;
    Timer refreshTimer;
    Handler handler;
    Context context;

    public String phoneNumber;
    private String lastMessage;
    private boolean destroyed;
    private Calendar endTime;
    private Boolean isAuction;
    private String markerTitle;


    private TextView addressMainTextView;
    private LinearLayout acceptedOrderLayout;
    private TextView acceptedAuctionPrice;

    private CallTaxiReceiver callTaxiReceiver;
    private AtomicBoolean isRequesting;
    private BroadcastReceiver alertReceiver;
    private ProgressBar etaProgress;
    private View bottomAnchorView;
    public LinearLayout addNextAddressLayout;
    PaymentMethod paymentMethod;
    PreferenceStore orderController;
    String[] addressParts;
    ArrayList<String> addressSuggestions;
    ArrayAdapter<String> addressAdapter;
    public boolean isCallingDriver;
    private View mapContainer;
    public boolean cashlessEnabled;
    public NotificationHelper notificationHelper;
    public PassengerLogikModel orderModel;
    private DecelerateInterpolator decelerateInterpolator;
    private int centerOffset;
    private int sheetMidOffset;
    private int scrollOffset;
    final AudioManager audioManager;
    private Vibrator vibrator;
    int orderStatus;
    boolean isBottomSheetHidden;
    boolean expandedFlag;


    public void scrollToTariff(final int position, Boolean skipAnimation) {
        // keep the position inside the scrollable bounds
        int i = position;

        if (i < scrollOffset)
            i = scrollOffset;

        // With 10 tariffs and scrollOffset 2, any position ends up between 2 and 7, so the first
        // and last two items are never centred.
        if (i >= presenter.tariffAdapter.getItemCount() - scrollOffset - 1)
            i = presenter.tariffAdapter.getItemCount() - scrollOffset - 1;

        View child1 = tariffLayoutManager.C(i);
        // The item is not laid out yet. The last selected rate is not saved in this case, and
        // showTariffs(false) runs only when skipAnimation is true.
        if (child1 == null) {
            if (skipAnimation) showTariffs(false);
            return;
        }
        int d1 = child1.getWidth() / 2;
        // Distance from the item's centre to centerOffset. An item at left 300 and 200 wide, with
        // centerOffset 360, gives 300 - 360 + 100 = 40 pixels to scroll.
        int d2 = child1.getLeft() - centerOffset + d1;
        tariffsRecycler.smoothScrollBy(d2, 0, decelerateInterpolator);

        if (presenter.tariffAdapter.getTariffs().get(i) != null) {
            orderController.setLastSelectedRateId(((PlaceDetailsModel.PlaceDetailsTariffs) presenter.tariffAdapter.getTariffs().get(i)).getId());
            if (!presenter.hasSubTariffs()) {
                presenter.normalizeOrderTypes(); // Обновить тип заказа
                updateDriverInfoVisibility();
            }
        }
    }

    public void showAlertDialog(int layoutId, String positiveBtnText, String alertContent, boolean isThreeButtons, DialogHelper.ActionCallback actionCallback, DialogHelper.ActionCallback actionCallback2, DialogHelper.ActionCallback actionCallback3, Context context) {
        // Only one alertDialog3 is kept. A showing one is closed before the field is replaced.
        if (alertDialog3 != null && alertDialog3.isShowing())
            alertDialog3.dismiss();
        alertDialog3 = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(layoutId, null);
        alertDialog3.setView(dialogLayout);
        final Button okButton = (Button) dialogLayout.findViewById(R.id.urgentOk);
        if (okButton != null) {
            okButton.setOnClickListener(v -> dismissConfirm(actionCallback, v));
            okButton.setText(positiveBtnText);
        }
        // The layout must contain skipButton. Unlike urgentOk and close_img_alert, it is used
        // without a null check.
        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.skipButton);
        if (isThreeButtons) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> dismissPrompt(actionCallback2, v));
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        final ImageView imgCloseAlert = (ImageView) dialogLayout.findViewById(R.id.close_img_alert);
        if (imgCloseAlert != null) {
            imgCloseAlert.setOnClickListener(v -> dismissNotice(actionCallback3, v));
        }
        final TextView text = (TextView) dialogLayout.findViewById(R.id.textView);
        setClickableHtmlText(text, alertContent, alertDialog3, true);
        if (!alertDialog3.isShowing()) {
            alertDialog3.show();
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "OnDestroy");

        presenter.onStop();
        try {
            if (callTaxiReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(callTaxiReceiver);
            }
            if (alertReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(alertReceiver);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, alertReceiver);
        }
        // destroyed is set before the pending order request goes out. That request is sent only
        // when orderStatus is 1 or more.
        destroyed = true;

        if (this.orderStatus >= 1)
            sendOrderRequest();

        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                // A cancelled Timer cannot be scheduled again, so the field is cleared for a new
                // one to be created.
                refreshTimer = null;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
        // The superclass runs last, after the receivers, the order request and the timer are
        // handled.
        super.onDestroy();
    }

    public void selectSubTariff(int position, boolean fromClick) {

        int mPos = position;
        // Same clamping as in scrollToTariff, here with sheetMidOffset and the sub-tariff count.
        if (mPos < sheetMidOffset) mPos = sheetMidOffset;
        if (mPos >= presenter.subTariffAdapter.getItemCount() - sheetMidOffset - 1) {
            mPos = presenter.subTariffAdapter.getItemCount() - sheetMidOffset - 1;
        }

        View child1 = this.layoutManager.C(mPos);

        // An item that is not laid out rebuilds the tariffs instead of selecting.
        if (child1 == null) {
            presenter.initTariffs(false);
            return;
        }
        this.historyList.w1(mPos);
        presenter.subTariffAdapter.setSelectedPosition(mPos);
        if (fromClick) playNotification();

        if (presenter.subTariffAdapter.getSubTariffs().get(mPos) != null) {
            orderController.setLastSelectedSubTarriff(((PlaceDetailsModel.Sub_tariffs) presenter.subTariffAdapter.getSubTariffs().get(mPos)).getId());
        }
        // Order types are normalized before calcRate and before updateDriverInfoVisibility, which
        // reads the order types back from the presenter.
        presenter.normalizeOrderTypes(); // Пересчитать тип заказа
        presenter.calcRate(true, false, false);
        updateDriverInfoVisibility();
    }

    public void setPrice(Double price) {
        // The ru-RU format groups thousands with a space, so 1500.0 shows as "1 500".
        Format formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
        acceptedAuctionPrice.setText(getString(R.string.auct_price_holder, formatter.format(price)));
    }

    @Override
    public void S0() {
        super.S0();
        mapView.destroy();
    }

    public void resetOrderView() {
        Gson gson = new Gson();
        // phoneNumber is overwritten only when the stored profile parses to a non-null model.
        DriverProfileModel driverProfileModel = gson.fromJson(orderController.getDriverProfile(), DriverProfileModel.class);
        if (driverProfileModel != null)
            this.phoneNumber = driverProfileModel.phone;

        presenter.resetToNewOrder();
        callButtonText.setText(R.string.btn_text_next);
        bottomPanelLayout.setVisibility(View.GONE);
        // With the map ready, the from-location is applied after 500 ms. Otherwise the address is
        // unlocked only in order state 1.
        if (isMapReady()) new Handler().postDelayed(new Runnable() {
            public void run() {
                presenter.applyFromLocation(false);
            }
        }, 500);
        else if (presenter.orderState == 1) presenter.setAddressLocked(false);

    }

    public void playNotification() {
        try {
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                if (vibrator != null) {
                    // With the ringer on vibrate, two 50 ms pulses play with no pause between
                    // them, about 100 ms in all; -1 means no repeat. Otherwise a click sound plays
                    // on historyList.
                    long[] pattern = {0, 50, 0, 50, 0};
                    vibrator.vibrate(pattern, -1);
                }
            } else {
                if (historyList != null)
                    historyList.playSoundEffect(SoundEffectConstants.CLICK);
            }
        } catch (Exception e) {
            // Failures are reported and never thrown, so a notification cannot interrupt
            // selection.
            ErrorReporter.reportError(e);
        }
    }

    public void showPhoneBottomDialog(String text, int type, String label, String value) {
        PhoneBottomDialog.Listener listener = new PhoneBottomDialog.Listener() {
            @Override
            public void onPhoneSelected(String displayText, String phone) {
                // The phone is stored even when displayText is empty, but the field text and the
                // presenter are updated only for non-empty text.
                CallTaxiFragment.this.phoneNumber = phone;
                if (displayText != null && !displayText.isEmpty()) {
                    CallTaxiFragment.this.addressAutoComplete.setText(displayText);
                    // isCallingDriver is only ever set to true here: for type 3 and a phone of
                    // exactly 11 characters after trimming.
                    if (type == 3 && phone.trim().length() == 11) {
                        CallTaxiFragment.this.isCallingDriver = true;
                    }
                    CallTaxiFragment.this.presenter.setPassengerPhone(CallTaxiFragment.this.phoneNumber);
                }
            }

            @Override
            public void onDismissed() {
                CallTaxiFragment.this.onPhoneDialogClosed();
            }
        };
        new PhoneBottomDialog(text, listener, type, label, value).show(hostActivity.getSupportFragmentManager(), "bottomDiaolg");
    }

    @Override
    public void T0() {
        pendingRefresh = Boolean.FALSE;
        super.T0();
    }

    public void setThreePointsIcon(boolean photoExist) {
        if (photoExist) {
            closeButton.setBackground(K().getDrawable(R.drawable.ic_three_points_black));
        } else {
            closeButton.setBackground(K().getDrawable(R.drawable.ic_three_points_orange));
        }
    }


    void showActionAlert(String positiveBtnText, final String alertContent, final String actionType, final String url, DialogHelper.ActionCallback neutralBtnCallback, boolean isThreeButtons, Context context) {
        DialogHelper.ActionCallback positiveBtnCallback = new DialogHelper.ActionCallback() {
            @Override
            public void onAction() {
                // actionType must not be null, because a switch on a null String throws. Any value
                // other than the two cases makes the positive button do nothing.
                switch (actionType) {
                    case "web_view":
                        Intent intent = new Intent(hostActivity, WebViewActivity.class);
                        intent.putExtra("title", context.getString(R.string.платежная_карта));
                        // url is appended to the web base URL, so it must be a path relative to
                        // it.
                        intent.putExtra("url", new ServerUrls().getWebBaseUrl() + url);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, e);
                        }
                        break;
                    case "send_post":
                        requestCancel(url);
                        break;
                }
            }
        };

        DialogHelper.ActionCallback closeBtnCallback = new DialogHelper.ActionCallback() {
            @Override
            public void onAction() {
            }
        };

        showAlertDialog(R.layout.alert_dialog_with_one_skip_close_buttons, positiveBtnText, alertContent, isThreeButtons, positiveBtnCallback, neutralBtnCallback, closeBtnCallback, context);
    }

    public void updateAddress(String address) {
        String lastAddress = addressMainTextView.getText().toString();
        // The address is redrawn and faded in only if the view is hidden, empty or shows a
        // different address, so repeated equal updates do not replay the fade.
        if (addressMainTextView.getVisibility() != View.VISIBLE ||
                lastAddress.length() <= 0 || !lastAddress.equals(address)) {
            showUnderlinedAddress(address);
            fadeInView(addressMainTextView);
            fadeInView(bottomCard);
        }
    }

    public void showCashlessHint() {
        // Shown at most once, and only for a payment type containing "card". The flag is set right
        // after showing.
        if (!orderController.isCashlessInfoShown()) {
            if (paymentMethod != null && paymentMethod.getType().contains("card")) {
                DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, getString(R.string.ok), getString(R.string.first_time_cashless), null, K());
                orderController.setCashlessInfoShown(true);
            }
        }
    }

    public void showUnderlinedAddress(String str) {
        // A null address leaves the view unchanged. The underline spans the whole string.
        if (str != null) {
            SpannableString content = new SpannableString(str);
            content.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            addressMainTextView.setVisibility(View.VISIBLE);
            addressMainTextView.setText(content);
        }
    }

    public void loadAddressSuggestions() {
        PreferenceStore preferenceStore = new PreferenceStore(hostActivity);
        if (preferenceStore.getFastAddress3().length() > 0) {
            // The array is sized to the highest slot that holds text. If only the third fast
            // address is set, three entries are made and the first two may be empty. If all are
            // empty, addressParts keeps whatever it held before.
            this.addressParts = new String[3];
            this.addressParts[0] = preferenceStore.getFastAddress1();
            this.addressParts[1] = preferenceStore.getFastAddress2();
            this.addressParts[2] = preferenceStore.getFastAddress3();
        } else if (preferenceStore.getFastAddress2().length() > 0) {
            this.addressParts = new String[2];
            this.addressParts[0] = preferenceStore.getFastAddress1();
            this.addressParts[1] = preferenceStore.getFastAddress2();
        } else if (preferenceStore.getFastAddress1().length() > 0) {
            this.addressParts = new String[1];
            this.addressParts[0] = preferenceStore.getFastAddress1();
        }
        if (this.addressParts != null && this.addressParts.length > 0) {
            this.addressSuggestions = new ArrayList<>(Arrays.asList(this.addressParts));
            this.addressAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    CallTaxiFragment.this.addressAutoComplete.setText(CallTaxiFragment.this.addressSuggestions.get(i));
                    // Moves the cursor to the end of the chosen suggestion.
                    CallTaxiFragment.this.addressAutoComplete.setSelection(CallTaxiFragment.this.addressAutoComplete.getText().length());
                }
            });
            this.addressAdapter = new ArrayAdapter<>(this.bottomAnchorView.getContext(), R.layout.call_taxi_list_details, R.id.fastTakeItem, this.addressSuggestions);
            // Suggestions open after one typed character.
            addressAutoComplete.setThreshold(1);
            this.addressAutoComplete.setAdapter(this.addressAdapter);
        }
    }

    void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void setIntermediateAddress(String add, View pointLayout) {
        TextView destinationAddressTextView = (TextView) pointLayout.findViewById(R.id.intermediateAddressTextView);
        destinationAddressTextView.setText(add);
    }

    /**
     * Despite the name, this only toggles addNextAddressLayout. It is hidden when there are
     * sub-tariffs and either the order type or the sub-tariff type is 6 or 7. Without sub-tariffs
     * it is always visible.
     */
    void updateDriverInfoVisibility() {
        int orderType = this.presenter.getOrderTypeId();
        int subTariffOrderType = this.presenter.getSubTariffOrderType();

        if (this.presenter.hasSubTariffs()) {
            if (orderType == 6 || subTariffOrderType == 6) {
                this.addNextAddressLayout.setVisibility(View.GONE);
            } else if (orderType == 7 || subTariffOrderType == 7) {
                this.addNextAddressLayout.setVisibility(View.GONE);
            } else {
                this.addNextAddressLayout.setVisibility(View.VISIBLE);
            }
        } else {

            this.addNextAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void animateHideBottomSheet(final View v, final ValtavanMapLibre map, final GeoPoint wp, boolean enableEvent) {
        final int initialHeight = v.getMeasuredHeight();
        final int targetMarginBottom = initialHeight + bottomOffset;

        setOrderButton(false, null);
        isBottomSheetHidden = false;
        expandedFlag = false;

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pinLayout.getLayoutParams();

        Animation sheetAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The pin's bottom margin slides from the sheet's height plus bottomOffset down to
                // collapsedHeight. With height 400, bottomOffset 50 and collapsedHeight 100, it
                // runs from 450 to 100 and is 275 at half time.
                int newMargin = targetMarginBottom - (int) ((targetMarginBottom - collapsedHeight) * interpolatedTime);
                layoutParams.setMargins(0, 0, 0, newMargin);
                pinLayout.setLayoutParams(layoutParams);

                // After 10% of the run the address layout gets fresh WRAP_CONTENT params without
                // the ABOVE rule, so it stops following the shrinking sheet.
                if ((double) interpolatedTime > 0.1) {
                    RelativeLayout.LayoutParams paramsAddr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsAddr.removeRule(RelativeLayout.ABOVE);
                    addressLayout.setLayoutParams(paramsAddr);
                }

                if ((double) interpolatedTime > 0.3) {
                    // The sheet starts shrinking only after 30% of the run, so its height jumps
                    // from 400 to 280 at that point for a 400-pixel sheet, then reaches 0 at the
                    // end.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }

                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    // isDone limits the camera move and location update to one run per animation.
                    // Nothing happens here while the order is in state 2 or 3.
                    if (enableEvent && !isDone) {
                        if (presenter.orderState == 2 || presenter.orderState == 3)
                            return;
                        map.moveCamera(wp, 16.0);
                        presenter.applyFromLocation(false);
                        isDone = true;
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            // A field of the anonymous animation, so each call to animateHideBottomSheet starts
            // with it false.
            private boolean isDone;
        };
        sheetAnimation.setDuration(500);
        v.startAnimation(sheetAnimation);
    }


    public void hidePaymentVariants() {
        try {
            // The pending from-location address is cancelled before its data is cleared.
            presenter.orderData.getAddressFromLoc().cancel();
            presenter.orderData.getAddressFromLoc().clear();
            if (paymentMethod != null)
                selectPaymentMethod(paymentMethod);
            mTransparentLayout.setVisibility(View.GONE);
            ViewGroup sceneRoot = (ViewGroup) bottomAnchorView.findViewById(R.id.mainLayout);
            Transition slideTransition =
                    new Slide(Gravity.BOTTOM);
            slideTransition.setDuration(600);
            slideTransition.addTarget(R.id.paymentVariantsLayout);
            // beginDelayedTransition must come before the visibility change, or the panel
            // disappears without sliding down.
            TransitionManager.beginDelayedTransition(sceneRoot, slideTransition);
            mPaymentVariantsLayout.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void setAddressHint(String str) {
        this.addressAutoComplete.setHint(str);
        // Empty text shows the hint. Existing text is set again and the hint is cleared.
        if (this.addressAutoComplete.getText().length() == 0) {
            this.addressAutoComplete.setText("");
            return;
        }
        String obj = String.valueOf(this.addressAutoComplete.getText());
        this.addressAutoComplete.setText(obj);
        this.addressAutoComplete.setHint("");
    }


    public void stopOrderTimers() {
        landingAnimation.stop();
        presenter.onOrderButtonClick();
        if (refreshTimer != null) {
            // Cleared for the same reason as in onDestroy: a cancelled Timer cannot be reused.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void showComplaintDialog() {
        // A local dialog, not the alertDialog field, so dismissDialog() does not close it.
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        @SuppressLint({"InflateParams"}) final View travelProblemLayout = inflater.inflate(R.layout.complaints_alert_dialog, null);
        alertDialog.setView(travelProblemLayout);
        final EditText editText = (EditText) travelProblemLayout.findViewById(R.id.editText);
        final Button button = (Button) travelProblemLayout.findViewById(R.id.sendButton);
        final LinearLayout close = (LinearLayout) travelProblemLayout.findViewById(R.id.close);
        button.setOnClickListener(v -> saveCommentFromDialog(editText, alertDialog, v));
        close.setOnClickListener(v -> dismissDialogIfShowing(alertDialog, v));
        alertDialog.show();
    }


    public void drawRoute(GeoPoint a, GeoPoint b, int mapPadding) {
        if (w0()) {
            mapView.showRoute(a, b, mapPadding);

            // An expired endTime clears itself and removes the driver marker. Before that, the
            // route marker is drawn once: isAuction turns true and blocks redrawing.
            if (endTime != null) {
                if (endTime.before(Calendar.getInstance())) {
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    endTime = null;
                    mapView.removeMarker("DRIVER_INFO_MARKER_ID");
                } else if (!isAuction && markerTitle.length() > 1) {
                    mapView.showRouteMarker(a, b, mapPadding, markerTitle);
                    isAuction = true;
                }
            }
        }
    }

    public void showPayByCard(Double amount, String mDestroyedOrderId) {
        Format formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
        mPayRideLayout.setVisibility(View.VISIBLE);
        mRollingPriceTextView.setVisibility(View.VISIBLE);
        new PreferenceStore(K());

        // Both buttons show the same formatted amount.
        mPayRideButton.setText(getString(R.string.paid_by_card, formatter.format(amount)));
        mPayRideDoneButton.setText(getString(R.string.paid_by_card, formatter.format(amount)));
    }



    public void showCorpClientDialog(List<CorpClientModel> corpClientsArray, String message, Integer mOrderId, Double driverPrice, Boolean dispute, Boolean output, String commentForDriver, String drivers) {
        SharedPreferences sharedPreferences = hostActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // if cashless is no then show alert
        if (!cashlessEnabled) {
            if (corpClientsArray == null) return;

            final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
            alertDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(hostActivity);
            @SuppressLint("InflateParams") final View travelProblemLayout = inflater.inflate(R.layout.corp_client_alert_dialog, null);
            alertDialog.setView(travelProblemLayout);

            ListView corpClientListView = (ListView) travelProblemLayout.findViewById(R.id.listView);
            CorpClientAdapter adapter = new CorpClientAdapter(corpClientsArray);
            corpClientListView.setAdapter(adapter);

            corpClientListView.setOnItemClickListener((adapterView, view, i, l) -> onCorpClientSelected(corpClientsArray, editor, commentForDriver, drivers, message, mOrderId, driverPrice, dispute, output, alertDialog, adapterView, view, i, l));

            alertDialog.show();
        } else {
            String cardCashless = sharedPreferences.getString("cc_cashless", "no");
            presenter.setCardPayment(cardCashless);
            presenter.createOrderDirect(commentForDriver, drivers, message, mOrderId, driverPrice, dispute, output);
        }
    }


    public void showPayButton(Double amount) {
        Format formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
        mPayRideLayout.setVisibility(View.VISIBLE);

        if (orderModel != null) {
            // The rolling price is hidden for order types 6 and 7. With no orderModel its
            // visibility is left as it was.
            if (orderModel.getOrderTypeId() != 6 && orderModel.getOrderTypeId() != 7) {
                mRollingPriceTextView.setVisibility(View.VISIBLE);
            } else {
                mRollingPriceTextView.setVisibility(View.GONE);
            }
        }

        mPayRideButton.setText(getString(R.string.paid_by_card, formatter.format(amount)));
    }



    @Override
    public void onPause() {
        Log.d(TAG, "OnPause");
        // Releases any orientation this fragment requested on the host activity.
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The near-driver timer is cancelled only while it runs.
        if (presenter.isNearDriverTimerRunning())
            presenter.cancelNearDriverTimer();

        super.onPause();
    }
}
