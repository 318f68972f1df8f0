package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import app.ui.ResultCallback;
import app.trip.PhotoViewerDialog;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.CenterViewItem;
import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.model.RecordNameModel;
import kz.valtavan.aparupassenger.model.ScoreItemsModel;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.PassengerUtils;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;
import kz.valtavan.aparupassenger.utils.WebViewActivity;

import com.google.gson.reflect.TypeToken;
import kotlin.Unit;
import app.common.PaymentAlertDialog;
import app.common.Task;
import app.common.PreferenceStore;
import app.common.PinAnimation;
import app.common.ToastUtils;
import app.common.ErrorReporter;

/**
 * Screen for ordering a taxi and following the ride. It also handles the rating, payment, arrival
 * and route-change dialogs.
 */
public class CallTaxiFragment extends Fragment implements View.OnClickListener, PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener, PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener, Task, OnMapReadyCallback {
    public CallTaxiPresenter presenter;
    protected FragmentActivity hostActivity = null;
    public ResultCallback mapController;
    public boolean isOnline;
    public ValtavanMapLibre mapView = null;
    public ListView addrPathListView;
    kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter paymentPickerListener;
    PreferenceStore orderController;
    AlertDialog alertDialog3;
    public ImageView arrowImage;
    ArrayAdapter<String> addressAdapter;
    public kz.valtavan.aparupassenger.utils.AlertPlayer appSettings;
    private TextView priceText;
    private int lastVisibleIndex;
    private int baseSheetHeight;
    private int centerPosition;
    private int centerOffset;
    private List<CenterViewItem> centerItems;
    private RecyclerView tariffsRecycler;
    private ImageView arrowImageView;
    private Animation expandAnimation;
    Animation collapseAnimation;
    private Animation collapseAnimation2;
    private LinearLayout bottomPanel2;
    private CardView bottomCard;
    androidx.appcompat.app.AlertDialog cancelDialog;
    Context context;
    androidx.appcompat.app.AlertDialog corpDialog;
    private androidx.appcompat.app.AlertDialog arrivalDialog;
    private LinearLayout carInfoLayout;
    private androidx.appcompat.app.AlertDialog alertDialog;
    private ImageView paymentIcon;
    /**
     * Checked by delayed callbacks so they do not touch dialogs once the fragment is gone.
     */
    private boolean destroyed;
    private TextView addressMainTextView, statusText, etaText;
    private PinAnimation driverPhotoHolder;
    private ProgressBar etaProgress;
    public NotificationHelper appConfig;
    private View mapContainer;
    private ConstraintLayout pinLayout;
    private AtomicBoolean isRequesting;
    private TextView carNumberText;
    Timer refreshTimer;

    
    EditText anotherEditText;

    private void submitRecommendations(Switch switchView, androidx.appcompat.app.AlertDialog dialog, View view) {
        if (paymentPickerListener == null) return;
        // At least one reason must be selected or the switch turned on. Otherwise the dialog stays
        // open with a toast.
        if (paymentPickerListener.getSelectedKeys().size() == 0 && !switchView.isChecked()) {
            ToastUtils.showToast(l0(R.string.empty_recommendation));
            return;
        }
        // Choosing "Другое" requires text in anotherEditText before sending.
        if (paymentPickerListener.getSelectedKeys().contains("Другое") && anotherEditText.getText().toString().isEmpty()) {
            ToastUtils.showToast(l0(R.string.заполните_поле_другое));
            return;
        }
        presenter.submitScore(-1, anotherEditText.getText().toString(), paymentPickerListener.getSelectedKeys(), switchView.isChecked());
        // Dismissed only after a valid submission.
        if (dialog.isShowing()) dialog.dismiss();
    }

    private static void cancelIfShowing(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.cancel();
    }

