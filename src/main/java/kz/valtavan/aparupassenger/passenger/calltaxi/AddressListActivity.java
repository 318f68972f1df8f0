/*
 * Lets the user search for an address by text and return it to the calling screen. onCreate sets
 * up the field for the caller's "parent" extra, which also sets source, and then runs an initial
 * search. Each text change of three or more characters starts a geo search near the passed-in
 * coordinates. searchAddresses keeps only the newest response and fills the list with it. A list
 * pick, a typed address confirmed with the select button, or a point chosen in AddressMapActivity
 * comes back to the caller as a RESULT_OK intent. That intent carries viewHashCode so the caller
 * can tell which of its fields it belongs to.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;

import app.device.ApiClient;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.SearchAddressModel2;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class AddressListActivity extends androidx.appcompat.app.AppCompatActivity {

    private EditText addressEditText;
    private ListView addressListView;

    private TextView toolbarTitle;

    private ProgressBar progressBar;

    private Button selectButton;
    private Button onMapButton;

    private ImageView backButton;
    private ImageView clearButton;

    /**
     * Holds the handler of the latest search. Replies that reach an older handler compare unequal
     * to this field and are dropped.
     */
    private TextHttpResponseHandler searchHandler;

    private final int addressRequestCode = 1;
    private final int mapRequestCode = 2;

    /**
     * Results of the most recent parsed search, indexed in step with the list adapter's rows.
     */
    private List<SearchAddressModel2> addresses;
    private Gson gson = new Gson();

    /**
     * Sent with each geo search and returned in results. It also picks the toast text when
     * confirmAddress rejects the input.
     */
    private String source = ""; // "from", "to", "next" or "collectionPoint"

    /**
     * Set only for the "next" parent, and returned in every result so the caller can match the
     * reply to the field that opened this screen.
     */
    private int viewHashCode = 0;

    boolean infoTextViewOnClick = false;

    PreferenceStore preferences = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled child screens are ignored and this screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Both request codes do the same thing: the child's intent is stamped with viewHashCode
        // and passed up as this screen's own result.
        switch (requestCode) {
            case addressRequestCode:
                data.putExtra("viewhashcode", viewHashCode);
                setResult(RESULT_OK, data);
                finish();
                break;
            case mapRequestCode:
                data.putExtra("viewhashcode", viewHashCode);
                setResult(RESULT_OK, data);
                finish();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        preferences = new PreferenceStore(this);
        keepScreenOn();

        toolbarTitle = findViewById(R.id.toolbarTitle);
        addressEditText = findViewById(R.id.addressEditText);
        addressListView = findViewById(R.id.addressListView);

        progressBar = findViewById(R.id.progressBar);

        onMapButton = findViewById(R.id.onMapButton);
        selectButton = findViewById(R.id.selectButton);

        backButton = findViewById(R.id.backButton);
        clearButton = findViewById(R.id.clearFrom);

        addressEditText.requestFocus();

        // These are fallback coordinates, used when the caller gives none. They bias the search
        // and are returned by confirmAddress.
        Double latitude = getIntent().getDoubleExtra("latitude", 48.55540215631446);
        Double longitude = getIntent().getDoubleExtra("longitude", 66.85546874999999);
        boolean isAllowArbitraryAddress = getIntent().getBooleanExtra("is_allow_arbitrary_address", false);
        getIntent().getBooleanExtra("accurate_place", false);
            infoTextViewOnClick = getIntent().getBooleanExtra("isInfoTextViewOnClick", false);

            // The select button, which accepts typed text as is, appears when the caller came from
            // the info text or allows arbitrary addresses. Otherwise the user has to pick from the
            // list or the map.
            if (infoTextViewOnClick) {
                selectButton.setVisibility(View.VISIBLE);
            } else {

                if (isAllowArbitraryAddress) {
                    selectButton.setVisibility(View.VISIBLE);
                } else {
                    selectButton.setVisibility(View.GONE);
                }

        }

        // Callers must supply the "parent" extra, because each branch calls equals on it directly.
        // Any value not matched below is treated like "to".
        if (getIntent().getStringExtra("parent").equals("addressFromEditText")) {
            Log.d("TESTX", "Intent AddresFrom");
            toolbarTitle.setText(getString(R.string.from));
            addressEditText.setHint(getResources().getString(R.string.from));
            source = "from";
            String addressFrom = getIntent().getStringExtra("addressFrom");

            if (addressFrom != null) {
                // When the origin holds the by-coordinates placeholder, the field is left empty so
                // the placeholder is not sent as a search query.
                if (addressFrom.equals(getResources().getString(R.string.by_coordinates))) {
                    addressEditText.setText("");
                } else {
                    addressEditText.setText(addressFrom);
                }
            }
            addressEditText.setSelection(addressEditText.getText().length());

        } else if (getIntent().getStringExtra("parent").equals("addressToEditText")) {
            toolbarTitle.setText(getString(R.string.to));
            String addressTo = getIntent().getStringExtra("addressTo");
            // A destination of one character or less is not prefilled.
            if (addressTo != null && addressTo.length() > 1) {
                addressEditText.setText(addressTo);
            }

            addressEditText.setHint(getResources().getString(R.string.to));
            source = "to";

        } else if (getIntent().getStringExtra("parent").equals("addressNextEditText")) {
            toolbarTitle.setText(getString(R.string.to));
            addressEditText.setHint(getResources().getString(R.string.to));
            viewHashCode = getIntent().getIntExtra("viewhashcode", 0);
            source = "next";

        } else if (getIntent().getStringExtra("parent").equals("collectionPoint")) {
            toolbarTitle.setText(getString(R.string.collection_point_text_cut));
            addressEditText.setHint(getResources().getString(R.string.collection_point_text));
            source = "collectionPoint";
            addressEditText.setSelection(addressEditText.getText().length());
        } else {
            toolbarTitle.setText(getString(R.string.to));
            addressEditText.setHint(getResources().getString(R.string.to));
            source = "to";
        }

        addressListView.setOnItemClickListener((parent, view, position, id) -> {
            onAddressItemClick(parent, view, position, id);
        });

        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // A search is sent whenever the text is at least three characters long, wherever
                // the edit was made.
                if (s.length() >= 3) {
                    searchAddresses(s.toString(), source, latitude, longitude);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addressEditText.setOnEditorActionListener((v, actionID, event) ->  {
            return onEditorAction(latitude, longitude, v, actionID, event);
        });

        onMapButton.setOnClickListener((v -> {openMapPicker(latitude, longitude, v);}));
        selectButton.setOnClickListener((v -> {confirmAddress(latitude, longitude, v);}));
        backButton.setOnClickListener((v -> {onBackClicked(v); }));
        clearButton.setOnClickListener((v -> {onClearClicked(v); }));

        // A search with a null query runs once at start-up, so the list is filled before the user
        // types anything.
        searchAddresses(null,source, latitude, longitude);
    }

    private void onClearClicked(View v) {
        addressEditText.setText(null);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onAddressItemClick(AdapterView parent, View view, int position, long id) {
        Intent data = new Intent();
        // The bounds checks guard against a click that lands before a result list exists or after
        // it was replaced by a shorter one.
        if (position >= 0) {
            if ((addresses != null) && (addresses.size() > 0) && (position < addresses.size())) {
                if ((addresses.get(position).getTp() != null) && (!addresses.get(position).getTp().isEmpty())) {
                    if (addresses.get(position).getTp().equals("c")) {
                        data.putExtra("objecttype", addresses.get(position).getTp());
                    }
                    // An "s" entry is not a final address. Its text plus ", " goes into the field,
                    // and because that text usually has three or more characters, the watcher
                    // starts a new, narrower search while the screen stays open.
                    if (addresses.get(position).getTp().equals("s")) {
                        addressEditText.setText(addresses.get(position).getAddr() + ", ");
                        addressEditText.setSelection(addressEditText.getText().length());
                        return;
                    }
                }


                hideKeyboard();
                data.putExtra("address", addresses.get(position).getAddr());
                data.putExtra("latitude", addresses.get(position).getLat());
                data.putExtra("longitude", addresses.get(position).getLng());
                data.putExtra("viewhashcode", viewHashCode);
                data.putExtra("isInfoTextViewOnClick", infoTextViewOnClick);
                // This is false for a pick from the list, while confirmAddress sends true, which
                // tells the caller whether the address came from a search result or from typed
                // text.
                data.putExtra("address_select", false);
                setResult(RESULT_OK, data);
                finishAfterTransition();
            }
        }
    }

    private boolean onEditorAction(Double latitude, Double longitude, TextView v, int actionID, KeyEvent event) {
        // The && binds first, so this reads as (Enter key event) or (IME Done action). Either one
        // runs a search on the current text.
        if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionID == EditorInfo.IME_ACTION_DONE)) {
            if (addressEditText.getText() != null) {
                searchAddresses(addressEditText.getText().toString(), source, latitude, longitude);
            }
        }
        // Returning false lets the keyboard's default action still run after the search has
        // started.
        return false;
    }

    private void openMapPicker(Double latitude, Double longitude, View v) {
        Intent data = new Intent(this, AddressMapActivity.class);
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        data.putExtra("source", source);
        data.putExtra("address_select", false);
        Log.d("TEST", "onMapSelectAddres: " + String.valueOf(viewHashCode));
        // The picker is started with addressRequestCode, and its RESULT_OK is sent on to the
        // caller by onActivityResult.
        startActivityForResult(data, addressRequestCode);
    }

    private void confirmAddress(Double latitude, Double longitude, View v) {

        Intent data = new Intent();
        hideKeyboard();

        // Typed text needs at least three characters. The coordinates sent are the ones this
        // screen was opened with, because typed text is not geocoded here.
        if (addressEditText.getText().length() > 2) {
            data.putExtra("address", String.valueOf(addressEditText.getText()));
            data.putExtra("latitude",  latitude);
            data.putExtra("longitude",  longitude);
            data.putExtra("source",  source);
            data.putExtra("viewhashcode", viewHashCode);
            data.putExtra("address_select", true);
            data.putExtra("isInfoTextViewOnClick", infoTextViewOnClick);
            // viewhashcode is put a second time with the same value, so it has no further effect.
            data.putExtra("viewhashcode", viewHashCode);
            setResult(RESULT_OK, data);
            finishAfterTransition();
        } else {
            if (source.equals("from")) {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_field_from));
            } else {
                ToastUtils.showToast(ValtavanApplication.getContext().getString((R.string.enter_field_to)));
            }
        }

    }

    private void keepScreenOn() {
        // The screen is kept on only for drivers who have the wake-lock preference turned on.
        if (preferences.isDriver() && preferences.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void searchAddresses(String queryStr, String source, Double latitude, Double longitude) {
            progressBar.setVisibility(View.VISIBLE);
        // A new handler is made for each request and stored before sending, so replies to earlier
        // queries fail the identity check in onSuccess.
        searchHandler =
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // Stale replies return before hiding the progress bar. The newest reply,
                        // or any failure, hides it.
                        if (this != searchHandler) {
                            return; //skip outdated responses
                        }

                        progressBar.setVisibility(View.GONE);
                        addresses = null;
                        try {
                            addresses = gson.fromJson(response, new TypeToken<List<SearchAddressModel2>>() {}.getType());
                        }
                        catch (Exception e) {
                            ErrorReporter.reportError(e, response);
                        }
                        // An empty or unreadable reply leaves the previous adapter in place,
                        // although addresses has already been reset to null. Until the next good
                        // reply, clicks on the old rows are ignored by onAddressItemClick.
                        if (addresses != null && addresses.size() > 0) {
                            SearchAddressAdapter searchAddressAdapter = new SearchAddressAdapter(AddressListActivity.this, addresses);
                            addressListView.setAdapter(searchAddressAdapter);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                };

        ApiClient.sendGeoSearch(
                null,
                null,
                null,
                null,
                latitude,
                longitude,
                queryStr,
                source,
                searchHandler);
    }

    /**
     * Hides the soft keyboard
     */
    private void hideKeyboard() {
        // getCurrentFocus can be null when no view has focus, and then there is no window token to
        // hide the keyboard with.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        addressEditText.clearFocus();
    }

    @Override
    protected void onPause()
    {
        // The keyboard is hidden before the screen pauses, so it does not stay up over the next
        // activity.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                hideKeyboard();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
