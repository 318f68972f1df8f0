/*
 * Binds a list of DatesDriver time slots into a RecyclerView, one card per slot, and reports card
 * clicks through a four-argument callback. The caller fixes the callback, the day's position and a
 * style flag at construction, then supplies data with setDataSet. Each view holder copies
 * dayPosition and useAltStyle so that bind can pick the card drawable and decide whether the first
 * slot gets the shortened label.
 */
package app.dates;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FourArgFunction;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DatesDriver;

import kotlin.Unit;

/**
 * Shows one day's time slots. A click reports the item position, the view, this adapter's
 * dayPosition and the item's comment.
 */
public final class DateTimeAdapter extends RecyclerView.Adapter<DateTimeAdapter.DateTimeViewHolder> {
    private final FourArgFunction<Integer, View, Integer, String, Unit> clickListener;
    /**
     * Starts empty, so getItemCount returns 0 until setDataSet is called; setDataSet stores the
     * caller's list itself rather than a copy.
     */
    private ArrayList<DatesDriver> dataSet = new ArrayList<>();
    private final int dayPosition;
    private final boolean useAltStyle;

    public DateTimeAdapter(FourArgFunction<? super Integer, ? super View, ? super Integer, ? super String, Unit> someClickListener, int dayPosition, boolean useAltStyle) {
        // The cast only narrows the stored type; onItemClick passes an Integer, a View, an Integer
        // and a String, which any listener taking their supertypes accepts.
        this.clickListener = (FourArgFunction<Integer, View, Integer, String, Unit>) someClickListener;
        this.dayPosition = dayPosition;
        this.useAltStyle = useAltStyle;
    }

    private static final void onItemClick(DateTimeAdapter adapter, int position, View view) {
        // Reads the comment from dataSet at click time, using the position captured when the
        // holder was bound.
        adapter.clickListener.invoke(position, view, Integer.valueOf(adapter.dayPosition), adapter.dataSet.get(position).getComment());
    }

    public final void setDataSet(ArrayList<DatesDriver> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DateTimeAdapter.DateTimeViewHolder viewHolderDriver, int position) {
        viewHolderDriver.bind(this.dataSet.get(position), position);
        // A fresh listener is set on every bind because recycled holders move between positions;
        // the lambda captures this bind's position.
        viewHolderDriver.itemView.setOnClickListener(view -> onItemClick(this, position, view));
    }

    @Override
    public DateTimeAdapter.DateTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // still passed so the layout's params are resolved against it.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_date_time_item, viewGroup, false);
        return new DateTimeAdapter.DateTimeViewHolder(inflate, this.dayPosition, this.useAltStyle);
    }

    @Override
    public int getItemCount() {
        return this.dataSet.size();
    }

    public static final class DateTimeViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private final ImageView cardImage;
        private final ImageView carImage;
        private final TextView countText;
        private final int dayPosition;
        private final TextView timeText;
        private final boolean useAltStyle;

        private final ImageView passengerImg;
        private final float defaultTextSize;

        public DateTimeViewHolder(View view, int dayPosition, boolean useAltStyle) {
            super(view);
            this.cardImage = view.findViewById(R.id.cardItemImageView);
            this.timeText = view.findViewById(R.id.timeItemTextView);
            // getTextSize returns pixels, so bind restores this value with COMPLEX_UNIT_PX; for
            // example, 14sp on a screen with scaled density 2 is stored as 28.
            this.defaultTextSize = this.timeText.getTextSize();
            this.carImage = view.findViewById(R.id.carImageViewSDL);
            this.passengerImg = view.findViewById(R.id.passengerImageView);
            this.countText = view.findViewById(R.id.countDriverTextView);
            this.rootView = view;
            this.dayPosition = dayPosition;
            this.useAltStyle = useAltStyle;
        }

        /**
         * Chooses one of four card drawables. The alt style picks datetime_item_orange_2 or
         * datetimeitem_white, and the default style picks datetime_item_orange or datetimeitem,
         * with checked slots getting the orange one in both.
         */
        public final void bind(DatesDriver itemDate, int itemPosition) {
            if (this.useAltStyle) {
                if (itemDate.getChecked()) {
                    this.cardImage.setImageDrawable(this.itemView.getResources().getDrawable(R.drawable.datetime_item_orange_2));
                } else {
                    this.cardImage.setImageDrawable(this.itemView.getResources().getDrawable(R.drawable.datetimeitem_white));
                }
            } else if (itemDate.getChecked()) {
                this.cardImage.setImageDrawable(this.itemView.getResources().getDrawable(R.drawable.datetime_item_orange));
            } else {
                this.cardImage.setImageDrawable(this.itemView.getResources().getDrawable(R.drawable.datetimeitem));
            }

            this.passengerImg.setVisibility(View.GONE);
            // A slot with at least one car shows the car icon and the count, so car_count 3 shows
            // "3"; zero hides the icon.
            if (itemDate.getCar_count() > 0) {

                this.carImage.setVisibility(View.VISIBLE);
                this.countText.setText(String.valueOf(itemDate.getCar_count()));
                this.countText.setVisibility(View.VISIBLE);
            } else {
                this.carImage.setVisibility(View.GONE);
                // INVISIBLE keeps the count's space in the layout, and clearing the text stops a
                // recycled holder from showing a previous count.
                this.countText.setVisibility(View.INVISIBLE);
                this.countText.setText("");
            }
            itemDate.getDate_time();
            // Reset before every bind because a recycled holder may still carry the 10sp size set
            // for the first slot of day 0.
            this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultTextSize);
            try {
                // The first item of the first day shows a shortened label
                if (this.dayPosition == 0 && itemPosition == 0) {
                    // Labels over 10 characters are cut to 10 plus "..." and shown at 10sp. A
                    // 14-character label becomes 13 characters.
                    if (itemDate.getDate_lable().length() > 10) {
                        this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                        this.timeText.setText(itemDate.getDate_lable().substring(0, 10) + "...");
                    } else {
                        this.timeText.setText(itemDate.getDate_lable());
                    }
                    if (itemDate.getCar_count() > 0) {
                        this.carImage.setVisibility(View.VISIBLE);
                        this.countText.setText(String.valueOf(itemDate.getCar_count()));
                        this.countText.setVisibility(View.VISIBLE);
                        return;
                    }
                    this.timeText.setText(itemDate.getDate_lable());
                    return;
                }
                this.timeText.setText(itemDate.getDate_lable());
            } catch (Exception e) {
            }
        }
    }
}
