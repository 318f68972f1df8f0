package kz.valtavan.aparupassenger.passenger.calltaxi;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.DriversListAdapter;

import butterknife.BindView;

import androidx.transition.TransitionManager;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import app.device.BitmapUtils;
import app.device.DeviceUtils;
import app.device.FeedHelper;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import app.ui.ResultCallback;
import app.ui.RecordAdapter;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.OnlineOrderEnterModel;
import kz.valtavan.aparupassenger.model.OrderHistory;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.Pin;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.utils.AlertPlayer;
import kz.valtavan.aparupassenger.utils.CustomProgressDialog;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;

import org.osmdroid.util.GeoPoint;

import app.common.PinAnimation;
import app.common.PinAnimator;
import app.common.PaymentAlertDialog;
import app.common.Task;
import app.common.PreferenceStore;
import com.google.gson.reflect.TypeToken;
import androidx.transition.Slide;
import androidx.transition.Transition;
import com.mapbox.android.gestures.MoveGestureDetector;
import org.osmdroid.api.IGeoPoint;
import com.michael.easydialog.EasyDialog;

public class CallTaxiFragment extends Fragment implements View.OnClickListener, PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener, Task, OnMapReadyCallback {

    private static String TAG = "CallTaxiFragment";
    public DriversListAdapter bottomSheetController;
    private View bottomAnchorView;
    private ImageView arrowImageView;
    private ThreeStateSwitch orderTypeSwitch;
    AlertDialog cancelDialog;
    public ListView addrPathListView;
    EditText anotherEditText;
    private RecyclerView driversListView;
    private LinearLayout callTaxiLayout;
    ValtavanMapLibre.MarkerEntry driverMarker;
    private LinearLayout topPanelLayout;
    public ConstraintLayout bottomPanelLayout;
    Animation panelAnimation;
    public LinearLayout cardsContainer;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    private RecyclerView historyList;
    private LinearLayout bottomLayout2;
    public CallTaxiPresenter presenter;
    String[] addressParts;
    public PassengerLogikModel orderModel;
    ArrayList<String> addressSuggestions;
    public ResultCallback mapController;
    private TextView priceText;
    private LinearLayout bottomPanel2;
    private TextView distanceView;
    private LinearLayout carInfoLayout;
    private EditText commentEditText;
    private FrameLayout advertLayout;
    private TextView driverInfoText;
    private TextView carNumberText;
    TextView commentText;
    private ConstraintLayout pinLayout;
    private ImageView backButton;
    private TextView nameText;
    private ImageView driverPhotoView;
    @BindView
    Button mPaymentSave;
    @BindView
    RelativeLayout mPaymentVariantsLayout;
    @BindView
    LinearLayout mRollingPriceLayout;
    @BindView
    ConstraintLayout mTariffsListViewLayout;
    @BindView
    RelativeLayout mTransparentLayout;
    private TextView costText;
    private PinAnimation driverPhotoHolder;
    private LinearLayout addressFromLayout;
    private TextView addressText;
    private TextView addressMainTextView;
    private TextView bonusValueText;
    public PinAnimator bottomSheetPresenter;
    private TextView callButtonCommentTextView;
    private LinearLayout headerLayout2;
    private LinearLayout callButtonTextLayout;
    private RelativeLayout mapLayout;
    private LinearLayout optionsLayout;
    private boolean isRefreshing = false;
    public ValtavanMapLibre mapView = null;
    protected FragmentActivity hostActivity = null;
    private Pin pin;
    private final int collapsedHeight;
    private final int bottomOffset;
    public Double minPrice;
    private Calendar endTime;
    private String markerTitle;
    public boolean isMapMoving;
    public boolean isOnline;
    private boolean fromHistory;
    private OnMapReadyCallback moveListener;
    private AtomicBoolean isRequesting;
    PreferenceStore orderController;
    public AlertPlayer appSettings;
    boolean isBottomSheetHidden;
    boolean expandedFlag;
    private BroadcastReceiver locationReceiver;
    private final ActivityResultLauncher<String[]> locationPermissionLauncher;
    private final ActivityResultLauncher<String> permissionLauncher;

