package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.Pin;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.PointsEx;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;
import app.common.ErrorReporter;
import app.common.PaymentAlertDialog;
import app.common.PinAnimation;
import app.common.PinUtils;
import app.common.PreferenceStore;
import app.common.Task;
import androidx.fragment.app.FragmentActivity;

public class CallTaxiFragment extends Fragment implements
    View.OnClickListener, PaymentAlertDialog.AlertCloseListener,
        ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener,
        ScoreItemsAdapter.OnScoreItemCheckedListener,
        Task,
        OnMapReadyCallback {



    public CallTaxiPresenter presenter;
    Context context;
    AlertDialog alertDialog;



    private long lastClickTime2;
    private Vibrator vibrator;

    final AudioManager audioManager;


    private int centerOffset;
    private int scrollOffset;

    /************ CARDS  **************/
    public LinearLayout cardsContainer;
    private TextView distanceView;
    public TextView addressToTextView;
    public PassengerLogikModel orderModel;
    public boolean tariffPreselected;
    public LinearLayout addNextAddressLayout;


    private LinearLayout bottomSheet, bottomPanel, bottomLayout2;


    @BindView(R.id.tariffs_list_view_layout)
    ConstraintLayout mTariffsListViewLayout;


    private Pin pin;


    private ConstraintLayout pinLayout;
    private TextView carMarkTextView;

    private PinAnimation driverPhotoHolder;

    public ListView addrPathListView;

    @BindView(R.id.mUrgentText)
    LinearLayout mUrgentLayout;

    int orderStatus;
    private TextView priceText;
    private RecyclerView tariffsRecycler;



    private TextView bonusValueText;

    private LinearLayout acceptedOrderLayout;
    private TextView acceptedTitleTextView;

    AlertDialog alertDialog2;

    LayoutInflater inflater;

    PreferenceStore orderController;

    public void setTariffAdapter(TariffAdapter adapter) {

        // Deferred with post so the width is read later on the UI thread, not now, when it may
        // still be zero before layout. Skipped when context is null, since dpToPx needs it.
        tariffsRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                centerOffset = tariffsRecycler.getWidth() / 2;
                int margin = PointsEx.INSTANCE.dpToPx(context, 100f);
                // Integer division twice: half the number of whole 100dp slots that fit in the
                // width. For example, a 1080px width with 100dp = 300px gives 1080 / 300 = 3, then
                // 3 / 2 = 1.
                scrollOffset = tariffsRecycler.getWidth() / margin / 2;
            }
        });

        mTariffsListViewLayout.setVisibility(View.VISIBLE);
        bonusValueText.setVisibility(View.GONE);
        tariffsRecycler.setAdapter(adapter);
        int index = presenter.getSelectedTariffIndex();
        // Re-selects and recalculates only when the presenter's index differs from the adapter's
        // selection, or on the first adapter set.
        if (index != presenter.tariffAdapter.getSelectedPosition() || !tariffPreselected) {
            // Scrolls only when the index is within the adapter's items. Out of range leaves
            // tariffPreselected unchanged.
            if (adapter.getItemCount() - 1 >= presenter.getSelectedTariffIndex()) {
                tariffPreselected = true;
                scrollToTariff(presenter.getSelectedTariffIndex(), true);
            }
            if (presenter.orderState == 2) {
                refreshTariffs();
                setModeSearching(true, false);
            }
            presenter.calcRate(true, false, false);
        }
    }


    public void removeCard(final View cardView) {
        // Cancels any animation still running on the card before the fade starts.
        cardView.clearAnimation();
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        cardView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cardsContainer.removeView(cardView);
                // Runs after the fade ends, so the count already excludes the removed card. Below
                // three cards the add-address row shows again.
                if (cardsContainer.getChildCount() < 3) {
                    addNextAddressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void addCard(View cardView) {
        final Animation animation = new TranslateAnimation(0, 0, 10, 0);
        animation.setDuration(400);
        cardView.startAnimation(animation);
        cardsContainer.addView(cardView);
        adjustBottomMargin(false, bottomSheet, false, cardView, 300);
    }

    public void hideAcceptedOrderInfo() {
        acceptedTitleTextView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.GONE);
    }


    protected FragmentActivity hostActivity = null;



    @Override
    public void L0(Bundle savedInstanceState) {


        super.L0(savedInstanceState);
        final Context c = ValtavanApplication.getContext();

        Mapbox.getInstance(c, null);

        final String strOrder;
        // A missing or empty value falls through to a new default model.
        if (I() == null || I().getString("order") == null || I().getString("order").equals("")) {
            strOrder = "";
        } else {
            strOrder = I().getString("order");
        }

        PassengerLogikModel model = null;
        if (!strOrder.equals("")) {
            try {
                model = new Gson().fromJson(strOrder, PassengerLogikModel.class);
            } catch (Exception e) {
                ErrorReporter.reportError(e, e);
            }
        }

        // A parse failure is reported and also ends here, so orderModel is never null after this
        // method.
        if (model == null) {
            orderModel = new PassengerLogikModel();
        } else {
            orderModel = model;
        }
    }

    /**
     * Whitespace-only text counts as not empty.
     */
    public boolean isAddressEmpty() {
        if (addressToTextView == null) {
            return true;
        }
        if (addressToTextView.getText() == null) {
            return true;
        }
        if (addressToTextView.getText().toString().equals("")) {
            return true;
        }
        return false;
    }



    /**
     * count must not be null, because it is unboxed.
     */
    public void updateBottomMargin(Integer count) {
        RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) pinLayout.getLayoutParams();
        // 120dp base plus 40dp for every address after the first, converted to px
        int MarginBottom = 120 + (count - 1) * 40;
        // Adding 0.5 rounds to the nearest pixel. For example, count 3 gives 200dp, and at density
        // 2.5 that is 500.5, stored as 500px.
        int px = (int) (MarginBottom * hostActivity.getResources().getDisplayMetrics().density + 0.5f);
        plp.setMargins(0, 0, 0, px);
        pinLayout.setLayoutParams(plp);
    }

    void refreshPinState(boolean noClickEventThreshold) {
        // When true, the debounce is bypassed and lastClickTime2 is left untouched.
        if (!noClickEventThreshold) {
            // Check that it isn't a double click
            if (System.currentTimeMillis() - lastClickTime2 <= 500) {
                // A rejected click still moves the timestamp, so a run of rapid clicks stays
                // ignored until there is a 500ms gap.
                lastClickTime2 = System.currentTimeMillis();
                return;
            }
            lastClickTime2 = System.currentTimeMillis();
        }

        if ((presenter.orderState == 1 || presenter.orderState == 2) && !orderController.isPinObjectClose()) {
            if (pin == null) {
                // The pin is cached once loaded. A null result hides the pin layout and is retried
                // on the next call.
                pin = loadPin();
            }
            if (pin != null) {
                // Fetches when there is no photo holder yet or when forced; otherwise only the
                // loader animation plays.
                if (driverPhotoHolder == null || noClickEventThreshold) {
                    PinUtils.INSTANCE.fetchPin(pin, this);
                } else {
                    startLoaderAnimation();
                }
            } else {
                pinLayout.setVisibility(View.GONE);
            }
        }

    }

    public void showMessageDialog(String message) {
        alertDialog2 = new AlertDialog.Builder(K()).a();
        alertDialog2.setCancelable(true);
        LayoutInflater inflater;
        inflater = LayoutInflater.from(K());

        View dangerNote = inflater.inflate(R.layout.standart_alert_dialog, null);
        alertDialog2.h(dangerNote);
        TextView text = dangerNote.findViewById(R.id.textView);
        text.setText(message);
        dangerNote.findViewById(R.id.close).setOnClickListener(this::onInfoDismissClick);
        alertDialog2.show();
    }

    public void sendOrderRequest() {
        if (orderController != null) {
            orderController.setLengthLife(orderModel.getOrderId(), orderStatus);
        }
    }

    public void setUrgentVisibility(int visibility) {
        // The path list is hidden whatever visibility is passed. The urgent text is filled only
        // when shown and a model exists.
        addrPathListView.setVisibility(View.GONE);
        mUrgentLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE && orderModel != null){
            setUrgentText(orderModel.getMrk_label());
        }
    }
}
