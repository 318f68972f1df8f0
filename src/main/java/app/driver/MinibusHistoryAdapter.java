/*
 * Lists FeedRouteModel routes in reverse order of the backing list, so the last element is drawn
 * at the top. Each row shows the from and to locality names. When present, the trip start time is
 * converted from "yyyy-MM-dd HH:mm:ss" text, with a space or a T between date and time, to
 * "dd.MM.yyyy HH:mm". setRoutes swaps the backing list and asks the view to redraw.
 */
package app.driver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedRouteModel;

public class MinibusHistoryAdapter extends BaseAdapter {

    /**
     * Per instance, so each adapter keeps its own inflater and releases it with the adapter.
     */
    public LayoutInflater inflater = null;
    public List<FeedRouteModel> routes;

    public MinibusHistoryAdapter(Activity activity, List<FeedRouteModel> routes) {
        this.routes = routes;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRoutes(List<FeedRouteModel> routes) {
        // The given list reference is stored, not copied; notifyDataSetChanged makes the ListView
        // rebind its rows.
        this.routes = routes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the same reversed index as getView. With 4 routes, position 0 returns index 3.
        return routes.get(routes.size() - position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;
        if (view == null) {
            vi = inflater.inflate(R.layout.minibus_history_item, null);
        }
        TextView fromLocationTextView = vi.findViewById(R.id.fromTextViewMHI);
        TextView toLocationTextView = vi.findViewById(R.id.toTextViewMHI);
        TextView timeTextView = vi.findViewById(R.id.timeTextViewMHI);
        LinearLayout timeLayout = vi.findViewById(R.id.timeLayoutMHI);

        // Routes are shown in reverse order of the list
        FeedRouteModel route = routes.get(routes.size() - position - 1);

        fromLocationTextView.setText(route.getFrom_localityname());
        toLocationTextView.setText(route.getTo_localityname());

        String dateStartTrip = route.getDatestart_trip();
        // A null value or one of two characters or fewer hides the time row instead of attempting
        // to parse it.
        if (dateStartTrip != null && dateStartTrip.length() > 2) {
            // Visibility is set explicitly because a recycled row may have been hidden for an
            // earlier route.
            timeLayout.setVisibility(View.VISIBLE);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat newDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            // A T separator is turned into a space so that the single pattern above can parse both
            // forms; a time part of "12:05:00" is then shown as "12:05".
            if (dateStartTrip.indexOf("T", 0) > 0) {
                dateStartTrip = dateStartTrip.replace("T", " ");
            }
            if (dateStartTrip != null) {
                try {
                    // If parsing fails, the time row is hidden so it does not show what the row
                    // showed before.
                    timeTextView.setText(newDateFormat.format(dateFormat.parse(dateStartTrip)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    timeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        return vi;
    }
}
