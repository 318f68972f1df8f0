/*
 * Lets the user enter a new account name, sends it to the server, and on a SUCCESS answer writes
 * it into the cached driver profile and returns it to the caller. While the request runs, the OK
 * toolbar item is hidden and a progress bar is shown; every non-success path puts them back so the
 * user can try again. The up arrow closes the screen without a result. The OK item is the only
 * route into updateAccountName, which relies on okMenuItem having been set when the options menu
 * was created.
 */
package kz.valtavan.aparupassenger.settings.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;

public class AccountNameActivity extends AppCompatActivity {
    @BindView(R.id.accountNameEditText)
    EditText accountNameEditText;
    @BindView(R.id.toolbar_progress_bar)
    ProgressBar toolbar_progress_bar;
    PreferenceStore prefs = null;
    /**
     * Set in onCreateOptionsMenu. updateAccountName shows and hides it and is only reached from
     * that menu, so it is set by then.
     */
    private MenuItem okMenuItem;

    /**
     * The text is sent as typed with no local check, so an empty field still goes to the server
     * and the server's answer decides.
     */
    private void updateAccountName(final String name) {
        okMenuItem.setVisible(false);
        toolbar_progress_bar.setVisibility(View.VISIBLE);
        ApiClient.sendNameRequest(null, null, null, null, name, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                okMenuItem.setVisible(true);
                toolbar_progress_bar.setVisibility(View.GONE);
                ToastUtils.showToast(getString(R.string.error_try_later));
                // Only transport or HTTP failures call ServerUrls.switchServer; a parsed answer
                // with another code does not.
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A null body counts as a failure: the toast is shown and the controls are
                // restored, but the server is not switched.
                if (responseString == null) {
                    ToastUtils.showToast(getString(R.string.error_try_later));
                    okMenuItem.setVisible(true);
                    toolbar_progress_bar.setVisibility(View.GONE);
                } else {
                    ResponseModel result = null;
                    try {

                        // A body that Gson cannot parse is reported with its raw text and leaves
                        // result null, which falls through to the silent restore at the end.
                        result = new Gson().fromJson(responseString, ResponseModel.class);

                    } catch (Exception ex) {
                        ErrorReporter.reportError(ex, responseString);
                    }

                    if (result != null) {

                        // Only the exact code "SUCCESS" counts; any other code shows the server's
                        // text and re-enables OK.
                        if (result.getCode().equals("SUCCESS")) {
                            // Built from the application context, and hides the prefs field inside
                            // this callback.
                            PreferenceStore prefs = new PreferenceStore(ValtavanApplication.getContext());

                            // If no profile is stored or it fails to parse, profile stays null and
                            // the cache is left unchanged, yet the screen still returns RESULT_OK
                            // with the new name.
                            DriverProfileModel profile = null;
                            try {
                                Gson gson = new Gson();
                                profile = gson.fromJson(prefs.getDriverProfile(), DriverProfileModel.class);

                            } catch (Exception ex) {
                                ErrorReporter.reportError(ex);
                            }
                            // обновляю только имя без обращения к серверу
                            if (profile != null) {
                                profile.setAccountname(name);
                                prefs.setDriverProfile(new Gson().toJson(profile));
                            }

                            // The caller reads the new name from the "name" extra.
                            Intent data = new Intent();
                            data.putExtra("name", name);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            ToastUtils.showToast(result.getText());
                            okMenuItem.setVisible(true);
                            toolbar_progress_bar.setVisibility(View.GONE);
                        }
                    } else {
                        okMenuItem.setVisible(true);
                        toolbar_progress_bar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void keepScreenOnIfNeeded() {

        // Keeps the screen on only when the user is a driver and the wake-lock preference is set;
        // otherwise the window flags are left as they are.
        if (prefs.isDriver() && prefs.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource this activity loads comes through the context returned by
        // LocaleWrapper.wrap.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_name_layout);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.your_name));
        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // prefs is null until this line, and keepScreenOnIfNeeded on the next line reads it, so these
        // two calls must stay in this order.
        prefs = new PreferenceStore(this);
        keepScreenOnIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ok_toolbar_menu, menu);
        okMenuItem = menu.findItem(R.id.okButton);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without calling setResult, so the caller receives RESULT_CANCELED.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.okButton:
                updateAccountName(accountNameEditText.getText().toString());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
