/*
 * Shows the driver's fines fetched from the server and tells the calling screen whether any
 * remain. onCreate sets up the toolbar and then makes one request through ApiClient.sendOrderInfo
 * with all-null arguments. Gson parses the response into DriverFineListModel items. A non-empty
 * list gets a FinesListAdapter plus a data observer, while an empty or null one shows the
 * empty-state text. After that, every adapter data change re-checks the adapter's fines and sets
 * an activity result carrying a hasFine flag.
 */
package kz.valtavan.aparupassenger.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.driver.FinesListAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverFineListModel;

import app.common.LocaleWrapper;
import app.common.ToastUtils;
import app.common.ServerUrls;

public class FineListActivity extends AppCompatActivity {
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Stays null until a non-empty response arrives, and registerResultObserver is only called
     * after it has been assigned.
     */
    private FinesListAdapter adapter;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleWrapper before the activity uses it, so resources
        // and strings resolve through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fine_list_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Оплата штрафа");

        // The back arrow is tinted white with SRC_ATOP, which keeps the icon's shape and replaces
        // its colour.
        Drawable d = getResources().getDrawable(R.drawable.back_icon);
        d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        toolbar.setTitleTextColor(Color.WHITE);

        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.emptyListTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The progress bar stays visible until one of the two callbacks below hides it.
        ApiClient.sendOrderInfo(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showToast(getString(R.string.error_try_later));
                // On failure the server is switched through ServerUrls.switchServer, so a later
                // request may go elsewhere; this screen itself does not retry.
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The TypeToken carries the generic List type that Gson needs to build
                // DriverFineListModel elements. Gson returns null for an empty body, and that null
                // falls into the empty branch below.
                List<DriverFineListModel> finesList = new Gson().fromJson(responseString, new TypeToken<List<DriverFineListModel>>(){}.getType());
                if (finesList != null && finesList.size() > 0) {
                    adapter = new FinesListAdapter(FineListActivity.this, finesList);
                    listView.setAdapter(adapter);
                    // The observer is registered only on this branch, so when the first response
                    // is empty this class never sets a result.
                    registerResultObserver();

                    listView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen, which delivers whatever result the
            // observer last set.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void registerResultObserver() {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                Intent intent = new Intent();
                // This reads the adapter's current fines, not the list from the response, so
                // changes inside the adapter are reflected. Example: if the adapter's list drops
                // from one fine to zero, the empty text appears and hasFine becomes false.
                List<DriverFineListModel> finesList = adapter.getFines();
                if (finesList != null && finesList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    intent.putExtra("hasFine", true);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    intent.putExtra("hasFine", false);
                }
                // RESULT_OK is set on every change, and each call replaces the previous flag; the
                // caller receives the last one when the activity finishes.
                setResult(Activity.RESULT_OK, intent);
                super.onChanged();
            }
        });
    }
}
