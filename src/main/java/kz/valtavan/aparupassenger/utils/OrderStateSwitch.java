/*
 * Custom LinearLayout that shows four order-type toggles (taxi, delivery, corp, draw), each with a
 * switch button, a count label, a warning icon and a container. initView inflates the layout,
 * binds the views and groups them into lists. setDriverModes and setDriverLabels then decide which
 * containers and counts are visible and which switches look selected. A click does not flip the
 * button: it maps the button's tag to an OrderType and reports the opposite of the current state
 * to the hosting activity, which must implement OnModeChangeListener and can push the state back
 * with setSwitchSelected or setDriverModes.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverLabels;
import kz.valtavan.aparupassenger.model.DriverStatus;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.PicassoProvider;
import app.common.ServerUrls;
import app.device.FileUtils;

public class OrderStateSwitch extends LinearLayout implements View.OnClickListener {

    /**
     * Each constant's value string is what button tags and the status and label entries are
     * compared against.
     */
    public static enum OrderType {
        TAXI("taxi"),
        DELIVERY("delivery"),
        CORP("corp"),
        DRAW("draw");

        OrderType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public final String value;

        /**
         * Matching ignores case and unknown tags give null; for example, "Taxi" gives TAXI and
         * "bus" gives null.
         */
        public static OrderType fromTag(String tag) {
            for (OrderType v : values()) {
                if (v.value.equalsIgnoreCase(tag)) return v;
            }
            return null;
        }
    }

    @BindView(R.id.taxiSwitch) ImageButton mTaxiSwitch;
    @BindView(R.id.deliverySwitch) ImageButton mDeliverySwitch;
    @BindView(R.id.corpSwitch) ImageButton mCorpSwitch;
    @BindView(R.id.drawSwitch) ImageButton mDrawSwitch;
    @BindView(R.id.taxi_exclamation_icon) ImageView mTaxi_exclamation_icon;
    @BindView(R.id.delivery_exclamation_icon) ImageView mDelivery_exclamation_icon;
    @BindView(R.id.corp_exclamation_icon) ImageView mCorp_exclamation_icon;
    @BindView(R.id.draw_exclamation_icon) ImageView mDraw_exclamation_icon;

    @BindView(R.id.taxiNumber) TextView mTaxiNumber;
    @BindView(R.id.deliveryNumber) TextView mDeliveryNumber;
    @BindView(R.id.corpNumber) TextView mCorpNumber;
    @BindView(R.id.drawNumber) TextView mDrawNumber;

    @BindView(R.id.taxiLayout) ConstraintLayout mTaxiLayout;
    @BindView(R.id.deliveryLayout) ConstraintLayout mDeliveryLayout;
    @BindView(R.id.corpLayout) ConstraintLayout mCorpLayout;
    @BindView(R.id.drawLayout) ConstraintLayout mDrawLayout;

    /**
     * All three lists hold taxi, delivery, corp and draw in that order, and they are filled only
     * by initView.
     */
    List<ConstraintLayout> layouts;
    List<TextView> numberLabels;
    List<ImageButton> switchButtons;

    /**
     * Holds the type of the most recently clicked button; it is TAXI until the first click.
     */
    OrderType selectedType = OrderType.TAXI;

    /**
     * Implemented by the hosting activity, which onClick finds through getActivity; value is the
     * requested new selected state.
     */
    public interface OnModeChangeListener {
        void onModeChanged(OrderStateSwitch view, OrderType type, Boolean value);
    }

    public OrderStateSwitch(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the children directly, so the bind call that
        // follows can find them by id.
        View.inflate(getContext(), R.layout.order_state_switch_layout, this);
        ButterKnife.bind(this);
        switchButtons = Arrays.asList(mTaxiSwitch, mDeliverySwitch, mCorpSwitch, mDrawSwitch);
        numberLabels = Arrays.asList(mTaxiNumber, mDeliveryNumber, mCorpNumber, mDrawNumber);
        layouts = Arrays.asList(mTaxiLayout, mDeliveryLayout, mCorpLayout, mDrawLayout);
        // Every switch starts unselected and routes its clicks to onClick, regardless of any
        // server state.
        for (ImageButton button : switchButtons) {
            button.setOnClickListener(this);
            button.setSelected(false);
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an AppCompatActivity. If the chain ends
     * without one, the final cast throws ClassCastException, which onClick catches.
     */
    public static AppCompatActivity getActivity(Context context)
    {
        while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper)
        {
            context = ((ContextWrapper)context).getBaseContext();
        }
        return (AppCompatActivity)context;            }

    /**
     * Changes only the visual selected state and does not notify the listener, so the host can use
     * it to confirm or revert a request.
     */
    public void setSwitchSelected(OrderType type, Boolean selected){
        switch (type) {
            case TAXI:
                mTaxiSwitch.setSelected(selected);
                break;
            case CORP:
                mCorpSwitch.setSelected(selected);
                break;
            case DELIVERY:
                mDeliverySwitch.setSelected(selected);
                break;
            case DRAW:
                mDrawSwitch.setSelected(selected);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each switch's tag must hold one of the OrderType value strings; any other tag makes
        // selectedType null.
        selectedType = OrderType.fromTag(((ImageButton)v).getTag().toString());

        // For example, a currently selected button sends false. The button's own state is left
        // unchanged until the host updates it.
        Boolean newVal = !v.isSelected();
        // A host that does not implement the listener, or an exception thrown by the listener, is
        // logged under "SWI_ER" instead of crashing the click.
        try {
            ((OnModeChangeListener)OrderStateSwitch.getActivity(getContext())).onModeChanged(this, selectedType, newVal);
        }
        catch (Exception ex) { Log.e("SWI_ER", ex.getLocalizedMessage()); }

    }

    /**
     * Every count is hidden first, so only types present in the list show a count; a null list
     * leaves all counts hidden. Entries with an unknown type are skipped, and a repeated type
     * keeps the text of its last entry.
     */
    public void setDriverLabels(List<DriverLabels> driverLabels){
        for (TextView numberLabel: numberLabels){
            numberLabel.setVisibility(View.GONE);
        }

        if (driverLabels != null) {
            for (DriverLabels dl : driverLabels) {
                if (dl.getT().equals(OrderType.TAXI.getValue())){
                    mTaxiNumber.setVisibility(View.VISIBLE);
                    mTaxiNumber.setText(dl.getC());
                }else if (dl.getT().equals(OrderType.CORP.getValue())){
                    mCorpNumber.setVisibility(View.VISIBLE);
                    mCorpNumber.setText(dl.getC());
                }else if (dl.getT().equals(OrderType.DELIVERY.getValue())){
                    mDeliveryNumber.setVisibility(View.VISIBLE);
                    mDeliveryNumber.setText(dl.getC());
                }else if (dl.getT().equals(OrderType.DRAW.getValue())){
                    mDrawNumber.setVisibility(View.VISIBLE);
                    mDrawNumber.setText(dl.getC());
                }
            }
        }
    }

    /**
     * Every container is hidden first, so only types present in the status list appear; unknown
     * type strings fall through the switch without effect.
     */
    public void setDriverModes(List<DriverStatus> driverStatus){
        for (ConstraintLayout layout: layouts){
            layout.setVisibility(View.GONE);
        }
        for (DriverStatus status : driverStatus){
            switch (status.getT()) {
                case "corp":
                    mCorpSwitch.setSelected(status.getE());
                    mCorpLayout.setVisibility(View.VISIBLE);
                    mCorp_exclamation_icon.setVisibility(status.getP() ? View.VISIBLE : View.GONE);
                    break;
                case "delivery":
                    mDeliverySwitch.setSelected(status.getE());
                    mDeliveryLayout.setVisibility(View.VISIBLE);
                    mDelivery_exclamation_icon.setVisibility(status.getP() ? View.VISIBLE : View.GONE);
                    break;
                case "draw":
                    // The draw toggle is shown only when the status has an image path longer than
                    // one character; otherwise its container stays hidden.
                    if(status.getImg() != null && status.getImg().length() > 1) {
                        Uri url = Uri.parse(status.getImg());
                        // The last path segment serves as the local file name; for example,
                        // "/icons/draw.png" is looked up as "draw.png" in the app's files
                        // directory.
                        String imgName = url.getLastPathSegment();
                        ServerUrls serverUrls = new ServerUrls();
                        // Use the locally stored icon if present, otherwise load it from the server
                        if(FileUtils.fileExists(imgName)) {
                            File filePath = new File(ValtavanApplication.getContext().getFilesDir(), imgName);
                            PicassoProvider.getInstance(getContext()).client.load(filePath)
                                    .placeholder(R.drawable.selector_switch_button)
                                    .error(R.drawable.selector_switch_button)
                                    .into(mDrawSwitch);
                        } else {
                            // The image path is relative and is appended to the server's base URL.
                            PicassoProvider.getInstance(getContext()).client
                                    .load(serverUrls.getBaseUrl() + status.getImg())
                                    .placeholder(R.drawable.selector_switch_button)
                                    .error(R.drawable.selector_switch_button)
                                    .into(mDrawSwitch);
                        }
                        // The selected state is applied after the load starts; the switch selector
                        // drawable serves as both placeholder and error image.
                        mDrawSwitch.setSelected(status.getE());
                        mDrawLayout.setVisibility(View.VISIBLE);
                        mDraw_exclamation_icon.setVisibility(status.getP() ? View.VISIBLE : View.GONE);
                    }

                    break;
                case "taxi":
                    mTaxiSwitch.setSelected(status.getE());
                    mTaxiLayout.setVisibility(View.VISIBLE);
                    mTaxi_exclamation_icon.setVisibility(status.getP() ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }
}
