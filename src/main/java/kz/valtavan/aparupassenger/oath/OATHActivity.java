/*
 * Signs a user in with a phone number and a one-time code, or skips straight past the screen when
 * a session is already stored. onCreate reads the stored session. If atForm and the session token
 * are both present, it forwards to ChangeCityActivity or MainActivity and finishes. Otherwise the
 * user enters a number and picks SMS or call; sendVerificationCode asks the server for a code,
 * switches the layout to code entry and saves the number, so a re-created screen resumes there.
 * confirmCode submits the code, and fetchDriverProfile stores the profile and opens
 * SelectAppModeActivity. SMS auto-fill runs through registerSmsReceiver and onCodeReceived, with
 * the static smsListenerOwner marking which instance holds the receiver registration.
 */
package kz.valtavan.aparupassenger.oath;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import app.device.FeedHelper;
import app.device.DeviceUtils;
import app.device.PermissionHelper;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.common.ErrorReporter;

import app.tracking.LocationFilterConfig;
import app.tracking.LocationProvider;
import app.tracking.LocationTrackerImpl;

import api.ApiClientProvider;
import api.ApiService;

import app.chat.ChatBadge;

import java.io.IOException;
import java.net.URLEncoder;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.LocalOathInfoModel;
import kz.valtavan.aparupassenger.model.ReffererData;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.ApiHelper;
import kz.valtavan.aparupassenger.utils.CustomProgressDialog;
import kz.valtavan.aparupassenger.utils.SmsBroadcastReceiver;
import kz.valtavan.aparupassenger.utils.WebViewActivity;
import kz.valtavan.aparupassenger.widget.MarkupWidget;

import com.google.android.gms.tasks.Task;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.Callback;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * A single onClick dispatches every button by view id. As an SMS listener, the activity gets codes
 * pushed through onCodeReceived once registerSmsReceiver has put it in the receiver registry.
 */
public class OATHActivity extends AppCompatActivity implements View.OnClickListener, SmsBroadcastReceiver.OnSmsListener {
    private Button callButton;
    private LinearLayout buttonsLayout;
    /**
     * Passed to ApiClientProvider.getClient when the Retrofit client is built; initApi replaces it
     * with a fresh session on every code request.
     */
    CompanionOrderApi.ApiSession apiSession;
    private TextView selectAuthTypeTextView;
    private Button smsButton;
    /**
     * Rebuilt by initApi before each code request. confirmCode and fetchDriverProfile reuse
     * whichever instance was built last.
     */
    ApiService api;
    Retrofit retrofit;
    private SmsRetrieverClient smsRetrieverClient;
    Task<Void> smsRetrieverTask;
    private Context activityContext;
    private TextView changeNumberTextView;
    private Button submitButton = null;