    private void loadRecommendations(ListView listView, ProgressBar progressBar, int driverId) {
        // The spinner replaces the list until the request ends. Both success and failure restore
        // the list.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.sendOptionalId(null, null, null, null, driverId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                // Gson returns null for an empty body. The adapter is then left unchanged.
                List<ScoreItemsModel> scoreItemsModels = gson.fromJson(responseString, new TypeToken<List<ScoreItemsModel>>() {}.getType());
                if (scoreItemsModels != null) {
                    paymentPickerListener = new kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter(hostActivity, scoreItemsModels, false, CallTaxiFragment.this);
                    listView.setAdapter(paymentPickerListener);
                    if (!scoreItemsModels.isEmpty()) {
                        // Integer division drops any remainder. A measured 305 px over 4 items
                        // gives 76 px each, so the list ends up 304 px high.
                        int itemHeight = measureListViewHeight(listView) / scoreItemsModels.size();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        layoutParams.height = itemHeight * scoreItemsModels.size();
                        listView.setLayoutParams(layoutParams);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    private void showArrivalDialog(String arrivalText, int orderId) {
        // The dialog is created once and reused. Its content view is replaced on every call.
        if (arrivalDialog == null)
            arrivalDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.client_alert_dialog, null);
        arrivalDialog.setView(view);
        arrivalDialog.setCancelable(true);

        TextView title = view.findViewById(R.id.titleTextView);
        ImageView close = view.findViewById(R.id.close_img);
        Button btnWait = view.findViewById(R.id.btn_wait);
        Button btnReady = view.findViewById(R.id.btn_ready);
        title.setText(arrivalText);
        close.setOnClickListener(view1 -> {
            if (arrivalDialog.isShowing())
                arrivalDialog.dismiss();
        });
        btnWait.setOnClickListener(view4 -> {
            if (arrivalDialog.isShowing())
                arrivalDialog.dismiss();
            presenter.rateDriver(orderId, "please_wait");

        });
        btnReady.setOnClickListener(view3 -> {
            if (arrivalDialog.isShowing())
                arrivalDialog.dismiss();
            presenter.rateDriver(orderId, "already_go");
        });

        // Closes the arrival dialog 60 seconds after it was posted, unless the fragment has been
        // destroyed.
        new Handler().postDelayed(() -> {
            if (destroyed) return;
            if (arrivalDialog != null)
                if (arrivalDialog.isShowing())
                    arrivalDialog.dismiss();
        }, 60000);
        // The alert sound plays before the dialog appears.
        appSettings.playAlert(R.raw.carishere);
        arrivalDialog.show();
    }
    private void toggleArrivalDialog(boolean isCancel, String arrivalText, int orderId) {
        if (isCancel) {
            if (arrivalDialog != null)
                if (arrivalDialog.isShowing())
                    arrivalDialog.dismiss();
        } else {
            showArrivalDialog(arrivalText, orderId);
        }
    }

    private void hideRouteViews() {
        addressMainTextView.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        // The bottom card stays visible while orderState is 2.
        if (presenter.orderState != 2)
            bottomCard.setVisibility(View.GONE);

    }
    private void submitPrice(View view, EditText priceInput, Button btnOk, androidx.appcompat.app.AlertDialog cancelDialog, View view1) {
        InputMethodManager inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();

        // Empty input is ignored. The OK button is disabled first so a second tap cannot send
        // another payment.
        if (!priceInput.getText().toString().isEmpty()) {
            btnOk.setEnabled(false);
            Double price = Double.parseDouble(priceInput.getText().toString());
            presenter.payFromBalance(cancelDialog, price);
        }
    }

    private static void dismissIfShowing(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    private void cancelRide(androidx.appcompat.app.AlertDialog cancelDialog, View view) {
        presenter.loadBlackListInfo();
        // Blacklist info is requested before the dialog closes.
        cancelDialog.dismiss();
    }

    private void showMapView(boolean animate) {
        mapView.refreshMap();
        if (mapView.getRenderView().getVisibility() != View.VISIBLE) {
            mapView.getRenderView().setVisibility(View.VISIBLE);
        }
    }

    private void showRouteChangeDialog(Long orderId) {
        // Any earlier route-change dialog is closed, so only one is on screen.
        if (corpDialog != null && corpDialog.isShowing())
            corpDialog.dismiss();
        corpDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.twobutton_orange_alert_dialog, null);
        corpDialog.setView(view);
        // Not cancelable, so the passenger must answer yes or no.
        corpDialog.setCancelable(false);
        View close = view.findViewById(R.id.close);
        Button urgentOk = view.findViewById(R.id.urgentOk);
        TextView cancelTV = view.findViewById(R.id.closeText);
        TextView textView = view.findViewById(R.id.textView);
        urgentOk.setText(e0().getString(R.string.yes));

        cancelTV.setText(e0().getString(R.string.no));
        textView.setText(l0(R.string.passenger_request_change_route));
        // The layout may lack a close view, hence the null check.
        if (close != null) close.setOnClickListener(view4 -> rejectRequest(orderId, view4));

        urgentOk.setOnClickListener(view3 -> acceptRequest(orderId, view3));
        corpDialog.show();
    }

    private boolean hasSameRecords(List<RecordNameModel> oldRecordNames, List<RecordNameModel> newRecordNames) {
        // Lists of different length never match. Two empty lists match.
        if (oldRecordNames.size() == newRecordNames.size()) {
            for (int i = 0; i < oldRecordNames.size(); i++) {
                // Compared by position on four fields, so the same records in another order count
                // as different.
                if (!oldRecordNames.get(i).getMarkup_k().equals(newRecordNames.get(i).getMarkup_k()) ||
                        !oldRecordNames.get(i).getAuto().equals(newRecordNames.get(i).getAuto()) ||
                        !oldRecordNames.get(i).getRating().equals(newRecordNames.get(i).getRating()) ||
                        !oldRecordNames.get(i).getCurTime().equals(newRecordNames.get(i).getCurTime())
                )
                    return false;
            }
            return true;
        } else return false;
    }


    private Unit selectPaymentMethod(PaymentMethod select, String autoId) {
        presenter.verifyCard(select.getType());
        // Unit.INSTANCE is returned as the callback result.
        return Unit.INSTANCE;
    }

    private void cancelAndHideList(androidx.appcompat.app.AlertDialog dialog, View view) {
        // The pending auction is processed before both dialogs close and the address list is
        // hidden.
        presenter.processPendingAuction();
        if (dialog.isShowing()) dialog.dismiss();
        if (cancelDialog != null && cancelDialog.isShowing()) cancelDialog.dismiss();
        addrPathListView.setVisibility(View.GONE);
    }

    private void onCancelConfirmed(androidx.appcompat.app.AlertDialog cancelDialog, View view) {
        // The dialog closes before the presenter resets the order.
        if (cancelDialog.isShowing()) cancelDialog.dismiss();
        presenter.cancelAndReset();
    }

    private void animatePanels() {
        // The car info panel stays invisible until its animation ends, then becomes visible.
        carInfoLayout.setVisibility(View.INVISIBLE);
        carInfoLayout.startAnimation(collapseAnimation2);
        collapseAnimation2.setStartOffset(1000L);
        collapseAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                carInfoLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The second bottom panel is made visible before expanding, and stays visible when the
        // animation ends.
        bottomPanel2.setVisibility(View.VISIBLE);
        bottomPanel2.startAnimation(expandAnimation);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomPanel2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showPhotos(List photos, View view) {
        // A null or empty photo list shows the no-photo toast instead of the viewer.
        if (photos != null) {
            if (photos.size() != 0) {
                PhotoViewerDialog photoViewerDialog = new PhotoViewerDialog(hostActivity, photos);

            } else {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.no_photo));

            }

        } else {
            ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.no_photo));
        }
    }

    private void updatePhotoSize(String fileUri) {
        if (FileUtils.fileExists(fileUri) && driverPhotoHolder != null) {
            String fileLastPathSegment = Uri.parse(fileUri).getLastPathSegment();
            // The file is looked up by its last path segment inside the app files directory, not
            // at the given URI's own path.
            File file = new File(ValtavanApplication.getContext().getFilesDir(), fileLastPathSegment);
            Bitmap photo = BitmapFactory.decodeFile(file.getPath());
            ViewGroup.LayoutParams params = pinLayout.getLayoutParams();
            // Scales the bitmap width against a 1080 reference. A 200 px photo with
            // getSizeDevice() of 540 gives 200 / 2.0 = 100 px.
            int photoWidth = (int) (photo.getWidth() / (1080.0 / orderController.getSizeDevice()));
            params.width = photoWidth;
            // The pin layout is kept square.
            params.height = photoWidth;

            try {
                pinLayout.setLayoutParams(params);
            } catch (Exception e2) {
                ErrorReporter.reportError(e2);
            }
        }
    }


    private void startCountdown(Integer remainingSec) {
        // Only one countdown runs. Later calls are ignored while refreshTimer is non-null.
        if (refreshTimer == null) {
            // Pixels to move per second across the container. A width of 1080 over 60 seconds
            // gives 18 px per tick. Double division by a zero count gives Infinity rather than
            // throwing.
            final double pxInSec = (double) mapContainer.getMeasuredWidth() / remainingSec;
            refreshTimer = new Timer();
            // Fires at once and then every 1000 ms on the Timer's own background thread, not the
            // UI thread.
            refreshTimer.schedule(new CountdownTask(this, remainingSec, pxInSec), 0, 1000);
        }
    }

    private void onMeterClick(PreferenceStore orderController, Taksometr taksometr, View view) {
        String htmlString = orderController.getQuanetroDecodingExtra();
        // The extra text is shown only when longer than two characters. Shorter text falls back to
        // the quanetro dialog.
        if (htmlString.length() > 2)
            DialogHelper.showTitledAlert(l0(R.string.close),
                    htmlString, l0(R.string.показания_таксометра), null, context);
        else showQuanetroDialog(taksometr);
    }

    private void dismissConfirm(DialogHelper.ActionCallback approveCallback, View view) {
        if (approveCallback != null) {
            // The callback runs before alertDialog3 is dismissed.
            approveCallback.onAction();
        }
        alertDialog3.dismiss();
    }

    private void fadeInView(View view) {
        YoYo.with(Techniques.FadeIn).duration(400)
                .onStart(
                        new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                // The view is shown when the 400 ms fade starts, so the fade is
                                // visible from its first frame.
                                showView(view, animator);
                            }
                        }
                ).playOn(view);
    }

    private void dismissPrompt(DialogHelper.ActionCallback action, View view) {
        if (action != null) {
            action.onAction();
        }
        alertDialog3.dismiss();
    }

    private void dismissNotice(DialogHelper.ActionCallback action, View view) {
        if (action != null) {
            action.onAction();
        }
        alertDialog3.dismiss();
    }

    private void rejectRequest(Long orderId, View view) {
        presenter.sendFeedback(orderId, "reject");
        if (corpDialog != null && corpDialog.isShowing())
            corpDialog.dismiss();
    }

    private void acceptRequest(Long orderId, View view) {
        presenter.sendFeedback(orderId, "accept");
        if (corpDialog != null && corpDialog.isShowing())
            corpDialog.dismiss();
    }

    private static void dismissOnClick(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    private void showStatusAlert(String txStatus) {
        Log.d("TEST", "alert in txStatus");
        // A new dialog is built on each call and not stored, so dismissPanelDialog does not affect
        // it.
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.standart_alert_dialog, null);
        alertDialog.setView(view);
        TextView title = view.findViewById(R.id.textView);
        title.setText(txStatus);
        Button close = view.findViewById(R.id.close);
        close.setOnClickListener(view1 -> dismissFromAlert(alertDialog, view1));
        alertDialog.show();
    }

    private void dismissPanelDialog(View view) {
        if (alertDialog.isShowing()) alertDialog.dismiss();
    }

    private static void dismissFromAlert(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    // Picks the tariff item whose center lies closest to the list's center.
    private Integer findCenterPosition() {
        // Midpoint between baseSheetHeight and lastVisibleIndex, rounded down. For example, 3 and
        // 8 give 3 + 5 / 2 = 5. Only this index and its two neighbours are scanned below.
        centerPosition = baseSheetHeight + (lastVisibleIndex - baseSheetHeight) / 2;
        centerItems.clear();
        // A midpoint of 0 skips the scan and returns 0 unchanged.
        if (centerPosition != 0) {
            for (int i = centerPosition - 1; i < centerPosition + 2; i++) {
                View v_2 = tariffsRecycler.getLayoutManager().C(i);
                // Null results are skipped. If all three are null, the midpoint itself is
                // returned.
                if (v_2 != null) {
                    final int viewCenterX = v_2.getLeft() + (v_2.getWidth() / 2);
                    // Distance is horizontal only, measured from centerOffset to each view's
                    // centre.
                    final int distanceToCenter = Math.abs(centerOffset - viewCenterX);
                    centerItems.add(new CenterViewItem(i, distanceToCenter));
                }
            }
            if (centerItems.size() > 0)
                centerPosition = PassengerUtils.points.findNearest(centerItems).position;
        }
        return centerPosition;
    }

    private static void makeLinkClickable(final SpannableStringBuilder strBuilder,
                                          URLSpan urlSpan, AlertDialog dialog, boolean dismiss) {
        int start = strBuilder.getSpanStart(urlSpan);
        int end = strBuilder.getSpanEnd(urlSpan);
        int flags = strBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(dialog.getContext(), WebViewActivity.class);
                intent.putExtra("title", "Такси Восток");
                // Closing curly quotes in the URL are turned into spaces before it is opened.
                intent.putExtra("url", urlSpan.getURL().replace('”', ' '));
                view.getContext().startActivity(intent);
                if (dismiss) dialog.dismiss();
            }
        };
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        // The clickable and blue spans reuse the link's range and flags.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.setSpan(foregroundColorSpan, start, end, flags);
        // Removing the original URLSpan leaves only the click handler above on that text.
        strBuilder.removeSpan(urlSpan);
    }

    private void scrollByStep(int step) {
        LinearLayoutManager lm = (LinearLayoutManager) tariffsRecycler.getLayoutManager();
        if (tariffsRecycler.getAdapter() != null) {
            // Scrolling is skipped when the recycler has no adapter.
            int lastPosition = tariffsRecycler.getAdapter().getItemCount() - 1;
            int position = 0;
            if (step == 1) {
                // Step 1 moves two positions past a2(), clamped to the last index. With
                // lastPosition 5 and a2() of 4 it scrolls to 5.
                if (lm.a2() + 2 <= lastPosition)
                    position = lm.a2() + 2;
                else
                    position = lastPosition;
                lm.smoothScrollToPosition(tariffsRecycler, null, position);
            } else if (step == -1) {
                // Step -1 moves two positions before V1(), clamped to 0. Any other step does
                // nothing.
                if (lm.V1() - 2 < 0)
                    position = 0;
                else
                    position = lm.V1() - 2;
                lm.smoothScrollToPosition(tariffsRecycler, null, position);
            }
        }
    }


    public void showServiceExpired() {
        appConfig.showAuctionNotification(ValtavanApplication.getContext().getString(R.string.valtavan_service_content), ValtavanApplication.getContext().getString(R.string.время_заказа_истекло));
    }

    public void updatePrice(String price, Double balance) {
        // The payment icon shows only for a balance above 1. A null balance hides it.
        if (balance != null && balance > 1)
            paymentIcon.setVisibility(View.VISIBLE);
        else paymentIcon.setVisibility(View.GONE);
        carNumberText.setText(price);

    }
}
