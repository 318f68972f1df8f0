/*
 * Shows the balance report for one day, starting at today and changing when the user picks another
 * date. The day, month and year fields hold the chosen date with a 1-based month. dateText is
 * built from them as a two-digit day, a two-digit month and the full year, separated by dots. Both
 * onCreate and the date listener write these fields, update the date box and call loadReport.
 * loadReport posts dateText through ApiClient and fills ReportAdapter with the parsed list.
 */
package kz.valtavan.aparupassenger.balance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.BalanceReportModel;

import app.common.LocaleWrapper;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import adapter.ReportAdapter;
import com.google.gson.reflect.TypeToken;

public class ReportBalanceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are boxed and stay null until onCreate fills them from the calendar. onClick unboxes
     * them, so the picker cannot open before that. month is 1-based, unlike Calendar and
     * DatePicker.
     */
    private Integer day;
    private Integer month;
    private Integer year;
    private EditText dateEditText = null;
    private Gson gson = new Gson();
    private ReportAdapter reportAdapter = null;
    /**
     * Replaced by each parsed response rather than edited in place. The adapter starts with this
     * empty list and gets later lists through setReports.
     */
    private List<BalanceReportModel> reports = new ArrayList<>();
    private ListView reportListView = null;
    private LinearLayout reportLayout = null;
    private TextView emptyListTextView = null;
    private String dateText = "";

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from 0, so 1 is added to keep the stored month 1-based. The
            // year parameter shadows the field, which is why that assignment is qualified.
            day = dayOfMonth;
            month = monthOfYear + 1;
            ReportBalanceActivity.this.year = year;
            // %02d pads the day and month to two digits, so day 5 and month 3 give the prefix
            // "05.03." followed by the unpadded year.
            dateText = String.format("%02d.%02d.%d", day, month, ReportBalanceActivity.this.year);
            dateEditText.setText(dateText);
            // Each confirmed pick starts a new request, even when the same date is picked again.
            loadReport();
        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.spinner) {

            // The picker opens on the stored date, with 1 taken from month to turn it back into
            // DatePicker's 0-based month.
            DatePickerDialog dlg = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, dateSetListener, year, month - 1, day);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dlg.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_balance);
        // Keeps the soft keyboard hidden when this window gains focus, because the date box takes
        // no typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.balance2));

        Drawable myDrawable = getResources().getDrawable(R.drawable.back_icon);
        myDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myDrawable);

        toolbar.setTitleTextColor(Color.WHITE);
        dateEditText = findViewById(R.id.spinner);
        emptyListTextView = findViewById(R.id.emptyListTextView);
        reportLayout = findViewById(R.id.reportLayout);
        reportListView = findViewById(R.id.reportListView);
        dateEditText.setOnClickListener(this);
        dateEditText.clearFocus();
        // the date is picked from a dialog, not typed
        dateEditText.setInputType(InputType.TYPE_NULL);

        Calendar cal = Calendar.getInstance();
        // Calendar.DATE is the day of the month and Calendar.MONTH is 0-based, so today's month is
        // stored plus 1, the same as a picked month.
        day = cal.get(Calendar.DATE);
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
        dateText = String.format("%02d.%02d.%d", day, month, year);
        dateEditText.setText(dateText);
        // The adapter is attached before the first request, so every response has an adapter to
        // update.
        reportAdapter = new ReportAdapter(ReportBalanceActivity.this, reports);
        reportListView.setAdapter(reportAdapter);
        loadReport();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the report for the current dateText. The visible list is hidden when the response
     * fails to parse, and otherwise changes only when it parses to a non-null list.
     */
    private void loadReport() {
        // Sends dateText exactly as it is shown in the date box.
        ApiClient.sendDateOnly(ReportBalanceActivity.this, false, getString(R.string.balance_report_creating), getString(R.string.please_wait), dateText, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                // Every failure also calls ServerUrls.switchServer, and the visible list is left
                // as it was.
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    try {
                        // The TypeToken carries the generic List<BalanceReportModel> type to Gson,
                        // which a plain class literal cannot do.
                        reports = gson.fromJson(responseString, new TypeToken<List<BalanceReportModel>>() {
                        }.getType());
                    } catch (Exception ex) {
                        // The raw response goes to ErrorReporter together with the exception.
                        ErrorReporter.reportError(ex, responseString);
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        reportLayout.setVisibility(View.GONE);
                        return;
                    }

                    if (reports != null) {
                        // An empty array shows the empty-list text instead of the list. The
                        // adapter keeps its previous rows in that case, but they stay hidden.
                        if (reports.size() > 0) {
                            reportAdapter.setReports(reports);
                            reportLayout.setVisibility(View.VISIBLE);
                            emptyListTextView.setVisibility(View.GONE);
                        } else {
                            reportLayout.setVisibility(View.GONE);
                            emptyListTextView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null body only shows the error toast and leaves the list as it was.
                    ToastUtils.showToast(getString(R.string.error_try_later));
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Does nothing beyond the superclass. The report is not reloaded when the screen returns,
        // only at creation and after each date pick.
        super.onResume();
    }
}