    public void showDeleteOrderDialog(final Integer orderId) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(hostActivity);
        cancelDialog = dlgAlert.a();
        cancelDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.delete_order_alert_dialog, null);
        cancelDialog.h(view);


        final Button mBackButton = view.findViewById(R.id.backButton);
        final ListView checkBoxesListView = view.findViewById(R.id.listView);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final RecordAdapter recordAdapter = new RecordAdapter();

        checkBoxesListView.setOnItemClickListener((parent, view12, position, id) -> onRecordItemSelected(recordAdapter, orderId, parent, view12, position, id));

        mBackButton.setOnClickListener(this::onRecordDialogCancel);
        loadRecords(checkBoxesListView, progressBar, recordAdapter, orderId);

        // The dialog is not shown a second time if it is already visible, or when there is no host
        // activity.
        if (hostActivity != null && !cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    public void showTariffError(String s) {
        // On a tariff error the tariff list and bottom panel are hidden, and the message is shown
        // in their place.
        mTariffsListViewLayout.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.GONE);
        bonusValueText.setVisibility(View.VISIBLE);
        bonusValueText.setText(s);
    }

    public void showCommentDialog(final Integer orderId, final String code) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(hostActivity);
        final AlertDialog alertDialog = dlgAlert.a();
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        final View view2 = inflater.inflate(R.layout.delete_order_comment_alert_dialog, null);

        alertDialog.h(view2);

        EditText editText = view2.findViewById(R.id.editText);
        Button sendButton = view2.findViewById(R.id.sendButton);

        LinearLayout mCancelLayout = view2.findViewById(R.id.close);

        sendButton.setOnClickListener(view -> submitEditTextValue(editText, view2, orderId, code, alertDialog, view));
        mCancelLayout.setOnClickListener(view -> dismissAlertDialogIfShowing(alertDialog, view));

        alertDialog.show();
    }

    public CustomProgressDialog showProgressDialog(boolean hideBackButton, String title, String message) {
        final CustomProgressDialog pdCustomProgress = new CustomProgressDialog(this.K(), message);
        // The back button can dismiss the dialog only when the argument is true. The dialog is
        // returned so the caller can dismiss it.
        pdCustomProgress.setCancelable(hideBackButton);
        pdCustomProgress.setTitle(title);
        pdCustomProgress.setMessage(message);
        pdCustomProgress.show();
        return pdCustomProgress;
    }

    @Override
    public void onSelectionChanged(String item, boolean isChecked) {
        // Shows the free-text field only while the selected item is checked.
        if (anotherEditText != null) {
            anotherEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    void resetOrder() {
        bottomSheetPresenter.beginAnimation(presenter.orderState);
        // Place details for the map center are reloaded in states 1 and 2. The loader icon is
        // animated only in state 1.
        if ((presenter.orderState == 2 || presenter.orderState == 1)) {
            presenter.loadPlaceDetails(getMapCenter(), null, false, true, orderController.getPlaceDetailsOption());
            if (presenter.orderState == 1) {
                animateLoaderIcon();
            }
        }
    }

    public void setRollingPriceVisible(boolean isVisible) {
        if (isVisible) {
            mRollingPriceLayout.setVisibility(View.VISIBLE);
        } else {
            mRollingPriceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void f(MapboxMap mapboxMap) {
        // Stored so the same callback can be handed on later.
        moveListener = this::f;
        presenter.initMapState(false);

        presenter.reloadMapObjects();
        // Move start notifies the presenter and resets the driver switcher click to 0. The other
        // two callbacks recompute after the move and refresh the order type switch.
        mapView.setOnMoveListener(new MapboxMap.q_2() {
            @Override
            public void c(MoveGestureDetector d_2) {
                presenter.onMapMoveStarted();
                mapView.setSwitcherClickDriver(0);
            }

            @Override
            public void a(MoveGestureDetector d) {
                onMapMoved();
            }

            @Override
            public void b(MoveGestureDetector d) {
                orderTypeSwitch.refresh();
            }
        });
    }

    public void showCheckBoxesDialog() {
        // Order type 3 is what sets the third argument of createEvaluateDialog.
        boolean isFromCity = orderModel.getOrderTypeId().intValue() == 3;
        AlertDialog evaluateDialog = DialogHelper.createEvaluateDialog(this.K(), false, isFromCity);
        ListView checkBoxesListView = evaluateDialog.findViewById(R.id.checkBoxesListView);
        // Kept in a field so onSelectionChanged can show or hide it. It is null until this dialog
        // has been opened, which is why that method checks for null.
        anotherEditText = evaluateDialog.findViewById(R.id.anotherEditText);
        ProgressBar progressBar = evaluateDialog.findViewById(R.id.checkBoxesProgressBar);
        Button reestablishButton = evaluateDialog.findViewById(R.id.reestablishLayout);
        Switch blackListSwitch = evaluateDialog.findViewById(R.id.addToBlackListSwitch);
        reestablishButton.setOnClickListener(v -> submitRecommendations(blackListSwitch, evaluateDialog, v));

        LinearLayout cancelLayout = evaluateDialog.findViewById(R.id.close);
        cancelLayout.setOnClickListener(v -> cancelIfShowing(evaluateDialog, v));
        loadRecommendations(checkBoxesListView, progressBar, presenter.getOrderId());
    }

    public void showTooltip(String text, View anchorView) {
        LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.tool_tip_layout, null);
        TextView tip = customView.findViewById(R.id.tip);
        tip.setText(text);
        // Tooltip anchored to anchorView
        new EasyDialog(hostActivity)
                .w(customView)
                .u(e0().getColor(R.color.gray_light_bg))
                .y(anchorView)
                .v(0)
                .t(300, 0.0f, 1.0f)
                .s(300, 1.0f, 0.0f)
                .C(true)
                .A(false)
                .B(e0().getColor(R.color.transparent))
                .D();
    }

    @Override
    public void g1() {
        PreferenceStore applicationSettings = new PreferenceStore(hostActivity);
        if (orderModel != null) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (endTime == null)
                endTime = Calendar.getInstance();
            try {
                // The end time is parsed only for strings longer than one character. On a
                // ParseException the previous endTime is kept, and markerTitle is not updated
                // either because it comes after the parse.
                if (orderModel.getEndTimeForPopup() != null && orderModel.getEndTimeForPopup().length() > 1) {
                    endTime.setTime(sdf.parse(orderModel.getEndTimeForPopup()));
                }
                if (orderModel.getPinPopupText() != null) {
                    markerTitle = orderModel.getPinPopupText();
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        FeedHelper.loadTechData();
        // Map objects are reloaded only in order states 3 and 1.
        if (presenter.orderState == 3 || presenter.orderState == 1) {
            presenter.reloadMapObjects();
        }

        if (applicationSettings.getMobileId() != null) {
            int mobileId = Integer.parseInt(applicationSettings.getMobileId());
        }

        bottomSheetPresenter.setCounter(1);
        adjustBottomSheetSize();
        Log.d(TAG, "OnResume");

        if (!applicationSettings.isStartLocationShown()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EstimatedLocation estimatedLocation = presenter.getEstimatedLocation();
                    // Moves the camera only for a real fix: not null, not NaN, not exactly (0, 0),
                    // and only while presenter.isOrderBusy is set. The check runs once, one second
                    // after this method. If it fails, the start location stays unshown until the
                    // next call.
                    if (estimatedLocation != null && !Double.isNaN(estimatedLocation.latitude()) && !Double.isNaN(estimatedLocation.longitude()) && (estimatedLocation.latitude() != 0D || estimatedLocation.longitude() != 0D) && presenter.isOrderBusy) {
                        GeoPoint geoPoint =
                                new GeoPoint(estimatedLocation.latitude(), estimatedLocation.longitude());
                        moveToLocation(geoPoint);

                        // Both flags are cleared together so later calls skip this auto-centering.
                        applicationSettings.setStartLocationShown(true);
                        presenter.isOrderBusy = false;
                    }
                }
            }, 1000);
        }

        // Status 25 refreshes the status panel with false.
        if (orderModel.getStatusId() == 25) {
            presenter.updateStatusPanel(false);
        }

        // Registered on every call of this method, to follow location provider changes.
        hostActivity.registerReceiver(locationReceiver,
                new IntentFilter("android.location.PROVIDERS_CHANGED"));

        if (!DeviceUtils.isNetworkAvailable(hostActivity)) {
            FeedHelper.showInternetWindow(hostActivity);
        }


        refreshLocationStatus();

        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        OnlineOrderEnterModel enterParamsModel = new Gson().fromJson(applicationSettings.getOnlineOrderEnterJson(), OnlineOrderEnterModel.class);
        if (((MainActivity) this.E()).balanceText != null) {
            // Balance is shown only for a positive amount. The fractional part is dropped before
            // formatting, so 150.7 is shown as 150.
            if (enterParamsModel != null && enterParamsModel.getMny() != null && enterParamsModel.getMny() > 0) {
                ((MainActivity) this.E()).balanceLayout.setVisibility(View.VISIBLE);
                ((MainActivity) this.E()).balanceText.setText(String.format(this.l0(R.string.tenge_icon_count_21), String.valueOf(enterParamsModel.getMny().intValue())));
            } else {
                ((MainActivity) this.E()).balanceLayout.setVisibility(View.GONE);
            }
        }

        fromHistory = false;
        if (this.I() != null) {
            String wp = this.I().getString("wp");
            // A non-empty "wp" argument repeats a route. The first waypoint becomes the origin,
            // the last becomes the destination, and anything between them becomes intermediate
            // stops.
            if (wp != null && !wp.isEmpty()) {
                if (presenter.orderData != null) {
                    presenter.orderData.reset();
                }

                mapView.clearMap();
                cardsContainer.removeAllViews();
                drawRoute(null, null, false);

                Type type = new TypeToken<List<Wp>>() {
                }.getType();
                List<Wp> waypointList = new Gson().fromJson(wp, type);
                presenter.orderState = 2;
                isMapMoving = true;

                Intent _intent = new Intent();
                // The same Intent is reused for the destination. The putExtra calls below
                // overwrite these three keys.
                _intent.putExtra("address", waypointList.get(0).getStr())
                        .putExtra("latitude", waypointList.get(0).getLat())
                        .putExtra("longitude", waypointList.get(0).getLng());

                presenter.applyFromAddress(_intent);

                Wp toWp = waypointList.get(waypointList.size() - 1);

                _intent.putExtra("address", toWp.getStr())
                        .putExtra("latitude", toWp.getLat())
                        .putExtra("longitude", toWp.getLng());

                presenter.applyToAddress(_intent);
                // For example, five waypoints give origin index 0, destination index 4 and stops 1
                // to 3. With two waypoints no stops are applied, and with one the origin and
                // destination are the same point.
                if (waypointList.size() > 2) {
                    List<Wp> data = new ArrayList<>();
                    for (int i = 1; i < waypointList.size() - 1; i++) {
                        presenter.updateWaypointsView();
                        data.add(waypointList.get(i));
                    }
                    presenter.applyWaypoints(data);
                }
                presenter.updateRouteOnMap(true, false);
                // Arguments are cleared to "" rather than removed. The isEmpty checks treat "" as
                // absent, so the route and history are not applied again on the next call.
                this.I().putString("wp", "");

                // Находить тариф соответствующий данному заказу
                String orderHistoryStr = this.I().getString("orderHistory");
                // 0 is the default and means no tariff was stored, so only positive ids overwrite
                // the last chosen tariff and subtariff.
                Integer tariffId = this.I().getInt("orderHistoryTariffId", 0);
                Integer subTariffId = this.I().getInt("orderHistorySubTariffId", 0);
                if (orderHistoryStr != null && !orderHistoryStr.isEmpty()) {
                    fromHistory = true;
                    OrderHistory orderHistory = new Gson().fromJson(orderHistoryStr, OrderHistory.class);
                    // Устанавливаем последно выбранные подтариф и тариф
                    if (tariffId > 0) {
                        applicationSettings.setLastTariffId(tariffId);
                    }
                    if (subTariffId > 0) {
                        applicationSettings.setLastSubTariffId(subTariffId);
                    }
                }
                isOnline = true;
                // A repeated route recalculates with the second flag true. All other paths pass
                // false.
                presenter.calcRate(true, true, false);
                this.I().putString("orderHistory", "");

            } else {
                presenter.calcRate(true, false, false);
            }
        } else {
            presenter.calcRate(true, false, false);
        }

        // Payment methods are not loaded when either the presenter or the order model reports
        // status 3 or 7, or when the map has no center yet.
        if (presenter.statusCode != 3 && orderModel.getStatusId() != 3 &&
                presenter.statusCode != 7 && orderModel.getStatusId() != 7 && mapView.getMapCenterGeoPoint() != null) {
            presenter.loadPaymentMethods(mapView.getMapCenterGeoPoint().c(), mapView.getMapCenterGeoPoint().a());
        }

        bottomSheetPresenter.setRetrying(true);
        presenter.isPriceReady = false;
        // The toolbar background is made transparent only in order states 1, 2 and 4.
        if (presenter.orderState == 1 || presenter.orderState == 4 || presenter.orderState == 2) {
            ActionBar ab = ((AppCompatActivity) this.E()).Z();
            if (ab != null) {
                ab.r(new ColorDrawable(0)); // Прозрачный фон тулбара
            }
        }
        super.g1();

        // Runs two seconds later, after the one-second location check above has had its turn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPinState(false);
            }
        }, 2000);
    }


    public void expandView(final View masterLayout, final View otherLayout,
                           final boolean isDesinationSelected, final boolean isOrderLayout) {
        orderController.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        // On the first expansion the view is measured, collapsed to height 0 and then made
        // visible, so it grows from nothing. Once expandedFlag is true (it is also set by
        // showPanel), the grow-from-zero steps are skipped.
        if (!expandedFlag) {
            otherLayout.measure(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            otherLayout.getLayoutParams().height = 0;
            otherLayout.setVisibility(View.VISIBLE);
        }
        final int targetHeight = otherLayout.getMeasuredHeight();
        if (isOrderLayout) masterLayout.measure(RelativeLayout.LayoutParams.MATCH_PARENT, BitmapUtils.dpToPx(70));
        final float scale = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        final float pixels = BitmapUtils.dpToPx(90);
        masterLayout.setVisibility(View.VISIBLE);
        // This is a one-element array because the anonymous Animation can only capture effectively
        // final locals. It lets the end-of-animation block run once even if applyTransformation is
        // called more than once at t = 1.
        final int[] flag = {0};
        fadeInAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For non-order layouts, the call button text appears only on the final frame.
                if (!isOrderLayout && interpolatedTime == 1) {
                    callButtonTextLayout.setVisibility(View.VISIBLE);
                }
                if (!expandedFlag) {
                    // At t = 1 the height goes back to WRAP_CONTENT instead of the measured pixel
                    // value, so later content changes can still resize the view.
                    otherLayout.getLayoutParams().height = interpolatedTime == 1
                            ? RelativeLayout.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    otherLayout.requestLayout();
                }
                // Runs only once, when the animation ends
                if (interpolatedTime == 1 && flag[0] == 0) {
                    flag[0]++;
                    adjustBottomMargin(isDesinationSelected, (LinearLayout) otherLayout, false, bottomAnchorView, 0);
                    if (!expandedFlag) {
                        expandedFlag = true;
                    }
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        fadeInAnimation.setDuration(500);
        masterLayout.startAnimation(fadeInAnimation);
    }

    public void hideTooltips() {
        // Only carInfoLayout is checked for null. bottomPanel2 and advertLayout are assumed to
        // exist whenever it does.
        if (carInfoLayout != null) {
            carInfoLayout.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            advertLayout.setVisibility(View.GONE);
            // Running animations are cancelled before being cleared, so none keeps drawing a view
            // that has just been set to GONE.
            if (carInfoLayout.getAnimation() != null) {
                carInfoLayout.getAnimation().cancel();
            }
            if (bottomPanel2.getAnimation() != null) {
                bottomPanel2.getAnimation().cancel();
            }
            if (advertLayout.getAnimation() != null) {
                advertLayout.getAnimation().cancel();
            }
            carInfoLayout.clearAnimation();
            bottomPanel2.clearAnimation();
            advertLayout.clearAnimation();

        }
    }

    @Override
    public void h1(Bundle outState) {
        super.h1(outState);
        // Order state is saved before the map writes its own state into the bundle.
        presenter.saveOrderState();
        mapView.onSaveInstanceState(outState);
    }

    public void showPanel(final View bodyLayout, final View callLayout, ValtavanMapLibre mapView,
                          IGeoPoint fromWaypoint, boolean isCenterPopup, boolean isOrderLayout) {
        // Marks the panel as expanded, so a later expandView does not collapse it to zero and
        // regrow it.
        expandedFlag = true;
        callLayout.setVisibility(View.VISIBLE);
        orderController.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        callLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        callButtonTextLayout.setVisibility(View.VISIBLE);
        expandedFlag = true;
        if (isOrderLayout) {
            bodyLayout.measure(RelativeLayout.LayoutParams.MATCH_PARENT, BitmapUtils.dpToPx(70));
        } else {
            ViewGroup.LayoutParams layoutParams = bodyLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            bodyLayout.setLayoutParams(layoutParams);
        }
        final float scale = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        final float pixels = BitmapUtils.dpToPx(90);
        bodyLayout.setVisibility(View.VISIBLE);

        // The animation changes nothing per frame. It only occupies the 500 ms duration on the
        // order layout.
        panelAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The map is recentered on the origin only when requested.
        if (isCenterPopup) {
            mapView.setCenter(new GeoPoint(fromWaypoint.c(), fromWaypoint.a()));
        }
        panelAnimation.setDuration(500);
        if (isOrderLayout) bodyLayout.startAnimation(panelAnimation);
    }

    void startLoaderAnimation() {
        if (driverPhotoHolder != null) {
            pinLayout.setVisibility(View.VISIBLE);
            driverPhotoView.setVisibility(View.VISIBLE);
            // Both arguments true restart the drawable from its first frame instead of resuming
            // it.
            driverPhotoHolder.getAnimation().setVisible(true, true);
            driverPhotoHolder.getAnimation().start();
        }
    }

    public void setPaymentVisible(Boolean isOnlinePaymentMode) {
        // Online payment mode labels the button "save". Any other mode uses the confirm label.
        if (isOnlinePaymentMode) {
            mPaymentSave.setText(l0(R.string.save));
        } else {
            mPaymentSave.setText(l0(R.string.подтвердить));
        }
        // The transparent overlay is shown before the payment list slides in from the bottom over
        // 600 ms.
        mTransparentLayout.setVisibility(View.VISIBLE);
        ViewGroup parentView = (ViewGroup) bottomAnchorView.findViewById(R.id.mainLayout);
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.i0(600L);
        transition.c(R.id.paymentVariantsLayout);
        TransitionManager.a(parentView, transition);
        mPaymentVariantsLayout.setVisibility(View.VISIBLE);

    }

    public void moveToLocation(final GeoPoint geoPoint) {
        // The loader icon is hidden first. The camera move and address lookup are posted to the
        // map view so they run on its thread after any pending layout.
        hideLoaderIconOnUi();
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // Zoom 16 over a 1000 ms animation. Place details are requested for the target
                // point, not the current center.
                mapView.animateTo(new LatLng(geoPoint.c(), geoPoint.a()), 16, 1000);
                presenter.loadPlaceDetails(geoPoint, null, false, true, orderController.getPlaceDetailsOption());
            }
        });
    }

    @Override
    public void j1() {
        // The map surface is hidden before the superclass call and the presenter cleanup.
        mapView.getRenderView().setVisibility(android.view.View.GONE);
        super.j1();
        presenter.onDestroyCleanup();
        // The price is marked ready and the progress is hidden, so nothing stays waiting on a
        // price after cleanup.
        presenter.isPriceReady = true;
        hideProgress();
    }

    public void expandBottomPanel(View bodyLayout) {

        bodyLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        isBottomSheetHidden = true;
        final int startHeight = collapsedHeight;
        // Margin grows from collapsedHeight to the panel's measured height plus bottomOffset. For
        // example, collapsedHeight 200, measured 300 and bottomOffset 50 give a target of 350, so
        // at t = 0.5 the pin's bottom margin is 200 + 150 * 0.5 = 275.
        final int targetHeight = bodyLayout.getMeasuredHeight() + bottomOffset;
        RelativeLayout.LayoutParams leftLayoutParams
                = (RelativeLayout.LayoutParams) pinLayout.getLayoutParams();
        if (pin != null) {
            pinLayout.setVisibility(View.VISIBLE);
        }
        // The last frame sets the exact target instead of the interpolated value, so the integer
        // cast cannot leave the pin a pixel short.
        fadeOutAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Отнимаем от нижней части экрана bottomPanel
                leftLayoutParams.setMargins(0, 0, 0, interpolatedTime == 1
                        ? targetHeight
                        : (int) ((targetHeight - startHeight) * interpolatedTime) + startHeight);
                pinLayout.setLayoutParams(leftLayoutParams);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        fadeOutAnimation.setDuration(500);
        pinLayout.startAnimation(fadeOutAnimation);
    }

    public void updateDriverMarker(EstimatedLocation estimatedLocation) {
        if (estimatedLocation == null)
            return;
        // Map updates are dropped while w0() is false, before any marker state is touched.
        if (!w0()) return;
        // Stays at 0 unless distanceBetween runs below. A marker whose position is null therefore
        // never meets the distance test and is left in place.
        float[] distance = new float[1];
        if (driverMarker != null && driverMarker.getPosition() != null)
            Location.distanceBetween(driverMarker.getPosition().a(),
                    driverMarker.getPosition().b(), estimatedLocation.latitude(),
                    estimatedLocation.longitude(), distance);

        // Redraw the marker only when it moved more than 5 meters
        if (driverMarker == null || (driverMarker != null && driverMarker.getPosition() != null &&
                distance[0] > 5)) {
            // A new entry under the same "ORANGE_MARKER_ID" is built on each redraw, not moved.
            // For example, a 4.8 m shift keeps the old marker, while 5.2 m replaces it.
            driverMarker = new ValtavanMapLibre.MarkerEntry( "ORANGE_MARKER_ID", new LatLng(estimatedLocation.latitude(), estimatedLocation.longitude()));
            mapView.putMarker(this.driverMarker);
            mapView.addMarkerIcon(driverMarker.getIconName(), new LatLng(estimatedLocation.latitude(), estimatedLocation.longitude()),
                    R.drawable.location_2021, 1.3f, true);

        }

    }
}
