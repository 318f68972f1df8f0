/*
 * Shows a list of days, each row holding the day's title and a four-column grid of time slots
 * driven by a nested DateTimeAdapter. Clicks travel outward. The slot adapter's callback reaches
 * the lambda built in DayViewHolder.bind, which substitutes the day position it captured.
 * onInnerClick then calls the relay the outer adapter gave the holder in onCreateViewHolder, and
 * invokeClick hands the position, view, day position and comment to the listener passed to this
 * adapter's constructor. setDates must be called to show anything, since the list starts empty.
 */
package app.dates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FourArgFunction;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DateTripsDriver;

import kotlin.Unit;

public final class DayListAdapter extends RecyclerView.Adapter<DayListAdapter.DayViewHolder> {
    private final boolean useAltStyle;
    private final FourArgFunction<Integer, View, Integer, String, Unit> clickListener;
    private ArrayList<DateTripsDriver> dates = new ArrayList<>();

    public DayListAdapter(FourArgFunction<? super Integer, ? super View, ? super Integer, ? super String, Unit> someClickListener3, boolean useAltStyle) {
        this.clickListener = (FourArgFunction<Integer, View, Integer, String, Unit>) someClickListener3;
        this.useAltStyle = useAltStyle;
    }

    public final void setDates(ArrayList<DateTripsDriver> dataSet) {
        this.dates = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DayListAdapter.DayViewHolder viewHolder, int position) {
        // The day position becomes the nested adapter's dayPosition, and useAltStyle selects its
        // alternative style.
        viewHolder.bind(this.dates.get(position), position, this.useAltStyle);
    }

    @Override
    public DayListAdapter.DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.passenger_dates_recycler_main, viewGroup, false);
        // Forwards clicks from the day's items to this adapter's listener
        FourArgFunction<Integer, View, Integer, String, Unit> relay = (position, view, index, countQueue) -> {
            invokeClick(position, view, index, countQueue);
            return Unit.INSTANCE;
        };
        return new DayViewHolder(relay, inflate);
    }


    private final void invokeClick(int position, View view, int dayPosition, String comment) {
        this.clickListener.invoke(Integer.valueOf(position), view, Integer.valueOf(dayPosition), comment);
    }

    @Override
    public int getItemCount() {
        return this.dates.size();
    }

    public static final class DayViewHolder extends RecyclerView.ViewHolder {
        private final FourArgFunction<Integer, View, Integer, String, Unit> clickListener;
        private final RecyclerView dayRecycler;
        private final TextView titleText;
        private final View rootView;

        public DayViewHolder(FourArgFunction<? super Integer, ? super View, ? super Integer, ? super String, Unit> someClickListener, View view) {
            super(view);
            this.clickListener = (FourArgFunction<Integer, View, Integer, String, Unit>) someClickListener;
            this.titleText = view.findViewById(R.id.dayTitleItemTextView);
            this.dayRecycler = view.findViewById(R.id.dayItemRecyclerView);
            this.rootView = view;
        }

        public final void bind(DateTripsDriver itemDate, int dayPosition, boolean useAltStyle) {
            this.titleText.setText(itemDate.getDate_title());
            // A new layout manager and nested adapter are created on every bind, so a recycled row
            // never keeps the slots or scroll state of the day it showed before.
            this.dayRecycler.setLayoutManager(new GridLayoutManager(this.rootView.getContext(), 4));

            // Item clicks are reported with this day's position
            FourArgFunction<Integer, View, Integer, String, Unit> itemClick = (position, view, index, countQueue) -> {
                // The index reported by the nested adapter is ignored in favour of the dayPosition
                // captured here; both hold the same value because the nested adapter is built with
                // it.
                onInnerClick(position, view, dayPosition, countQueue);
                return Unit.INSTANCE;
            };
            // Only the first slot of day 0 gets the shortened label.
            this.dayRecycler.setAdapter(new DateTimeAdapter(itemClick, dayPosition, useAltStyle));
            // Reads back the adapter just installed so that setDataSet can be called on it.
            RecyclerView.Adapter adapter = this.dayRecycler.getAdapter();
            if (!(adapter instanceof DateTimeAdapter)) {
                adapter = null;
            }
            DateTimeAdapter dateTimeAdapter = (DateTimeAdapter) adapter;
            if (dateTimeAdapter != null) {
                // An empty day skips setDataSet, leaving the new adapter with its own empty list,
                // so the grid shows no slots.
                if (itemDate.getDates().size() > 0) {
                    dateTimeAdapter.setDataSet(itemDate.getDates());
                }
            }
        }


        public final void onInnerClick(int position, View view, int index, String countQueue) {
            this.clickListener.invoke(Integer.valueOf(position), view, Integer.valueOf(index), countQueue);
        }


    }
}
