/*
 * Shows a list of days, each with a title and a nested four-column grid of time slots, and sends
 * every slot tap to one outer listener. onCreateViewHolder gives each row a DayClickListener that
 * forwards to the adapter's listener. bindDay builds a fresh DateTimeAdapter for that day. A slot
 * tap then passes through ChildItemClickListener, onChildClick, DayClickListener and
 * invokeClickListener, arriving as (slot position, view, day position, passenger count).
 */
package app.createrequest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DateTripsPassenger;

public final class DayGroupAdapter extends RecyclerView.Adapter<DayGroupAdapter.DayGroupViewHolder> {

    /**
     * The outer listener; every slot tap in any row ends here.
     */
    private final Function4<Integer, View, Integer, Integer, Unit> clickListener;
    private ArrayList<DateTripsPassenger> dates;

    public DayGroupAdapter(Function4<? super Integer, ? super View, ? super Integer, ? super Integer, Unit> someClickListener2) {
        this.clickListener = (Function4<Integer, View, Integer, Integer, Unit>) someClickListener2;
        this.dates = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference, and notifyDataSetChanged rebinds every row, so each
     * row builds its grid and child adapter again.
     */
    public final void setDates(ArrayList<DateTripsPassenger> dataSet) {
        this.dates = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DayGroupViewHolder viewHolder, int position) {
        DateTripsPassenger item = this.dates.get(position);
        // The row's adapter position serves as the day index and becomes the third value of every
        // slot click from this row.
        viewHolder.bindDay(item, position);
    }

    @Override
    public DayGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.passenger_dates_recycler_main, viewGroup, false);
        // Forwards clicks from a day row to this adapter's listener
        final class DayClickListener extends Lambda implements Function4 {
            DayClickListener() {
                super(4);
            }

            public final void click(int clickedPosition, View clickedView, int datePosition, int passengerCount) {
                DayGroupAdapter.this.invokeClickListener(clickedPosition, clickedView, datePosition, passengerCount);
            }

            @Override
            public Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
                // Unboxes the Number arguments that Function4.invoke receives, and returns
                // Unit.INSTANCE as a Kotlin Function4 must.
                click(((Number) obj).intValue(), (View) obj2, ((Number) obj3).intValue(), ((Number) obj4).intValue());
                return Unit.INSTANCE;
            }
        }
        Function4<Integer, View, Integer, Integer, Unit> someClickListener = new DayClickListener();
        return new DayGroupViewHolder(someClickListener, view);
    }

    /**
     * The only route from a row's click to the outer listener.
     */
    private final void invokeClickListener(int position, View view, int dayPosition, int passengerCount) {
        this.clickListener.invoke(position, view, dayPosition, passengerCount);
    }

    @Override
    public int getItemCount() {
        return this.dates.size();
    }

    public static final class DayGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * This row's listener, created in onCreateViewHolder, which forwards to the adapter.
         */
        private final Function4<Integer, View, Integer, Integer, Unit> clickListener;
        private final TextView dayTitle = this.itemView.findViewById(R.id.dayTitleItemTextView);
        private final RecyclerView dayItemRecycler = this.itemView.findViewById(R.id.dayItemRecyclerView);
        private final View rootView = this.itemView;

        public DayGroupViewHolder(Function4<? super Integer, ? super View, ? super Integer, ? super Integer, Unit> someClickListener, View view) {
            super(view);
            this.clickListener = (Function4<Integer, View, Integer, Integer, Unit>) someClickListener;
        }

        public final void bindDay(final DateTripsPassenger itemDate, final int dayPosition) {
            TextView textView = this.dayTitle;
            textView.setText(itemDate.getDate_title());
            // A new four-column GridLayoutManager is installed on every bind, replacing the one
            // from the previous binding of this recycled holder.
            this.dayItemRecycler.setLayoutManager(new GridLayoutManager(this.rootView.getContext(), 4));
            // Reports a child click with this day's position in place of the child's own value
            final class ChildItemClickListener extends Lambda implements Function4 {
                ChildItemClickListener() {
                    super(4);
                }

                public final void click(int clickedPosition, View clickedView, int adapterDayPosition, int passengerCount) {
                    DayGroupViewHolder.this.onChildClick(clickedPosition, clickedView, dayPosition, passengerCount);
                }

                @Override
                public Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
                    click(((Number) obj).intValue(), (View) obj2, ((Number) obj3).intValue(), ((Number) obj4).intValue());
                    return Unit.INSTANCE;
                }
            }
            Function4 childClickListener = new ChildItemClickListener();
            RecyclerView recyclerView = this.dayItemRecycler;
            // DateTimeAdapter is given dayPosition, so its clicks carry the day index as their
            // third value.
            DateTimeAdapter dateTimeAdapter = new DateTimeAdapter((Function4<? super Integer, ? super View, ? super Integer, ? super Integer, Unit>) childClickListener, dayPosition);
            recyclerView.setAdapter(dateTimeAdapter);
            // Reads back the adapter just installed and checks its type before the cast.
            RecyclerView.Adapter adapter = this.dayItemRecycler.getAdapter();
            if (!(adapter instanceof DateTimeAdapter)) {
                adapter = null;
            }
            // For a day with no dates, the new adapter keeps its own empty list and the grid shows
            // no cells.
            if (adapter != null && itemDate.getDates().size() > 0) {
                ((DateTimeAdapter) adapter).setDataSet(itemDate.getDates());
            }
        }

        /**
         * Boxes the ints for the generic Function4 that leads to DayClickListener.
         */
        public final void onChildClick(int position, View view, int datePosition, int passengerCount) {
            this.clickListener.invoke(Integer.valueOf(position), view, Integer.valueOf(datePosition), Integer.valueOf(passengerCount));
        }
    }
}
