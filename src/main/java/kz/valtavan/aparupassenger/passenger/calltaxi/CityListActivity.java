/*
 * Lets the user search cities by typed text and returns the chosen city to the calling activity as
 * a result. onCreate reads the "parent" extra to set the title and hint, wires the listeners, and
 * runs an empty search to fill the list. Each change that leaves text in the field, and each Enter
 * or Done, calls searchCities. searchCities sends a query, and its success handler replaces both
 * cities and the list adapter, but only for the newest request. Tapping a row sends that city's
 * fields back and finishes. Results returned by child activities under request codes 1 and 2 are
 * passed on with "viewhashcode" added.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.ServerUrls;
import app.common.ToastUtils;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.phone.numbers.CityListAdapter;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.CityModel;

public class CityListActivity extends AppCompatActivity
{
    /**
     * Both request codes are matched in onActivityResult, where they lead to the same forwarding
     * of the child's result.
     */
    private final int firstRequestCode = 1;
    private final int secondRequestCode = 2;
    private TextView toolbarTitleView;
    private EditText addressEditText;
    private ListView addressListView;
    private ProgressBar progressBar;
    private Button onMapButton;
    private ImageView backButtonImage;
    private ImageView clearFromImage;
    private Gson gson = new Gson();
    private String parentMode = "";
    /**
     * Copied into every result this activity returns, under the key "viewhashcode".
     */
    private int viewHashCode = 0;
    boolean isInfoTextViewOnClick = false;
    /**
     * Row positions in the list index straight into this list, because the adapter's names are
     * built from it in order.
     */
    private ArrayList<CityModel> cities = new ArrayList<>();

    private CityListAdapter adapter = null;
    private String searchCity = "";
    /**
     * Raised by each searchCities call. A success response whose captured number no longer matches
     * was overtaken by a later request and is ignored.
     */
    private int searchGeneration = 0;

    /**
     * Searches the current text on the Enter key or the IME Done action, even when that text is
     * empty. Returning false lets the editor's default handling of the action still run.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
        {
            if (addressEditText.getText() != null)
            {
                searchCities(addressEditText.getText().toString());

            }
        }
        return false;
    }

    /**
     * Each call starts its own request and shows the progress bar until a failure or a response
     * arrives.
     */
    private void searchCities(String query)
    {
        // Pre-incremented, so this request's number equals the counter until another search
        // starts. For example, typing "a" then "l" sends generations 1 and 2, and a late success
        // for 1 is then dropped.
        final int generation = ++searchGeneration;
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.sendSearchQuery(null, null, null, null, query, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable)
            {
                // The failure path does not compare generations. Any failed request shows the
                // retry message, calls ServerUrls.switchServer() and hides the progress bar.
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s)
            {
                if (generation != searchGeneration)
                    return;
                progressBar.setVisibility(View.GONE);
                if (s != null)
                {
                    try
                    {
                        // A parse exception is reported together with the raw body and leaves the
                        // previous cities in place. A body that Gson maps to null sets cities to
                        // null, which skips the list update below.
                        cities = gson.fromJson(s, new TypeToken<List<CityModel>>()
                        {}.getType());

                    } catch (Exception e)
                    {
                        ErrorReporter.reportError(e, s);
                    }

                    if (cities != null)
                    {

                        // Names are collected in the same order as cities, so a row position picks
                        // the matching city.
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < cities.size(); i++)
                            names.add(cities.get(i).getRecordName());


                        if (cities != null && names.size() >= 0)
                        {
                            // A fresh adapter per response replaces the whole list. An empty array
                            // from the server therefore shows an empty list.
                            adapter = new CityListAdapter(CityListActivity.this, names);

                            addressListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard only when some view holds focus, then always clears focus from the
     * search field.
     */
    private void hideKeyboard()
    {
        View current_view = getCurrentFocus();
        if (current_view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        addressEditText.clearFocus();
    }

    private Double zeroValue = 0.0;
    private Double valueCopy = zeroValue;

    /**
     * Uses position directly as an index into cities. The non-empty check guards the case where
     * cities is null or empty.
     */
    private void onCityItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        hideKeyboard();

        if (cities != null && cities.size() > 0)
        {
            Intent intent = new Intent();
            intent.putExtra("selectCity", cities.get(position).getRecordExt());
            intent.putExtra("selectCityId", cities.get(position).getRecordID());
            intent.putExtra("latitude", cities.get(position).getRecordLatitude());
            intent.putExtra("longitude", cities.get(position).getRecordLongitude());
            intent.putExtra("viewhashcode", viewHashCode);
            intent.putExtra("isInfoTextViewOnClick", isInfoTextViewOnClick);
            intent.putExtra("address_select", false);
            // The result carries the city's ext text, id and coordinates, the two passthrough
            // values, and address_select set to false. finishAfterTransition lets any exit
            // transition play before the activity closes.
            setResult(RESULT_OK, intent);
            finishAfterTransition();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK is ignored, and the super call below is skipped along
        // with it.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode)
        {
            case firstRequestCode:
                // The child's data is stamped with viewhashcode and returned as this activity's
                // own result, then this activity closes.
                data.putExtra("viewhashcode", viewHashCode);
                setResult(RESULT_OK, data);
                finish();
                break;
            case secondRequestCode:
                data.putExtra("viewhashcode", viewHashCode);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitleView = findViewById(R.id.toolbarTitle);
        addressEditText = findViewById(R.id.addressEditText);
        addressListView = findViewById(R.id.addressListView);
        progressBar = findViewById(R.id.progressBar);
        onMapButton = findViewById(R.id.onMapButton);
        backButtonImage = findViewById(R.id.backButton);
        clearFromImage = findViewById(R.id.clearFrom);
        addressEditText.requestFocus();

        searchCity = getIntent().getStringExtra("searchCity");
        getIntent().getBooleanExtra("is_allow_arbitrary_address", false);
        isInfoTextViewOnClick = getIntent().getBooleanExtra("isInfoTextViewOnClick", false);

        onMapButton.setVisibility(View.GONE);

        // Requires a "parent" extra, because getStringExtra returns null when it is absent and
        // equals on null throws. Any other value keeps the default title and hint and leaves
        // parentMode empty.
        if (getIntent().getStringExtra("parent").equals("cityToMinibus"))
        {
            toolbarTitleView.setText(getString(R.string.to_driver));
            addressEditText.setHint(getResources().getString(R.string.select_to));
            parentMode = "cityToMinibus";
            // Places the cursor after any text already in the field.
            addressEditText.setSelection(addressEditText.getText().length());
        }
        else if (getIntent().getStringExtra("parent").equals("cityFromMinibus"))
        {
            toolbarTitleView.setText(getString(R.string.from));
            addressEditText.setHint(getResources().getString(R.string.from));
            parentMode = "cityFromMinibus";
            addressEditText.setSelection(addressEditText.getText().length());
        }

        addressListView.setOnItemClickListener((parent, view, position, id) -> onCityItemSelected(parent, view, position, id));

        addressEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The clear icon is shown only while the field has text.
                clearFromImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                // Searches whenever any text remains, wherever the edit was made. Deleting the last
                // character leaves none, so no search is sent and the old list stays.
                if (s.length() >= 1)
                {
                    searchCities(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        addressEditText.setOnEditorActionListener((v, actionId, event) ->
        {
            return onEditorAction(v, actionId, event);
        });

        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        backButtonImage.setOnClickListener(v -> onBackClicked(v));

        clearFromImage.setOnClickListener(v -> onClearClicked(v));

        // An empty query fills the list before the user types anything.
        searchCities("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                hideKeyboard();

                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard when the activity is paused so it does not stay on screen.
     */
    @Override
    protected void onPause()
    {
        hideKeyboard();
        super.onPause();
    }

    private void onBackClicked(View view)
    {
        finish();
    }

    private void onClearClicked(View view)
    {
        // Clearing the field fires onTextChanged with empty text. That hides the clear icon and
        // sends no search, so the last list stays.
        addressEditText.setText(null);
    }
}
