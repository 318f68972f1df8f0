package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import app.device.FeedHelper;
import app.device.TextFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import app.ui.ResultCallback;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.helpers.InstantAutoComplete;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.Control;
import kz.valtavan.aparupassenger.model.NewDriverProfileModel;
import kz.valtavan.aparupassenger.model.OnlineOrderEnterModel;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;

import org.osmdroid.util.GeoPoint;

import app.common.PinAnimator;
import app.common.PicassoProvider;
import app.common.PaymentAlertDialog;
import app.common.Task;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import app.common.PinAnimation;
import androidx.activity.result.ActivityResultLauncher;

public class CallTaxiFragment extends Fragment implements View.OnClickListener, PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener, PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener, Task, OnMapReadyCallback {

    private static String TAG = "CallTaxiFragment";
    private TextView acceptedAuctionPrice;
    private TextView acceptedTitleTextView;
    private boolean fromHistory = false;
    public CallTaxiPresenter presenter;
    FrameLayout loadingFrame;
    private RecyclerView driversListView;
    ValtavanMapLibre.MarkerEntry driverMarker;
    private AtomicBoolean isRequesting;
    private ImageButton closeButton;
    private Button callButton;
    private Button chatButton;

    private TextView addressMainTextView;
    private RelativeLayout headerLayout;
    Timer refreshTimer;
    public ValtavanMapLibre mapView1 = null;
    public ResultCallback mapController;
    private final ActivityResultLauncher<String> permissionLauncher;

    private CardView bottomCard;
    private ImageView autoPhoto;
    public TextView addressToTextView;
    private InstantAutoComplete addressAutoComplete;
    public LinearLayoutManager layoutManager;
    public ListView addrPathListView;

    private View bottomAnchorView;
    private LinearLayout increasedDemandLayout;
    private TextView increasedDemandTextView;
    PreferenceStore orderController;

    private CardView cardView;
    private ImageView driverPhotoView;
    private ImageView backButton;
    private LinearLayout addressPanel;
    private TextView distanceView;
    private LinearLayout bottomLayout;
    private LinearLayout complaintsButton;

    private TextView addressText;
    private TextView nameText;
    private LinearLayout addressPanel2;
    private TextView costText;
    private TextView statusText;
    private TextView carMarkTextView;
    private TextView balanceText;
    private TextView driverFullText;
    private LinearLayout bottomSheet;
    public ConstraintLayout bottomPanelLayout;
    protected FragmentActivity activity = null;
    private HashMap<String, View.OnClickListener> buttonActions;
    private String amountTitle;
    private boolean isLocked;
    public ImageView arrowImage;
    private PinAnimation driverPhotoHolder;
    private ImageView arrowImageView;

    public PinAnimator bottomSheetPresenter;
    public PassengerLogikModel orderModel;

    private long lastClickTime;
    private long clickDelay;
    boolean isBottomSheetHidden;
    boolean expandedFlag;
    @BindView
    LinearLayout mUrgentLayout;

    private RelativeLayout mapLayout;

    private LinearLayout acceptedOrderLayout;
    private ConstraintLayout mapOverlay;
    private TextView priceText;
    private TextView driverInfoText;
    private LinearLayout addressListLayout;
    public LinearLayout cardsContainer;
    private TextView addressText2;
    Animation fadeOutAnimation;
    Animation fadeInAnimation;
    Animation panelAnimation;
    Animation collapseAnimation;
    Handler handler;

    /**
     * Nulling the timer after cancelling makes repeat calls no-ops. Any exception is reported
     * rather than thrown.
     */
    public void cancelTimer() {
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                refreshTimer = null;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
    }

