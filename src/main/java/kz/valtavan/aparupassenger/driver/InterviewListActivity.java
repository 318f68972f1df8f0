/*
 * Shows the driver's stored check-up feed as a list and opens InterviewActivity for a tapped
 * entry. The list lives as a JSON string in PreferenceStore and is re-parsed on every onResume. If
 * the list is empty, a placeholder text is shown instead. onCreate must create the session before
 * keepScreenOn reads it. The item click listener is attached once, while the adapter is replaced
 * on each resume.
 */
package kz.valtavan.aparupassenger.driver;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.driver.CheckUpListAdapter;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedCheckUpModel;

public class InterviewListActivity extends AppCompatActivity {
    private PreferenceStore session;
    private TextView emptyListTextView;
    private ListView listView;
    private CheckUpListAdapter adapter;

    /**
     * Reads the tapped row from the adapter itself rather than a field. A failed lookup or cast
     * shows a toast and reports the error, leaving checkUpModel null. The prepared intent is
     * started only when both the model and its adsid are non-null; otherwise the tap does nothing.
     */
    private void onInterviewClick(AdapterView<?> parent, View view, int position, long id) {
        FeedCheckUpModel checkUpModel = null;
        Intent intent = new Intent(getApplicationContext(), InterviewActivity.class);

        try {
            checkUpModel = (FeedCheckUpModel) parent.getAdapter().getItem(position);
        } catch (Exception ex) {
            ToastUtils.showToast("Ошибка оповещения");
            ErrorReporter.reportError(ex, ex);
        }

        if (checkUpModel != null) {
            if (checkUpModel.getAdsid() != null) {
                intent.putExtra("adsid", checkUpModel.getAdsid());
                startActivity(intent);
            }
        }
    }

    private void keepScreenOn() {
        // Both checks must pass: the keep-screen-on flag is added only for a driver session with
        // the wake-lock preference on. Otherwise the window flags are left unchanged.
        if (session.isDriver())
            if (session.isWakeLock())
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleWrapper before any resources are read, so the
        // strings below come from the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interview_list_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.last_messages));

        Drawable backIcon = getResources().getDrawable(R.drawable.back_icon);
        // Tints the back arrow white with SRC_ATOP so it matches the white title colour set below.
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setTitleTextColor(0xFFFFFFFF);

        // Must run before keepScreenOn, which reads this session.
        session = new PreferenceStore(this);

        keepScreenOn();

        listView = (ListView) findViewById(R.id.interviewListView);
        emptyListTextView = (TextView) findViewById(R.id.emptyListTextView);

        // Only the listener is set here; the list gets its adapter later, in onResume.
        listView.setOnItemClickListener((parent, view, position, id) -> InterviewListActivity.this.onInterviewClick(parent, view, position, id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so entries saved while another screen was open appear on
        // return. Gson yields null for null or empty JSON, which falls into the empty branch
        // below.
        List<FeedCheckUpModel> feedCheckUpModels = new Gson().fromJson(session.getDriverFeedCheckUp(), new TypeToken<List<FeedCheckUpModel>>() {
        }.getType());

        // Example: "[]" parses to a size-0 list, so the placeholder is shown and the list hidden.
        if (feedCheckUpModels != null && feedCheckUpModels.size() > 0) {
            // A fresh adapter is built each time rather than updating the old one.
            adapter = new CheckUpListAdapter(this, feedCheckUpModels);
            listView.setAdapter(adapter);
            emptyListTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyListTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
