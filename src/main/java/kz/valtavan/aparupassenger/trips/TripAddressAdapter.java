/*
 * Shows an ordered list of trip addresses in a RecyclerView and reports taps, by position, to the
 * listener given at construction. The list starts empty and is replaced as a whole by setData,
 * which redraws every row. Each bound row styles itself as an endpoint or as an intermediate stop.
 */
package kz.valtavan.aparupassenger.trips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.R;

public final class TripAddressAdapter extends RecyclerView.Adapter<TripAddressAdapter.AddressViewHolder> {

    public interface OnAddressClickListener {
        void onItemClick(int position);
    }

    /**
     * Stays empty until setData is called; the constructor stores only the listener.
     */
    private ArrayList<String> addresses = new ArrayList<>();

    private TripAddressAdapter.OnAddressClickListener itemClickListener;

    public TripAddressAdapter(Context context, int layoutResId, ArrayList<String> addressArrayList, OnAddressClickListener onClickListener) {
        super();
        this.itemClickListener = onClickListener;
    }

    private static final void handleClick(final TripAddressAdapter adapter, int position, View it) {
        adapter.itemClickListener.onItemClick(position);
    }

    public final void setData(ArrayList<String> dataSet) {
        // Keeps the caller's list reference, so later changes the caller makes to it show up only
        // after another notify.
        this.addresses = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TripAddressAdapter.AddressViewHolder holder, final int position) {
        String address = this.addresses.get(position);
        // Endpoint means the first or the last index, so a single address is both; e.g. with size
        // 3, positions 0 and 2 are endpoints and position 1 is greyed.
        holder.bindAddress(address, position == 0 || position == this.addresses.size() - 1);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // The position is the one captured at bind time; the full notify in setData
                // rebinds every row, so the captured position stays in step with the list.
                TripAddressAdapter.handleClick(TripAddressAdapter.this, position, it);
            }
        });
    }

    @Override
    public TripAddressAdapter.AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_address_list, parent, false);
        return new TripAddressAdapter.AddressViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }

    public static final class AddressViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView addressText;
        /**
         * Read from the inflated layout before any binding, so an endpoint row can restore the
         * original colours after a recycled holder was greyed.
         */
        private final ColorStateList defaultTextColors;


        public AddressViewHolder(View view) {
            super(view);
            this.addressText = view.findViewById(R.id.addressItemTextView);
            this.defaultTextColors = this.addressText.getTextColors();
            this.rootView = view;
        }

        // First and last addresses are shown in italics, the stops between them in grey
        public final void bindAddress(String address, boolean isEndpoint) {
            this.addressText.setText(address);
            if (isEndpoint) {
                this.addressText.setTypeface(null, Typeface.ITALIC);
                this.addressText.setTextColor(this.defaultTextColors);
            } else {
                this.addressText.setTypeface(null, Typeface.NORMAL);
                // Context.getColor exists only from API 23; older versions fall back to the
                // Resources lookup.
                if (Build.VERSION.SDK_INT >= 23) {
                    this.addressText.setTextColor(this.rootView.getContext().getColor(R.color.greyText));
                } else {
                    this.addressText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.greyText));
                }
            }
        }
    }
}