    /**
     * Shows the bottom card and grows bottomSheet from 0 to its content height over 500 ms. It
     * also hides the route guess list, and shows the tariff panel only when isTariff is true.
     */
    public void animatePanel(View bottomCard, View bottomSheet, boolean needExpand, boolean isTariff) {
        orderController.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        if (isTariff) {
            bottomPanelLayout.setVisibility(View.VISIBLE);
        } else {
            bottomPanelLayout.setVisibility(View.GONE);
        }

        // The sheet is measured before its height is zeroed, so actualHeight holds the full
        // content height rather than 0. Setting the height to 0 before making it visible keeps the
        // first frame from drawing at full size.
        if (!expandedFlag) { // раскрываем только свернутое
            bottomSheet.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomSheet.getLayoutParams().height = 0;
            bottomSheet.setVisibility(View.VISIBLE);
        }
        // When the sheet is already expanded, nothing is measured here and the frames below leave
        // the height alone, so this value goes unused.
        final int actualHeight = bottomSheet.getMeasuredHeight();

        // counter[0] guards the final-frame handling so it runs only once
        final int[] counter = {0};
        bottomCard.setVisibility(View.VISIBLE);
        collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (!expandedFlag) {
                    // The height grows in proportion to time, e.g. actualHeight 600 at 0.5 gives
                    // 300 px. The last frame switches to WRAP_CONTENT so later content changes can
                    // still resize the sheet.
                    bottomSheet.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (actualHeight * interpolatedTime);
                    bottomSheet.requestLayout();
                }
                // expandedFlag flips only after the last frame, so every earlier frame of this run
                // keeps resizing the sheet.
                if (interpolatedTime == 1 && counter[0] == 0) {
                    counter[0]++;
                    adjustBottomMargin(needExpand, (LinearLayout) bottomSheet, false, bottomAnchorView, 200);
                    if (!expandedFlag) {
                        expandedFlag = true;
                    }
                }
            }

            // Tells the animation framework that this animation changes layout bounds, since each
            // frame requests a new layout.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        collapseAnimation.setDuration(500);
        // The animation runs on bottomCard but resizes bottomSheet. The card was made visible
        // above because an animation only advances while its view is drawn.
        bottomCard.startAnimation(collapseAnimation);
    }

    public void setModeAccepted(NewDriverProfileModel driver, boolean isStartActivity) {
        Log.d(TAG, "setModeAccepted");
        mapView1.b1();
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.VISIBLE);
        orderController.setAddrPathGuessVisible(false);
        resetBottomMargin();

        fadeOutListView();

        acceptedTitleTextView.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);

        addressPanel.setVisibility(View.GONE);
        if (E() != null) {
            ((MainActivity) E()).Q.setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.VISIBLE);
        setThreePointsIcon(false);
        callButton.setVisibility(View.VISIBLE);
        addressMainTextView.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        arrowImageView.setVisibility(View.GONE);

        setOverlayVisibility(View.GONE);
        bottomSheet.setVisibility(View.GONE);
        mUrgentLayout.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
        // Marks a request as in progress once a driver has accepted.
        isRequesting.set(true);
        mapView1.y0();
        hideDriverPanel();
        clearDriverMarkers();

        bottomSheetPresenter.handleState(false, presenter.orderState);
        hideCallButtons();
        resetMapPadding();
        driversListView.setVisibility(View.GONE);
        boolean afterAuction = false;
        if (orderModel != null && orderModel.getIsauction()) {
            hideTooltips();
            afterAuction = true;
        }
        // The advert is scheduled only for a non-auction order whose price is not ready yet and
        // whose address mode is 0 or 1.
        if (orderModel != null && !presenter.isPriceReady && (presenter.addressMode == 1 || presenter.addressMode == 0) && !afterAuction) {

            if (orderModel != null && orderModel.getAdvert() != null) {
                scheduleAdvertDisplay(orderModel.getAdvert());
                driversListView.setVisibility(View.GONE);
            }

        }
        arrowImage.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);

        carMarkTextView.setText(driver.getAuto());
        balanceText.setText(driver.getAutostatenumber());
        addressText.setText(driver.getName());
        // Only the first phone number is shown. With no phones the button keeps its previous text.
        if (driver.getPhones() != null && driver.getPhones().size() > 0) {
            callButton.setText(TextFormatter.formatPhoneDigits(driver.getPhones().get(0)));
        }
        // Concatenating with an empty string passes text to setText; passing a number directly
        // would be read as a resource id.
        distanceView.setText("" + driver.getRating());

        // The increased-demand label is shown only for a positive markup, and its text comes from
        // the order model rather than the driver.
        if (driver.getMarkup() != null && driver.getMarkup().intValue() > 0) {
            increasedDemandLayout.setVisibility(View.VISIBLE);
            addrPathListView.setVisibility(View.VISIBLE);
            increasedDemandTextView.setText(orderModel.getMrk_label());
        } else {
            increasedDemandLayout.setVisibility(View.GONE);
        }
