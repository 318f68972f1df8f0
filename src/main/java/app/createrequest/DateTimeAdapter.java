/*
 * Shows one day's time slots as grid cells and reports taps on them to a caller-supplied function.
 * setDataSet replaces the list and redraws every cell, and DateTimeViewHolder.bind turns each
 * DatesPassenger into icons, counts and a date label. A tap calls the function with the cell
 * position, the tapped view, the day index fixed at construction and that cell's passenger count.
 * Because the day index is fixed, a parent list creates one adapter per day.
 */
package app.createrequest;

import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DatesPassenger;

public final class DateTimeAdapter extends RecyclerView.Adapter<DateTimeAdapter.DateTimeViewHolder> {

    /**
     * Called as (cell position, tapped view, day index, passenger count); its Unit result is
     * ignored.
     */
    private final Function4<Integer, View, Integer, Integer, Unit> clickListener;
    private ArrayList<DatesPassenger> dataSet;
    /**
     * Day index given at construction; it goes into every click and every view holder this adapter
     * creates.
     */
    private final int dayPosition;

    public DateTimeAdapter(Function4<? super Integer, ? super View, ? super Integer, ? super Integer, Unit> someClickListener, int dayPosition) {
        // Unchecked cast that narrows the wildcard parameter types so invoke can be called with
        // concrete Integer and View arguments; after erasure it checks nothing at runtime.
        this.clickListener = (Function4<Integer, View, Integer, Integer, Unit>) someClickListener;
        this.dayPosition = dayPosition;
        this.dataSet = new ArrayList<>();
    }

    /**
     * Reads the passenger count from the current list at tap time, not at bind time. For example,
     * on the adapter for day 1, tapping position 2 whose item has passenger_count 3 gives
     * invoke(2, view, 1, 3).
     */
    private static final void handleItemClick(DateTimeAdapter adapter, int position, View it) {
        int clickedCount = adapter.dataSet.get(position).getPassenger_count();
        Function4<Integer, View, Integer, Integer, Unit> listener = adapter.clickListener;
        Integer boxedPosition = Integer.valueOf(position);
        listener.invoke(boxedPosition, it, adapter.dayPosition, clickedCount);
    }

    /**
     * Keeps the caller's list by reference, and notifyDataSetChanged rebinds all cells.
     */
    public final void setDataSet(ArrayList<DatesPassenger> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DateTimeViewHolder viewHolderPassenger, final int position) {
        DatesPassenger item = this.dataSet.get(position);
        viewHolderPassenger.bind(item);
        // The listener is set again on each bind because holders are recycled, and the lambda
        // keeps the position it was bound with.
        viewHolderPassenger.itemView.setOnClickListener(view -> DateTimeAdapter.handleItemClick(DateTimeAdapter.this, position, view));
    }

    @Override
    public DateTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_date_time_item, viewGroup, false);
        return new DateTimeViewHolder(view, this.dayPosition);
    }

    @Override
    public int getItemCount() {
        return this.dataSet.size();
    }

    public static final class DateTimeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(view) has set itemView, so each view is looked up
         * once per holder.
         */
        private final ImageView packageIcon = this.itemView.findViewById(R.id.deliveryItemImageView);
        private final TextView packageCountText = this.itemView.findViewById(R.id.countDeliveryTextView);
        private final ImageView cardIcon = this.itemView.findViewById(R.id.cardItemImageView);
        private final TextView dateLabel = this.itemView.findViewById(R.id.timeItemTextView);
        /**
         * Saves the layout's text size in pixels before bind can shrink it, so the dated branch
         * can restore it on a recycled holder.
         */
        private final float dateLabelTextSize = this.dateLabel.getTextSize();
        private final ImageView carIcon = this.itemView.findViewById(R.id.carImageViewSDL);
        private final ImageView passengerIcon = this.itemView.findViewById(R.id.passengerImageView);
        private final TextView passengerCountText = this.itemView.findViewById(R.id.countDriverTextView);
        private final View rootView = this.itemView;
        private final int dayPosition;

        public DateTimeViewHolder(final View view, int dayPosition) {
            super(view);
            this.dayPosition = dayPosition;
        }

        public final void bind(DatesPassenger itemDate) {
            // Checked items get the orange card drawable, and all others get the default one.
            if (itemDate.getChecked()) {
                this.cardIcon.setImageDrawable(this.itemView.getResources().getDrawable(R.drawable.datetime_item_orange));
            } else {
                this.cardIcon.setImageDrawable(this.itemView.getResources().getDrawable(R.drawable.datetimeitem));
            }
            // The package icon and count show only for one or more packages; INVISIBLE keeps their
            // space in the cell.
            if (itemDate.getPackage_count() >= 1) {
                Log.d("packageCount", String.valueOf(itemDate.getPackage_count()));
                this.packageIcon.setVisibility(View.VISIBLE);
                this.packageCountText.setText(String.valueOf(itemDate.getPackage_count()));
                this.packageCountText.setVisibility(View.VISIBLE);
            } else {
                this.packageIcon.setVisibility(View.INVISIBLE);
                this.packageCountText.setVisibility(View.INVISIBLE);
            }
            // A car overrides the package display. For example, package_count 2 with has_car true
            // shows only the car icon.
            if (itemDate.getHas_car()) {
                this.packageIcon.setVisibility(View.INVISIBLE);
                this.packageCountText.setVisibility(View.INVISIBLE);
                this.carIcon.setVisibility(View.VISIBLE);
            } else {
                this.carIcon.setVisibility(View.GONE);
            }
            // With no passengers the icon is removed from the layout and the count is cleared, so
            // a recycled holder shows no stale number.
            if (itemDate.getPassenger_count() > 0) {
                this.passengerCountText.setText(String.valueOf(itemDate.getPassenger_count()));
                this.passengerCountText.setVisibility(View.VISIBLE);
                this.passengerIcon.setVisibility(View.VISIBLE);
            } else {
                this.passengerIcon.setVisibility(View.GONE);
                this.passengerCountText.setVisibility(View.INVISIBLE);
                this.passengerCountText.setText("");
            }
            try {
                // A null date_time, or one shorter than two characters, counts as having no date,
                // so a placeholder is shown at 10sp, the unit used by setTextSize(float).
                if ((itemDate.getDate_time() == null) || (itemDate.getDate_time() != null && itemDate.getDate_time().length() < 2)) {
                    this.dateLabel.setTextSize(10.0f);
                    String str = this.rootView.getResources().getString(R.string.near_future_text_sdl);
                    // Shorten the placeholder when a passenger or car icon is shown in the cell
                    if (itemDate.getPassenger_count() > 0 || itemDate.getHas_car()) {
                        // Keeps the first ten characters and adds an ellipsis, leaving room for
                        // the icons.
                        String substring = str.substring(0, 10);
                        this.dateLabel.setText(substring + "...");
                    } else {
                        this.dateLabel.setText(str);
                    }
                } else {
                    // COMPLEX_UNIT_PX is needed because the saved size is in pixels, not sp.
                    this.dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dateLabelTextSize);
                    // date_time only selects this branch; the label text comes from date_lable.
                    this.dateLabel.setText(itemDate.getDate_lable());
                }
            } catch (Exception ignored) {
            }
        }
    }
}
