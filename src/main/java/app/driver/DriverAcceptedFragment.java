/*
 * Shows the driver's route history for one chosen day. onCreateView builds the screen, sets the
 * date to today in dd.MM.yyyy form and calls loadRoutes, which asks ApiClient.sendHistoryByDate
 * for that day's routes. The response refills the shared routes list, which MinibusHistoryAdapter
 * shows in reverse order. Picking a date in the dialog or pulling to refresh reloads the list the
 * same way. Tapping a row serializes that route to JSON and opens DriverMinibusActivity with it.
 * The progress bar and refresh indicator are switched on before a load and off again in both the
 * success and the failure callbacks.
 */
package app.driver;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.minibus.DriverMinibusActivity;
import kz.valtavan.aparupassenger.model.FeedRouteModel;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;

public class DriverAcceptedFragment extends Fragment implements View.OnClickListener {

    protected Activity activity;
    private View rootView = null;
    private MinibusHistoryAdapter routeAdapter = null;
    /**
     * The same list object is handed to the adapter; loadRoutes clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<FeedRouteModel> routes = new ArrayList<>();
    private ListView listView = null;
    private PreferenceStore prefs = null;
    private String sessionCookie = null;
    private String tokenCookie = null;
    private String userAgent = "";
    private ServerUrls serverUrls = new ServerUrls();
    private Gson gson = new Gson();
    private TextView headerText = null;
    private SwipeRefreshLayout refreshLayout = null;
    private ProgressBar progressBar;

    /**
     * Parts of the chosen date, with the month stored 1-based as it appears in the text.
     */
    private Integer dayOfMonth, monthOfYear, year;
    private EditText dateField;
    private String selectedDate = "";
    private TextView emptyListText;

    /**
     * DatePicker reports months 0-based, so one is added. Day 5 with month index 2 becomes
     * "05.03." followed by the year, and that text is both shown and sent as the query date.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            dayOfMonth = day;
            monthOfYear = month + 1;
            DriverAcceptedFragment.this.year = year;
            selectedDate = String.format("%02d.%02d.%d", dayOfMonth, monthOfYear, DriverAcceptedFragment.this.year);
            dateField.setText(selectedDate);
            loadRoutes(getContext(), true, selectedDate);
            refreshLayout.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The route travels as a JSON string, together with a fixed fragment name and zero
     * coordinates, to the started activity.
     */
    private void openRouteDetails(String routeString) {
        Intent intent = new Intent(getContext(), DriverMinibusActivity.class);
        intent.putExtra("minibusActivityBundleString", routeString);
        intent.putExtra("minibusActivityFragmentName", "MinibusDetailsRequestHistory");
        intent.putExtra("latitude", 0.0);
        intent.putExtra("longitude", 0.0);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept because PreferenceStore and the adapters below are built from it.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A root view kept from an earlier call is first detached from its old parent; the inflate
        // below then replaces the reference.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.driver_accepted, container, false);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        prefs = new PreferenceStore(activity);

        sessionCookie = prefs.getSessionId();
        tokenCookie = prefs.getAtForm();

        userAgent = prefs.getUserAgent();

        headerText = (TextView) rootView.findViewById(R.id.textView6);
        progressBar = rootView.findViewById(R.id.progressBar);
        listView = (ListView) rootView.findViewById(R.id.listView2);
        dateField = rootView.findViewById(R.id.spinnerDriverAccepted);
        emptyListText = rootView.findViewById(R.id.emptyListTextViewDriverAccepted);
        dateField.setOnClickListener(this);
        dateField.clearFocus();
        // With no input type the keyboard does not open, so a tap only reaches onClick, which
        // shows the date picker.
        dateField.setInputType(InputType.TYPE_NULL);
        Calendar calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        // Today's date is zero-padded, so day 7 of month 9 becomes "07.09." followed by the year.
        selectedDate = String.format("%02d.%02d.%d", dayOfMonth, monthOfYear, year);
        dateField.setText(selectedDate);

        routeAdapter = new MinibusHistoryAdapter(activity, routes);
        listView.setAdapter(routeAdapter);
        loadRoutes(getContext(), true, selectedDate);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        try {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh binds a new adapter to the same routes list and reloads the
                    // currently selected date.
                    routeAdapter = new MinibusHistoryAdapter(activity, routes);
                    listView.setAdapter(routeAdapter);
                    loadRoutes(getContext(), true, selectedDate);
                }
            });
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are drawn in reverse, so the position is mapped back to the list index.
                // With 3 routes, position 0 maps to index 2.
                FeedRouteModel selectedRoute = routes.get(routes.size() - position - 1);
                if (selectedRoute != null) {
                    openRouteDetails(gson.toJson(selectedRoute));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

            // Pull-to-refresh is only enabled while the list is scrolled to the top
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is the top edge of the first visible child; an empty or missing list counts
                // as 0, so refresh stays possible.
                int topRowVerticalPosition = listView == null || listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop();
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        // The list and header stay hidden, with both spinners on, until the first response
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        headerText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.spinnerDriverAccepted) {
            // The dialog opens on the stored date, with the month converted back to the 0-based
            // form DatePicker expects.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar, onDateSetListener,
                    year, monthOfYear - 1, dayOfMonth);
            datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            datePickerDialog.show();
        }
    }

    /**
     * showSpinner and date are passed through to ApiClient; the three nulls fill its other
     * parameters.
     */
    public void loadRoutes(final Context context, boolean showSpinner, final String date) {
        ApiClient.sendHistoryByDate(context,
                null,
                null,
                null,
                showSpinner,
                date,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // items starts as an empty list. If Gson throws, the assignment never
                        // happens, so the empty branch below runs and the empty-list text is
                        // shown.
                        ArrayList<FeedRouteModel> items = new ArrayList<>();
                        if (responseString != null) {
                            try {
                                items = new Gson().fromJson(responseString, new TypeToken<ArrayList<FeedRouteModel>>() {}.getType());
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, responseString);
                            }
                            // Gson can return null, for example for a blank body; in that case the
                            // list and views are left as they were and only the spinners stop.
                            if (items != null) {
                                try {
                                    if (items.size() > 0) {
                                        // Non-empty results replace the contents of the shared
                                        // list, and setRoutes notifies the adapter to redraw.
                                        routes.clear();
                                        routes.addAll(items);
                                        routeAdapter.setRoutes(routes);
                                        listView.setVisibility(View.VISIBLE);
                                        headerText.setVisibility(View.GONE);
                                        emptyListText.setVisibility(View.GONE);
                                    } else {
                                        // An empty day gives the adapter a new empty list and
                                        // shows the empty-list text in place of the list.
                                        routeAdapter.setRoutes(new ArrayList<FeedRouteModel>());
                                        listView.setVisibility(View.GONE);
                                        emptyListText.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Log.e("SUGGEST_ACTIVITY", Objects.requireNonNull(e.getMessage()));
                                }
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.error_try_later));
                        }
                        // The spinners are turned off on every success path, including a null
                        // body.
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast(context.getString(R.string.error_try_later));
                        // After telling the user, a failed request calls ServerUrls.switchServer
                        // before clearing the spinners.
                        ServerUrls.switchServer();
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }
        );
    }
}