//        мы получаем фото виде списка путей
        int placeholderResId = R.drawable.no_taxi_icon;
        Drawable errorDrawable = e0().getDrawable(placeholderResId);
        // The preview URL is the base URL plus the first preview path. It is null when the list is
        // empty or its first entry is null.
        String previewUrl = driver.getAuto_pics_prev() != null && driver.getAuto_pics_prev().size() > 0 && driver.getAuto_pics_prev().get(0) != null ? new ServerUrls().getBaseUrl() + driver.getAuto_pics_prev().get(0) : null;
        String fullUrl = driver.getAuto_pics_prev() != null && driver.getAuto_pics_prev().size() > 0 ? driver.getAuto_pics_prev().get(0) : null;
        String large = driver.getAuto_pics_full() != null && driver.getAuto_pics_full().size() > 0 && driver.getAuto_pics_full().get(0) != null ? driver.getAuto_pics_full().get(0) : null;
        int sizeLarge = driver.getAuto_pics_full() != null && driver.getAuto_pics_full().size() > 0 && driver.getAuto_pics_full().get(0) != null ? driver.getAuto_pics_full().size() : 0;
        final List<String> auto_pics_full = driver.getAuto_pics_full();

        PicassoProvider.getInstance(K()).client.m(previewUrl)
                .g()
                .q(errorDrawable)
                .f(errorDrawable)
                .a()
                .i(autoPhoto);

        // The full-size list is captured when the driver is bound, so a tap shows these photos
        // even if the driver changes later.
        autoPhoto.setOnClickListener(v -> showPhotos(auto_pics_full, v));

        PreferenceStore orderStore = new PreferenceStore(K());
        Float acceptedFee = orderStore.getAcceptedFee();
        // The stored accepted fee is shown only when isStartActivity is true.
        if (isStartActivity
        ) {
            acceptedAuctionPrice.setVisibility(View.VISIBLE);
            setPrice((double) acceptedFee);
        } else {
            acceptedAuctionPrice.setVisibility(View.GONE);
        }
    }

    public void stopPrimaryAnimation() {
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }
    }

    public void setModeSearching(boolean isFromTrip, boolean clearOverlay) {
        // A null token removes every pending callback and message on this handler, so earlier
        // delayed UI work cannot fire into searching mode.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        backButton.setVisibility(View.VISIBLE);
        addressMainTextView.setVisibility(View.GONE);

        bottomSheetPresenter.handleState(false, presenter.orderState);
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        positionIcon(arrowImage, true);
        // The center is read before the debounce check but is only used when clearOverlay is set.
        GeoPoint coord = mapView1.getMapCenterGeoPoint();// this is center of current map
        // Debounce: calls closer than clickDelay ms to the last accepted one skip the panel work
        // but still apply the visibility changes above. For example, with clickDelay 1000, calls
        // at 0 and 400 ms run the animation only once.
        if (System.currentTimeMillis() - lastClickTime >= clickDelay) {
            lastClickTime = System.currentTimeMillis();
            if (presenter.hasSubTariffs()) {
                // Both running animations are cancelled before a new expand starts, so two
                // animations never size the same sheet at once.
                stopSecondaryAnimation();
                stopPrimaryAnimation();
                animatePanel(bottomCard, bottomSheet, isFromTrip, true);
                refreshTariffs();
                presenter.getSubTariffOrderType();
                if (!isBottomSheetHidden) expandBottomPanel(bottomSheet);
            } else {
                clearRouteLines();
                animatePanel(bottomCard, bottomSheet, isFromTrip, false);
                if (clearOverlay) {
                    showPanel(bottomCard, bottomSheet, mapView1, coord, isFromTrip, presenter.hasSubTariffs());
                } else {
                    expandView(bottomCard, bottomSheet, isFromTrip, presenter.hasSubTariffs());
                }
            }
        }
    }

    public void stopSecondaryAnimation() {
        if (panelAnimation != null) {
            panelAnimation.cancel();
        }
    }

    public void setModeDone(PassengerLogikModel order) {
        loadingFrame.setVisibility(View.GONE);
        addressPanel.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        addressPanel2.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.GONE);
        if (E() != null) {
            ((MainActivity) E()).Q.setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        addressMainTextView.setVisibility(View.GONE);
        orderController.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        bottomSheetPresenter.handleState(false, presenter.orderState);

        arrowImage.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);

        acceptedTitleTextView.setVisibility(View.GONE);
        setOverlayVisibility(View.GONE);
        setOrderButton(false, null);
        resetBottomSheetLayout();

        // Driver fields and the server-sent controls are only filled when the order carries a
        // driver.
        NewDriverProfileModel driver = order.getDriver();
        if (driver != null) {
            updatePaymentState();

            driverFullText.setText(driver.getName() + ", " + driver.getAuto() + " " + driver.getAutostatenumber());
            carMarkTextView.setText(driver.getAuto());
            balanceText.setText(driver.getAutostatenumber());
            addressText.setText(driver.getName() + ", " + driver.getAge());
            distanceView.setText("" + driver.getRating());

            float scale = K().getResources().getDisplayMetrics().density;

            if (order.getControls() != null) {
                // Old controls are removed first, so calling this again does not add duplicate
                // buttons.
                addressListLayout.removeAllViews();
                for (Control control : order.getControls()) {
                    if (control.getType().equals("Button")) {
                        // A button that fails to build is logged and skipped, and the remaining
                        // controls are still added.
                        try {
                            Button button = new Button(K());
                            // Width 0 with weight 1 splits the row evenly among the buttons. Sizes
                            // are dp converted to px and rounded, e.g. 50 dp at density 2.75 gives
                            // (int)(137.5 + 0.5) = 138 px.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (50 * scale + 0.5f));
                            params.weight = 1f;
                            params.gravity = 1;
                            params.topMargin = (int) (10 * scale + 0.5f);
                            params.bottomMargin = (int) (10 * scale + 0.5f);
                            params.leftMargin = params.rightMargin = (int) (5 * scale + 0.5f);
                            button.setLayoutParams(params);

                            button.setBackground(K().getResources().getDrawable(R.drawable.rounded_button_orange));
                            int paddingPx = (int) (10 * scale + 0.5f);
                            button.setPadding(paddingPx, 0, paddingPx, 0);
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); // 12sp text size
                            button.setAllCaps(true);
                            button.setTextColor(K().getResources().getColor(R.color.white));
                            button.setText(control.getText());
                            // The click action is looked up by the action key that the control
                            // carries.
                            button.setOnClickListener(buttonActions.get(control.getAction()));
                            addressListLayout.addView(button);
                        } catch (Exception ex) {
                            Log.e("ADD_BUTTON", ex.getMessage());
                        }

                    } else if (control.getType().equals("AmountTitle")) {
                        // The amount title is only stored here and no view is added for it.
                        // Control types other than these three are ignored.
                        amountTitle = control.getText();
                    } else if (control.getType().equals("Label")) {
                        Log.d("TEST", "label: " + control.getType().equals("Label"));
                        TextView textView = new TextView(K());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = 1;
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        textView.setTextColor(K().getResources().getColor(R.color.black));
                        textView.setText(control.getText());

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // 15sp text size
                        addressListLayout.addView(textView);
                    }
                }
            }
        } else {
            // Reporting and the session upload share one try, so a failure while reporting the
            // missing driver never leaves this method.
            try {
                ErrorReporter.reportError(new Exception("\u041e\u043f\u044f\u0442\u044c \u043d\u0435\u0442 \u0432\u043e\u0434\u0438\u0442\u0435\u043b\u044f \u043f\u0440\u0438 setModeDone. \u0414\u0430\u043c\u043f dump_data \u0441\u043a\u0438\u043d\u0443\u0442"));
                FeedHelper.uploadSessionFile();
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
    }

    void hideProgress() {
        // Nothing happens until the photo animation holder exists.
        if (driverPhotoHolder != null) {
            driverPhotoHolder.stopAnimation();
            driverPhotoView.setVisibility(View.GONE);
        }
    }

    public void fadeOutListView() {

        // Fades only a visible list, over 400 ms at a constant rate.
        if (addrPathListView.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                    .duration(400)
                    .interpolate(new LinearInterpolator())
                    .onStart(animator -> hideRouteList(animator))
                    .playOn(addrPathListView);
        }
    }

    public void setModeDefault() {
        mapView1.b1();
        backButton.setVisibility(View.GONE);
        loadingFrame.setVisibility(View.VISIBLE);
        addressMainTextView.setVisibility(View.VISIBLE);

        bottomSheetPresenter.handleState(false, presenter.orderState);
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        addressToTextView.setText("");
        cardsContainer.removeAllViews();
        addressAutoComplete.setText("");
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);

        arrowImage.setVisibility(View.VISIBLE);

        arrowImageView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.GONE);
        addressPanel.setVisibility(View.GONE);
        mapOverlay.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        positionIcon(arrowImage, false);

        PreferenceStore orderStore = new PreferenceStore(activity);

        if (E() != null) {
            String onlineOrderEnter = orderStore.getOnlineOrderEnter();

            Gson gson = new Gson();
            // With no stored value, Gson returns null here and the balance view is hidden.
            OnlineOrderEnterModel enterProfile = gson.fromJson(onlineOrderEnter, OnlineOrderEnterModel.class);

            // The balance view is shown only for an amount above zero. intValue drops any
            // fraction, e.g. 150.9 shows as 150.
            if (enterProfile != null && enterProfile.getMny() != null && enterProfile.getMny() > 0) {
                ((MainActivity) E()).Q.setVisibility(View.VISIBLE);
                ((MainActivity) E()).S.setText(String.format(l0(R.string.tenge_icon_count_21), String.valueOf(enterProfile.getMny().intValue())));
            } else {
                ((MainActivity) E()).Q.setVisibility(View.GONE);
            }
        }

        // The sheet is animated away only if it has been laid out with a height. The map target is
        // the first route point, or the current center when there is no route.
        if (bottomSheet.getMeasuredHeight() > 0) {
            GeoPoint moveCoord = null;
            if (presenter.getRoutePoints() != null && presenter.getRoutePoints().size() > 0) {
                moveCoord = new GeoPoint(presenter.getRoutePoints().get(0).getLatitude(), presenter.getRoutePoints().get(0).getLongitude());
            } else {
                moveCoord = mapView1.getMapCenterGeoPoint();
            }
            animateHideBottomSheet(bottomSheet, mapView1, moveCoord, true);

        }

    }

    public void setModeDefaultDialog(Double amount, String TariffU, String TariffU2) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View alertCustomView = inflater.inflate(R.layout.tariff_alert_dialog, null);

        alertDialog.setView(alertCustomView);

        TextView tariffTextView = alertCustomView.findViewById(R.id.tariffTextView);
        LinearLayout markupLayout = alertCustomView.findViewById(R.id.markupLayout);
        TextView markupUFormatTextView = alertCustomView.findViewById(R.id.markup_formatTextView);

        tariffTextView.setText(Html.fromHtml(TariffU));

        // The markup section appears only for an amount strictly above 1.00, so exactly 1.00 or
        // null hides it. TariffU is rendered as HTML, while TariffU2 is shown as plain text.
        if (amount != null && amount > 1.00) {
            markupLayout.setVisibility(View.VISIBLE);

            markupUFormatTextView.setText(TariffU2);
        } else {
            markupLayout.setVisibility(View.GONE);
        }

        Button okButton = alertCustomView.findViewById(R.id.close);
        okButton.setOnClickListener(
                v -> dismissOnClick(alertDialog, v)
        );
        alertDialog.show();
    }

    @Override
    public void onSwitchChanged(int mode) {
        Log.d("TEST", "onSwitch,modeType: " + mode);
        mapView1.setNearDriversMarker(null);
        // Every mode is recorded in debugStep and clears the nearby-driver marker. Only 41, 42 and
        // 43 do more.
        CallTaxiPresenter.debugStep = mode;
        // Mode 42 centers the map on the order's location and hides the loading frame.
        if (mode == 42) {
            mapView1.setSwitcherClickDriver(2);
            mapView1.r0(new LatLng(orderModel.getLocation().getLatitude(), orderModel.getLocation().getLongitude()), 16, 1800);
            loadingFrame.setVisibility(View.GONE);
        } else if (mode == 41) {
            mapView1.setSwitcherClickDriver(1);
        } else if (mode == 43) {
            // Mode 43 moves only when a current location is known.
            if (presenter.getLocationNow() != null) {
                moveToLocation(new GeoPoint(presenter.getLocationNow().latitude(), presenter.getLocationNow().longitude()));
            }
        }
        Log.d("Switcher listener", "MODE_CAR");
    }

    public void setModeTrip(PassengerLogikModel order) {
        mapView1.b1();
        presenter.applyFromLocation(false);
        mapOverlay.setVisibility(View.VISIBLE);
        driversListView.setVisibility(View.GONE);
        cardView.setVisibility(View.INVISIBLE);
        arrowImage.setVisibility(View.GONE);
        if (E() != null) {
            ((MainActivity) E()).Q.setVisibility(View.GONE);
        }
        bottomCard.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        costText.setText(order.getFrom());
        statusText.setText(order.getStatusText());
        headerLayout.setVisibility(View.GONE);
        setOrderButton(false, null);
        // For these two status keys the complaints button is hidden and the chat button is
        // relabelled. Every other status, including a null key, keeps complaints visible.
        if (order.getStatusKey() != null && (order.getStatusKey().equals("DelClientClient") || order.getStatusKey().equals("DelClientAdmin"))) {
            complaintsButton.setVisibility(View.GONE);
            chatButton.setText(ValtavanApplication.getContext().getString(R.string.к_форме_вызова));
        } else {
            chatButton.setText(ValtavanApplication.getContext().getString(R.string.да_действительно));

            complaintsButton.setVisibility(View.VISIBLE);
        }
    }

}
