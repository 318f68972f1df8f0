/*
 * Lets the user replace the account phone number in two steps on one screen. The first step takes
 * a masked number, turns it into the +7 form and asks the server to send an SMS code; only a
 * SUCCESS reply hides the first layout and shows the second. The second step sends the typed code,
 * and on SUCCESS rewrites the phone in the locally stored driver profile JSON and closes the
 * screen. The number entered in step one is kept in phoneNumber so step two can save it when the
 * later server reply arrives.
 */
package kz.valtavan.aparupassenger.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class ChangeNumberActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout stateOneLayout;
    private LinearLayout stateTwoLayout;

    private EditText phoneNumberInput;
    private EditText smsCodeInput;

    private TextView toNumberView;

    private Button getCodeButton;
    private Button sendCodeButton;

    /**
     * Created in onCreate; verifyCodeAndSave reads and writes the stored driver profile through
     * it.
     */
    private PreferenceStore prefs = null;

    private Gson gson = new Gson();

    /**
     * Picks the digits out of the masked text by fixed positions and puts "+7" before them. For
     * "(701)234-56-78" the pieces are 701, 234, 56 and 78, giving "+77012345678". Empty text
     * returns just "+7"; any other input must follow the mask layout and be at least 12 characters
     * long, or substring throws.
     */
    private String formatPhoneNumber(String phone) {
        String formattedPhone = "+7";
        if (phone.length()>0) {
            formattedPhone += phone.substring(1,4)+phone.substring(5,8)+phone.substring(9,11)+phone.substring(12,phone.length());

        }
        return formattedPhone;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources and strings of this screen come from the context returned by
        // LocaleWrapper.wrap rather than from the raw base context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCodeButton:

                // Fourteen characters means the mask has been filled completely, so every substring
                // in formatPhoneNumber is in range.
                if (phoneNumberInput.getText().toString().length() > 13) {
                    // Stored in the field so verifyCodeAndSave can write the same number to the
                    // profile once the code is confirmed.
                    phoneNumber = formatPhoneNumber(phoneNumberInput.getText().toString());

                    // The server gets the ten digits without the "+7", for example "7012345678".
                    sendPhoneCode(phoneNumber.substring(2, phoneNumber.length()));
                } else {
                    ToastUtils.showToast(ValtavanApplication.getContext().
                            getString(R.string.enter_valid_number));
                }
                break;
            case R.id.sendCodeButton:
                String sms = String.valueOf(smsCodeInput.getText());
                // An empty code is ignored without any message.
                if (!sms.isEmpty()) {
                    verifyCodeAndSave(sms);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_number_layout);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar used here is the toolbar installed by setSupportActionBar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.change_number));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        prefs = new PreferenceStore(getApplicationContext());

        // controller
        toNumberView = findViewById(R.id.toNumberTextView);
        getCodeButton = findViewById(R.id.getCodeButton);
        sendCodeButton = findViewById(R.id.sendCodeButton);
        phoneNumberInput = findViewById(R.id.phoneNumberEditText);
        smsCodeInput = findViewById(R.id.smsCodeEditText);
        stateOneLayout = findViewById(R.id.state1);
        stateTwoLayout =  findViewById(R.id.state2);

        getCodeButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);


        // phone number input mask
        MaskImpl phoneMask = MaskImpl.createTerminated(new UnderscoreDigitSlotsParser().parseSlots("(___)___-__-__"));
        phoneMask.setHideHardcodedHead(true);
        new MaskFormatWatcher(phoneMask).installOn(phoneNumberInput);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen without saving anything.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Holds the "+7" form of the number from the last valid code request, for example
     * "+77012345678"; empty until that first request.
     */
    private String phoneNumber = "";


    private void sendPhoneCode(final String phone) {
        ApiClient.sendPhoneRequest(this, false, getString(R.string.sending_request),
                getString(R.string.please_wait), phone, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed request shows a generic error and calls ServerUrls.switchServer
                        // before the user tries again.
                        ToastUtils.showToast(ChangeNumberActivity.this.getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ResponseModel responseModel = null;
                        if (responseString != null) {
                            try {
                                // A body that is not valid JSON is reported with its text and
                                // leaves responseModel null, so the user sees no message.
                                responseModel = gson.fromJson(responseString, ResponseModel.class);
                            } catch (Exception e) {
                               ErrorReporter.reportError(e, responseString);
                            }

                        }
                        if (responseModel != null) {
                            // Only SUCCESS moves the screen to step two by swapping the buttons
                            // and layouts; for any code the server's text is shown as a toast.
                            if (responseModel.getCode().equals("SUCCESS")) {

                                // Shows the digits the server received with the prefix, for
                                // example " +77012345678".
                                toNumberView.setText(" +7" + phone);
                                sendCodeButton.setVisibility(View.VISIBLE);
                                getCodeButton.setVisibility(View.GONE);
                                stateTwoLayout.setVisibility(View.VISIBLE);
                                stateOneLayout.setVisibility(View.GONE);

                            }
                            ToastUtils.showToast(responseModel.getText());
                        }
                    }
                });
    }


    /**
     * Sends the typed SMS code; the phone saved afterwards comes from the phoneNumber field, not
     * from this call.
     */
    private void verifyCodeAndSave(String sms){
        ApiClient.sendCodeRequest(this, false, getString(R.string.loading_profile),
                getString(R.string.please_wait), sms, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast(ChangeNumberActivity.this.getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ResponseModel responseModel = null;
                        if (responseString != null) {
                            try {
                               responseModel = gson
                                        .fromJson(responseString, ResponseModel.class);
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, responseString);
                            }
                            if (responseModel != null) {
                                if (responseModel.getCode().equals("SUCCESS")) {
                                    DriverProfileModel profileModel = null;
                                    try {

                                        // The profile is the JSON text kept in PreferenceStore; if
                                        // parsing throws or gives null, the error is reported and
                                        // only the phone update is skipped.
                                        profileModel = gson
                                                .fromJson(prefs
                                                        .getDriverProfile(), DriverProfileModel.class);
                                    } catch (Exception e) {
                                        ErrorReporter.reportError(e, prefs.getDriverProfile());
                                    }

                                    if (profileModel != null){

                                        // Twelve characters is the full "+7" plus ten digits form;
                                        // the profile stores it with a leading 8, so
                                        // "+77012345678" becomes "87012345678".
                                        if (phoneNumber.length() >=12){
                                            profileModel.setPhone("8"+phoneNumber.substring(2));
                                            prefs
                                                    .setDriverProfile(gson.toJson(profileModel));
                                        }

                                    }


                                    // The screen closes on SUCCESS even when the profile could not
                                    // be updated.
                                    finish();
                                }
                                else{
                                    ToastUtils.showToast(responseModel.getText());
                                }


                            }

                        }else{
                            // A null body counts as a failure and gets the generic error, unlike a
                            // body that fails to parse, which shows nothing.
                            ToastUtils.showToast(ChangeNumberActivity.this.getString(R.string.error_try_later));
                        }


                    }
                });
    }



    @Override
    public void onResume() {
        super.onResume();

    }



}