    private EditText phoneEditText = null;
    private EditText smsCodeEditText = null;
    private ServerUrls serverUrls = new ServerUrls();
    private Gson gson = new Gson();
    /**
     * Loaded from the stored session id in onCreate and refreshed, trimmed, on every click;
     * together with atForm it decides whether the user counts as signed in.
     */
    private String token = null;
    private String atForm = null;
    private String cityId = null;
    private PreferenceStore prefs = null;
    private RelativeLayout infoLayout = null;
    private TextView toNumberTextView = null;
    private ProgressDialog progressDialog = null;
    private TextView titleTextView = null;
    private TextView endTextView, testDebugTextView;
    private String userAgent = "";
    /**
     * Gates onCodeReceived, so a code delivered after the user switched to a call or changed the
     * number is ignored.
     */
    private boolean smsListening = false;
    /**
     * Static, so it outlives the instance. restartActivity starts a new instance before the old
     * one is destroyed. onDestroy checks this owner so the old instance does not unregister the
     * new one's receiver.
     */
    private static OATHActivity smsListenerOwner = null;
    private LocationProvider locationService = null;
    private ConstraintLayout languageLayout;
    private TextView languageTextView;
    private TextView userAgreementTextView;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED. The grant result is not acted on.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                }
            }
    );

    /**
     * Keeps only digits and prefixes "+". The masked text "+7 (701) 234-56-78" becomes
     * "+77012345678" (12 chars), and an empty field gives just "+".
     */
    private String formatPhoneNumber(String phone) {
        if (phone.length() > 0) {
            return "+" + phone.replaceAll("\\D+", "");
        }
        return "+";
    }

    /**
     * Must run after setContentView in onCreate. The phone and code fields are looked up later in
     * onCreate, not here.
     */
    private void bindViews() {
        this.titleTextView = findViewById(R.id.textView2);
        this.submitButton = findViewById(R.id.button);
        this.infoLayout = findViewById(R.id.infoLayout);
        this.toNumberTextView = findViewById(R.id.toNumberTextView);
        this.smsButton = findViewById(R.id.smsButton);
        this.callButton = findViewById(R.id.callButton);
        this.endTextView = findViewById(R.id.endText);
        this.buttonsLayout = findViewById(R.id.buttonsLayout);
        this.selectAuthTypeTextView = findViewById(R.id.selectAuthTypeTextView);
        this.userAgreementTextView = findViewById(R.id.userAgreementTextView2);
        this.testDebugTextView = findViewById(R.id.testDebugTextView);
        this.changeNumberTextView = findViewById(R.id.changeNumberEditText);
        this.languageLayout = findViewById(R.id.choose_language_layout);
        this.languageTextView = findViewById(R.id.languageTV);
    }

    /**
     * Seeds the leading 7 only when the field is empty, unlike the focus listener in onCreate,
     * which overwrites the text every time focus arrives.
     */
    private void prefillPhonePrefix(View view) {
        if (this.phoneEditText.getText().toString().isEmpty()) {
            this.phoneEditText.setText("7");
        }
    }

    /**
     * Only the "kk" language gets the Kazakh agreement page; every other language value opens the
     * default page.
     */
    private void openUserAgreement() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.user_agreement_title));
        if (this.prefs.getLanguageOrDefault().equals("kk")) {
            intent.putExtra("url", ServerUrls.baseUrl + "/Legal/Agreement_kk");
        } else {
            intent.putExtra("url", ServerUrls.baseUrl + "/Legal/Agreement");
        }
        startActivity(intent);
    }

    /**
     * Shown from onCreate when the launching intent carries a logout reason. It cannot be
     * cancelled by back or an outside tap; the OK button's handler is empty, and the dialog closes
     * through the button's default dismissal.
     */
    private void showLogoutDialog(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sign_out));
        builder.setCancelable(false);
        builder.setMessage(reason);
        builder.setPositiveButton(getResources().getString(R.string.OK), (dialogInterface, i) -> onLogoutDialogConfirmed(dialogInterface, i));
        builder.show();
    }

    private static void onLogoutDialogConfirmed(DialogInterface dialog, int which) {
    }

    /**
     * Sets smsListening before anything else so a code arriving early is not dropped. It starts
     * the Play Services SMS Retriever, puts this activity in SmsBroadcastReceiver.registry, and
     * claims smsListenerOwner. The task's success and failure listeners take no action.
     */
    private void registerSmsReceiver() {
        this.smsListening = true;
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        this.smsRetrieverClient = client;
        this.smsRetrieverTask = client.startSmsRetriever();
        SmsBroadcastReceiver.registry.register(this);
        smsListenerOwner = this;
        this.smsRetrieverTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        this.smsRetrieverTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Runs before each code request so the client is built from the current ServerUrls.baseUrl,
     * which a failed request may have changed through switchServer.
     */
    private void initApi() {
        this.apiSession = new CompanionOrderApi.ApiSession();
        this.retrofit = null;
        ApiClientProvider.reset();
        Retrofit client = ApiClientProvider.getClient(ServerUrls.baseUrl, this.apiSession);
        this.retrofit = client;
        this.api = client.create(ApiService.class);
    }

    /**
     * Finishes and relaunches with the same intent. The new instance goes through
     * attachBaseContext again after a language change.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * repeat marks a retry, so a failing network path is tried at most twice. device falls back to
     * an empty string when no Android id is available. The progress dialog is shown before the
     * request and dismissed in both callbacks.
     */
    private void sendVerificationCode(String phone, final boolean sms, final boolean repeat) {
        String device = "";
        final CustomProgressDialog progress = new CustomProgressDialog(this, getString(kz.valtavan.aparupassenger.R.string.отправка_запроса));
        progress.setCancelable(false);
        try {
            // Showing the dialog can throw if the window is not usable; the error is reported and
            // the request still goes out.
            if (!progress.isShowing()) {
                progress.show();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        if (DeviceUtils.getAndroidId(this) != null) {
            device = DeviceUtils.getAndroidId(this);
        }
        initApi();
        // The second argument selects the delivery channel: "sms" for a text message, "call" for a
        // phone call with the code.
        this.api.sendCode(phone, sms ? "sms" : "call", device).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // The dialog is only dismissed while the activity is not finishing, because the
                // response can arrive after the screen has gone.
                if (progress.isShowing() && !OATHActivity.this.isFinishing()) {
                    progress.dismiss();
                }
                if (response.body() == null) {
                    ToastUtils.showToast(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.error_try_later));
                } else if (response.body().getCode() != null) {
                    if (response.body().getCode().equals("SUCCESS")) {
                        // Auto-fill only starts when Play Services is available; without it the
                        // user types the SMS code by hand. Choosing a call stops any earlier SMS
                        // listening.
                        if (sms) {
                            if (ApiHelper.isPlayServicesAvailable(OATHActivity.this.getApplicationContext())) {
                                OATHActivity.this.registerSmsReceiver();
                            }
                            OATHActivity.this.endTextView.setText(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.sent_SMS));
                        } else {
                            OATHActivity.this.unregisterSmsReceiver();
                            OATHActivity.this.endTextView.setText(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.направлен_звонок_с_кодом_введите_его_в_поле_ниже));
                        }
                        OATHActivity.this.submitButton.setVisibility(View.VISIBLE);
                        OATHActivity.this.selectAuthTypeTextView.setVisibility(View.GONE);
                        OATHActivity.this.buttonsLayout.setVisibility(View.GONE);
                        // Stores the masked text as typed, not the formatted number. onCreate uses
                        // this record to restore the code-entry state, and the "change number"
                        // click clears it.
                        OATHActivity.this.prefs.setOathLocalNumber(new LocalOathInfoModel(OATHActivity.this.phoneEditText.getText().toString(), sms));
                        OATHActivity.this.titleTextView.setVisibility(View.GONE);
                        OATHActivity.this.infoLayout.setVisibility(View.VISIBLE);
                        // The value is read back from prefs rather than the field; the leading
                        // space separates it from the label text beside it.
                        OATHActivity.this.toNumberTextView.setText(" " + OATHActivity.this.prefs.getOathLocalNumber().getNumber());
                        OATHActivity.this.smsCodeEditText.setVisibility(View.VISIBLE);
                        OATHActivity.this.phoneEditText.setVisibility(View.GONE);
                        ((InputMethodManager) OATHActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(OATHActivity.this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
                        // On success the server's text is shown when present, and otherwise the
                        // generic error string is used as the toast.
                        if (response.body().getText() != null) {
                            ToastUtils.showToast(response.body().getText());
                        } else {
                            ToastUtils.showToast(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.error_try_later));
                        }
                    } else if (response.body().getText() != null) {
                        ToastUtils.showToast(response.body().getText());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable throwable) {
                if (progress.isShowing() && !OATHActivity.this.isFinishing()) {
                    progress.dismiss();
                }
                if (throwable instanceof IOException) ToastUtils.showToast(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.error_try_later));
                // The server is switched on every failure, so a retry goes to the next server
                // through initApi.
                ServerUrls.switchServer();
                if (throwable instanceof IOException) {
                    // Example: the first IOException has repeat false and re-sends with repeat
                    // true; a second IOException only shows the toast. Non-IO failures are never
                    // retried.
                    if (!repeat) {
                        OATHActivity.this.sendVerificationCode(phone, sms, true);
                    }
                } else {
                    ToastUtils.showToast(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.error_try_later));
                }
            }
        });
    }

    /**
     * Sends the request only for 12 characters, "+" plus 11 digits, which is a fully filled mask.
     * A partial number shows the enter-a-valid-number toast.
     */
    private void validateAndSendCode(boolean sms) {
        String phone = formatPhoneNumber(this.phoneEditText.getText().toString());
        if (phone.length() == 12) {
            // Catches exceptions thrown while setting up the request, such as showing the dialog.
            // Network errors arrive in the callback instead.
            try {
                sendVerificationCode(phone, sms, false);
                return;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                return;
            }
        }
        ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_valid_number));
    }

    /**
     * Opened on first launch, when no language has been picked, and from the language row. Each
     * button stores the choice and restarts only when the system language actually changes. The
     * dialog is dismissed either way.
     */
    private void showLanguageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_choose_system_language);
        Button kzBtn = dialog.findViewById(R.id.kazakhLanguageButton);
        Button ruBtn = dialog.findViewById(R.id.russianLanguageButton);
        Button enBtn = dialog.findViewById(R.id.englishLanguageButton);
        kzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user-selected value marks that a choice was made, so onCreate stops opening
                // this dialog. The system value is the one compared to decide on a restart.
                OATHActivity.this.prefs.setUserSelectedLng("kk");
                if (!OATHActivity.this.prefs.getSystemLng().equals("kk")) {
                    OATHActivity.this.prefs.setSystemLng("kk");
                    OATHActivity.this.restartActivity();
                }
                dialog.dismiss();
            }
        });
        ruBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OATHActivity.this.prefs.setUserSelectedLng("ru");
                if (!OATHActivity.this.prefs.getSystemLng().equals("ru")) {
                    OATHActivity.this.prefs.setSystemLng("ru");
                    OATHActivity.this.restartActivity();
                }
                dialog.dismiss();
            }
        });
        enBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OATHActivity.this.prefs.setUserSelectedLng("en");
                if (!OATHActivity.this.prefs.getSystemLng().equals("en")) {
                    OATHActivity.this.prefs.setSystemLng("en");
                    OATHActivity.this.restartActivity();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the phone from phoneEditText even while that field is hidden. onCreate refills it
     * from the stored number so this also works after the screen is re-created.
     */
    private void submitConfirmationCode() {
        String code = this.smsCodeEditText.getText().toString();
        String phone = formatPhoneNumber(this.phoneEditText.getText().toString());
        URLEncoder.encode(phone);
        // An empty code shows a prompt and sends nothing.
        if (this.smsCodeEditText.getText().toString().length() <= 0) {
            ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_confirmation_code));
        }
        else {
            confirmCode(phone, code);
        }
    }

    /**
     * Called by SmsBroadcastReceiver with the extracted code. The code is placed in the field,
     * which turns the button orange through the watcher, and then submitted at once.
     */
    @Override
    public void onCodeReceived(String code) {
        if (this.smsListening) {
            this.smsCodeEditText.setText(code);
            submitConfirmationCode();
        }
    }

    /**
     * Resets everything registerSmsReceiver set up: the flag, the registry entry, the static owner
     * and the retriever task.
     */
    private void unregisterSmsReceiver() {
        this.smsListening = false;
        SmsBroadcastReceiver.registry.unregister();
        smsListenerOwner = null;
        this.smsRetrieverTask = null;
    }

    /**
     * Runs on a background thread. It polls the best location every 500 ms. The first fix with a
     * real latitude and accuracy under 150000 is sent to FeedHelper.updateCity. With no fix, the
     * loop stops once elapsedMs passes 20000, which is after 41 polls (20500 ms). Any exception,
     * for example from getBestLocation, is reported and ends the thread.
     */
    private void startLocationLookup() {
        // Tracking is started here and stopped by the polling thread, either on the first usable
        // fix or on timeout.
        this.locationService = new LocationTrackerImpl(getApplicationContext(), new LocationFilterConfig());
        this.locationService.startTracking();
        // Poll for a usable location fix for up to 20 seconds.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean keepPolling = true;
                    int elapsedMs = 0;
                    do {
                        Thread.sleep(500L);
                        elapsedMs += 500;
                        // A NaN latitude means no fix yet, so the loop keeps sleeping.
                        EstimatedLocation location = OATHActivity.this.locationService.getBestLocation();
                        if (!Double.isNaN(location.latitude()) && location.accuracy() < 150000.0f) {
                            OATHActivity.this.locationService.stopTracking();
                            FeedHelper dataHelper = new FeedHelper();
                            // Called on the polling thread, not the main thread.
                            dataHelper.updateCity(OATHActivity.this, location.latitude(), location.longitude());
                            keepPolling = false;
                            // In a do-while, continue jumps to the condition, which is now false,
                            // so this ends the loop.
                            continue;
                        }
                        if (elapsedMs > 20000) {
                            OATHActivity.this.locationService.stopTracking();
                            keepPolling = false;
                        }
                    } while (keepPolling);
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
            }
        }.start();
    }

    /**
     * Sends the phone, code, device id, push token and the stored install-referrer fields. On
     * success, leaving the screen is left to fetchDriverProfile.
     */
    public void confirmCode(String parsedPhone, String smsCode) {
        String str = "";
        // str is still "" here, so a missing Android id becomes an empty device id. Assigning the
        // Firebase token to str before this line would send the token as the device id.
        String androidId = DeviceUtils.getAndroidId(this) != null ? DeviceUtils.getAndroidId(this) : str;
        if (this.prefs.getFirebaseTokenId() != null) {
            str = this.prefs.getFirebaseTokenId();
        }
        String firebaseToken = str;
        String deviceId = androidId;
        final CustomProgressDialog progress = new CustomProgressDialog(this, getString(kz.valtavan.aparupassenger.R.string.отправка_запроса));
        progress.setCancelable(false);
        try {
            if (!progress.isShowing()) {
                progress.show();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        // The last stored referrer data is sent as five separate fields of the submit request.
        ReffererData refData = this.prefs.getLastRefererData();
        this.api.submitCode(parsedPhone, smsCode, deviceId, firebaseToken, refData.getReferrerData(), refData.getReferrerClickTime(), refData.getAppInstallTime(), refData.getInstantExperienceLaunched(), refData.getInstallReferrerResponse()).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (progress.isShowing() && !OATHActivity.this.isFinishing()) {
                    progress.dismiss();
                }
                if (response.body() == null) {
                    ToastUtils.showToast(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.error_try_later));
                } else if (response.body().getCode() != null) {
                    if (response.body().getCode().equals("SUCCESS")) {
                        // The profile is only fetched when none is stored or the stored one is
                        // empty. That fetch is what opens the next screen and finishes this one.
                        if (OATHActivity.this.prefs.getDriverProfile() == null || OATHActivity.this.prefs.getDriverProfile().isEmpty()) {
                            OATHActivity.this.fetchDriverProfile();
                        }
                        // The account id from this response is saved; fetchDriverProfile may
                        // overwrite it with the id from the profile.
                        if (response.body().getAccount_id() != null) {
                            OATHActivity.this.prefs.setAccountId(response.body().getAccount_id());
                        }
                        // Only a non-empty server message is shown on success.
                        if (response.body().getText() != null && !response.body().getText().equals("")) {
                            ToastUtils.showToast(response.body().getText());
                        }
                        // Reports the current language to the server once the code is accepted.
                        FeedHelper.sendLanguage(OATHActivity.this.prefs.getLanguageOrDefault());
                    } else if (response.body().getText() != null) {
                        ToastUtils.showToast(response.body().getText());
                    }
                } else {
                    ToastUtils.showToast(OATHActivity.this.getString(kz.valtavan.aparupassenger.R.string.error_try_later));
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable throwable) {
                if (progress.isShowing() && !OATHActivity.this.isFinishing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Wraps the base context before any resources load, so every getString in this activity
     * resolves through LocaleWrapper's context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Reloaded on each click so token reflects the session currently stored.
        String sessionId = this.prefs.getSessionId();
        this.token = sessionId;
        if (sessionId != null) {
            this.token = sessionId.trim();
        }
        switch (v.getId()) {
            case R.id.button:
                submitConfirmationCode();
                return;
            case R.id.callButton:
                validateAndSendCode(false);
                return;
            // Returns to the phone-entry state. It clears the stored number so a re-created screen
            // does not resume code entry, and it stops SMS listening so a late code is ignored.
            case R.id.changeNumberEditText:
                this.buttonsLayout.setVisibility(View.VISIBLE);
                this.selectAuthTypeTextView.setVisibility(View.VISIBLE);
                this.submitButton.setVisibility(View.GONE);
                this.prefs.setOathLocalNumber(null);
                this.titleTextView.setText(R.string.oath1);
                this.titleTextView.setVisibility(View.VISIBLE);
                this.infoLayout.setVisibility(View.GONE);
                this.smsCodeEditText.setVisibility(View.GONE);
                this.phoneEditText.setVisibility(View.VISIBLE);
                // A null text clears the field; the focus listener puts the leading 7 back when
                // the field is focused again.
                this.phoneEditText.setText((CharSequence) null);
                this.submitButton.setText(getString(R.string.enter));
                this.smsCodeEditText.getText().clear();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                unregisterSmsReceiver();
                return;
            case R.id.smsButton:
                validateAndSendCode(true);
                return;
            case R.id.userAgreementTextView2:
                openUserAgreement();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oath);
        // Every later step reads prefs, so it must be created first.
        this.prefs = new PreferenceStore(getApplicationContext());
        this.cityId = this.prefs.getCityId();
        this.atForm = this.prefs.getAtForm();
        this.token = this.prefs.getSessionId();
        this.userAgent = this.prefs.getUserAgent();
        this.progressDialog = new ProgressDialog(this);
        bindViews();
        // No stored user choice means a first launch, so the language dialog opens on top of the
        // login screen.
        if (this.prefs.getUserSelectedLng() == null) {
            showLanguageDialog();
        }
        // The notification permission only needs a runtime request from API 33, where it was
        // introduced.
        if (Build.VERSION.SDK_INT >= 33 && !PermissionHelper.hasPermission("android.permission.POST_NOTIFICATIONS")) {
            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        // The badge is refreshed when the stored unread count is missing or "0".
        if (this.prefs.getUnreadMessagesCount() == null || this.prefs.getUnreadMessagesCount().equals("0")) {
            ChatBadge.updateBadge(this);
        }
        Bundle extras = getIntent().getExtras();
        // A launch with type "logout" and a text extra shows that text as the sign-out reason.
        if (extras != null && extras.getString("type") != null && extras.getString("type").equals("logout") && extras.getString("text") != null) {
            showLogoutDialog(extras.getString("text"));
        }
        // No stored choice shows the Russian label, the same as an explicit "ru".
        if (this.prefs.getUserSelectedLng() == null) {
            this.languageTextView.setText("Рус");
        } else if (this.prefs.getUserSelectedLng().equals("kk")) {
            this.languageTextView.setText("Қаз");
        } else if (this.prefs.getUserSelectedLng().equals("ru")) {
            this.languageTextView.setText("Рус");
        } else if (this.prefs.getUserSelectedLng().equals("en")) {
            this.languageTextView.setText("Eng");
        }

        // Builds the initial client without resetting the provider, unlike initApi. This is the
        // client confirmCode uses when no code request was made in this instance.
        this.apiSession = new CompanionOrderApi.ApiSession();
        Retrofit client = ApiClientProvider.getClient(ServerUrls.baseUrl, this.apiSession);
        this.retrofit = client;
        this.api = client.create(ApiService.class);
        // Already signed in: skip the login screen.
        if (this.atForm != null && this.token != null) {
            // atForm is trimmed here, but only the null checks above decide the branch.
            this.atForm = this.atForm.trim();
            // A driver without a stored city, null or the literal "null", must pick one first.
            if (this.prefs.isDriver() && (this.cityId == null || this.cityId.equals("null"))) {
                Intent intent = new Intent(getApplicationContext(), ChangeCityActivity.class);
                startActivity(intent);
            } else {
                Intent intent2 = new Intent(getApplicationContext(), MainActivity.class);
                // The widget marker is forwarded only when the extra equals its own key name.
                if (getIntent().getExtras() != null && getIntent().getExtras().getString(MarkupWidget.fromWidgetExtra) != null && getIntent().getExtras().getString(MarkupWidget.fromWidgetExtra).equals(MarkupWidget.fromWidgetExtra)) {
                    intent2.putExtra(MarkupWidget.fromWidgetExtra, MarkupWidget.fromWidgetExtra);
                }
                if (this.prefs.isPreciseRange()) {
                    FeedHelper.loadDriverProfile();
                }
                Log.d("TEST", "OAth fromw widget");
                startActivity(intent2);
            }
            // finish() does not return from onCreate; the rest of the setup below still runs on
            // the finishing instance.
            finish();
        }
        // Only a signed-out user starts the location lookup; its fix goes to
        // FeedHelper.updateCity.
        if (this.token == null) {
            startLocationLookup();
        }
        this.activityContext = this;
        this.prefs.getLanguageOrDefault();
        this.toNumberTextView.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.smsButton.setOnClickListener(this);
        this.callButton.setOnClickListener(this);
        this.userAgreementTextView.setOnClickListener(this);
        this.changeNumberTextView.setOnClickListener(this);
        this.languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OATHActivity.this.showLanguageDialog();
            }
        });
        // The two input fields are bound here rather than in bindViews, before any listener that
        // touches them is installed.
        this.phoneEditText = findViewById(R.id.phoneNumberEditText);
        this.smsCodeEditText = findViewById(R.id.smsCodeEditText);
        this.smsCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button turns orange once at least one character is in the code field.
                if (s.length() > 0) {
                    OATHActivity.this.submitButton.setBackground(OATHActivity.this.getResources().getDrawable(R.drawable.rounded_button_orange));
                } else {
                    OATHActivity.this.submitButton.setBackground(OATHActivity.this.getResources().getDrawable(R.drawable.rounded_button_gray));
                }
            }
        });
        this.phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 18 is the length of the full mask "+7 (___) ___-__-__". Example: "+7 (701)
                // 234-56-78" has 18 chars, which enables both send buttons; one digit fewer greys
                // them out.
                if (s.length() >= 18) {
                    OATHActivity.this.smsButton.setBackground(OATHActivity.this.getResources().getDrawable(R.drawable.rounded_button_orange));
                    OATHActivity.this.callButton.setBackground(OATHActivity.this.getResources().getDrawable(R.drawable.rounded_button_orange));
                } else {
                    OATHActivity.this.smsButton.setBackground(OATHActivity.this.getResources().getDrawable(R.drawable.rounded_button_gray));
                    OATHActivity.this.callButton.setBackground(OATHActivity.this.getResources().getDrawable(R.drawable.rounded_button_gray));
                }
            }
        });
        this.smsCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The method returns false either way, so the keyboard's default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    OATHActivity.this.submitConfirmationCode();
                    return false;
                }
                return false;
            }
        });
        // Each underscore is a digit slot; a terminated mask accepts no input past the last slot.
        MaskImpl phoneMask = MaskImpl.createTerminated(new UnderscoreDigitSlotsParser().parseSlots("+7 (___) ___-__-__"));
        phoneMask.setHideHardcodedHead(true);
        new MaskFormatWatcher(phoneMask).installOn(this.phoneEditText);
        this.phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time focus arrives, the text is replaced with "7", even if digits were
                // entered. The cursor is moved to the end after 200 ms, on the text as it stands
                // then.
                if (hasFocus) {
                    OATHActivity.this.phoneEditText.setText("7");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OATHActivity.this.phoneEditText.setSelection(OATHActivity.this.phoneEditText.getText().length());
                        }
                    }, 200L);
                }
            }
        });
        this.phoneEditText.setOnClickListener(view -> {
            prefillPhonePrefix(view);
        });
        // A stored number means a code was requested earlier, so the code-entry state is rebuilt
        // with the same channel, SMS or call, that was chosen.
        if (this.prefs.getOathLocalNumber() == null) {
            unregisterSmsReceiver();
        } else {
            if (this.prefs.getOathLocalNumber().getSms()) {
                if (ApiHelper.isPlayServicesAvailable(this)) {
                    registerSmsReceiver();
                }
                this.endTextView.setText(getString(R.string.sent_SMS));
            } else {
                unregisterSmsReceiver();
                this.endTextView.setText(getString(R.string.направлен_звонок_с_кодом_введите_его_в_поле_ниже));
            }
            this.titleTextView.setVisibility(View.GONE);
            // The hidden phone field is refilled so submitConfirmationCode can format the number
            // from it.
            this.phoneEditText.setText(this.prefs.getOathLocalNumber().getNumber());
            this.infoLayout.setVisibility(View.VISIBLE);
            this.toNumberTextView.setText(" " + this.prefs.getOathLocalNumber().getNumber());
            this.smsCodeEditText.setVisibility(View.VISIBLE);
            this.phoneEditText.setVisibility(View.GONE);
            this.buttonsLayout.setVisibility(View.GONE);
            this.selectAuthTypeTextView.setVisibility(View.GONE);
            this.submitButton.setVisibility(View.VISIBLE);
            this.submitButton.setAllCaps(false);
            this.submitButton.setText(getString(R.string.enter));
        }
        // The debug text view is hidden on every launch.
        this.testDebugTextView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Unregisters only when no instance or this instance owns the receiver. If a newer
        // instance registered, only this instance's flag is cleared, so the newer one keeps
        // receiving codes.
        if (smsListenerOwner == null || smsListenerOwner == this) {
            unregisterSmsReceiver();
        } else {
            this.smsListening = false;
        }
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        super.onDestroy();
    }

    /**
     * Stores the blocked flag, the approval flag (null counts as not approved), the profile as
     * JSON, and the account id. It then opens SelectAppModeActivity and finishes. A null body or a
     * failure shows the generic error and keeps this screen open.
     */
    public void fetchDriverProfile() {
        this.api.getDriverProfile().enqueue(new Callback<DriverProfileModel>() {
            @Override
            public void onResponse(Call<DriverProfileModel> call, Response<DriverProfileModel> response) {
                if (response.body() == null) {
                    ToastUtils.showToast(OATHActivity.this.getString(R.string.error_try_later));
                    return;
                }
                OATHActivity.this.prefs.setDriverIsBlocked(response.body().getIs_blocked());
                OATHActivity.this.prefs.setDriverIsApproved(Boolean.TRUE.equals(response.body().getIs_approved()));
                OATHActivity.this.prefs.setDriverProfile(new Gson().toJson(response.body()));
                if (response.body().account_id != null) {
                    OATHActivity.this.prefs.setAccountId(response.body().account_id.toString());
                }
                Intent intent2 = new Intent(OATHActivity.this.getApplicationContext(), SelectAppModeActivity.class);
                OATHActivity.this.startActivity(intent2);
                // The city is saved only when the profile has a locality id; otherwise the stored
                // city stays unchanged.
                if (response.body().getLocality_id() != null) {
                    OATHActivity.this.prefs.setCityId(response.body().getLocality_id().toString());
                    OATHActivity.this.prefs.setCityName(response.body().getLocality_name());
                }
                OATHActivity.this.finish();
            }

            @Override
            public void onFailure(Call<DriverProfileModel> call, Throwable throwable) {
                ToastUtils.showToast(OATHActivity.this.getString(R.string.error_try_later));
            }
        });
    }

    /**
     * The notification permission result goes to permissionLauncher's callback, not through this
     * method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
