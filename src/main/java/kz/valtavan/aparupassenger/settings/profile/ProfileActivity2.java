/*
 * Runs the account and settings screen for both drivers and passengers. It shows the cached
 * profile at once, then fetches it from the server in onCreate and on every resume, and rebinds
 * the views when the reply arrives. Taps on the rows go through one click handler that opens child
 * screens, dialogs or network calls, and child screens report back through onActivityResult, keyed
 * by the request codes held in fields. The avatar flow runs camera or gallery, then a square crop,
 * then a multipart upload, then a profile reload. Profile data, role, order type and display
 * settings are shared with other screens through PreferenceStore, and local broadcasts tell them
 * to update, log out or restart.
 */
package kz.valtavan.aparupassenger.settings.profile;

import api.ApiClientProvider;
import api.ApiService;

import app.common.LocaleWrapper;
import app.common.PicassoProvider;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.common.ErrorReporter;
import app.common.MapDownloader;
import app.common.PreferenceStore;

import app.device.FeedHelper;
import app.device.ImageUtils;
import app.device.MetricaEvents;
import app.device.ApiClient;
import app.device.PermissionHelper;
import app.device.TextFormatter;
import app.device.ParserHolder;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import br.liveo.ui.RoundedImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.Callback;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.approvementcheck.CameraActivity;
import kz.valtavan.aparupassenger.balance.BalanceFragment;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.driver.InterviewListActivity;
import kz.valtavan.aparupassenger.model.CheckApprovementModel;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.settings.ChangeLanguageActivity;
import kz.valtavan.aparupassenger.settings.ChangeNumberActivity;
import kz.valtavan.aparupassenger.settings.DeleteAccountConfirmActivity;
import kz.valtavan.aparupassenger.settings.MinibusOrdersHistory;
import kz.valtavan.aparupassenger.settings.MyAcceptedOrders;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.WebViewActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

public class ProfileActivity2 extends AppCompatActivity implements View.OnClickListener,
        SwitchCompat.OnCheckedChangeListener, MapDownloader.MapDownloadCallback {
    /**
     * Fixed name of the crop output inside the cache directory, so each new crop overwrites the
     * file from the previous one.
     */
    private static final String cropFileName = "SampleCropImage.jpeg";
    private RoundedImageView avatarImage;
    private TextView accountNameText;
    private ProgressBar progressBar;
    private ImageView approvedImage;
    private TextView approveText;
    private Button approveButton;
    private FloatingActionButton editNameFab;
    private TextView phoneText;
    private CardView passengerReportsCard, driverReportsCard;
    private LinearLayout myResultsLayout, passengerExpensesLayout,
            lastMessagesLayout, balanceLayout, ordersHistoryLayout, minibusLayout, languageLayout,
            logoutLayout, deleteAccountLayout, phoneNumberLayout, birthdayLayout, isApprovedLayout;
    private TextView legalInfoText;
    private TextView versionText;
    private TextView birthdayText;
    private LinearLayout cityLayout;
    private TextView cityText;
    private LinearLayout notificationsLayout;
    private LinearLayout myCarLayout;
    private TextView autoText;
    private LinearLayout nightModeLayout;
    private SwitchCompat nightModeSwitch;
    private LinearLayout wakeLockLayout;
    private SwitchCompat wakeLockSwitch;
    private LinearLayout orderTypeLayout;
    private TextView chooseOrderTypeText;
    private LinearLayout feedModeLayout;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning screen apart
     * only by these values, so each must stay distinct from the others and from
     * UCrop.REQUEST_CROP, which has its own branch there.
     */
    private final int requestGallery = 1;
    private final int requestCamera = 2;
    private final int requestCity = 3;
    private final int requestCar = 4;
    private final int requestLanguage = 5;
    private final int requestName = 6;
    /**
     * Last parsed profile. It is filled first from the session cache in onCreate, then replaced by
     * each successful loadProfile, and may stay null. The delete-photo and birthday-save paths are
     * reached only from menu states that already required a photo or a birth date on this object.
     */
    private DriverProfileModel driverProfile;
    /**
     * Built in onCreate. The service is used only by onRadioButtonClicked to send the chosen order
     * type.
     */
    private Retrofit retrofit;
    private ApiService profileService;
    /**
     * Created at the start of onCreate, before anything reads it. It holds the cached profile
     * JSON, the role flags and the settings that other screens read.
     */
    private PreferenceStore session;
    private Gson gson = new Gson();
    private ServerUrls endpoints = new ServerUrls();
    /**
     * Shared by the photo upload and the order-type update. Each of those flows puts a new dialog
     * here, and their handlers hide whatever instance the field holds when they finish.
     */
    private ProgressDialog progressDialog;
    /**
     * FileProvider Uri that the camera app writes the full picture to. It is kept in a field
     * because the camera result is read from this Uri, not from the returned intent.
     */
    private Uri photoUri;
    private Context hostContext;
    /**
     * Kept so onRadioButtonClicked can hide the dialog after a choice. It is null until
     * showOrderTypeDialog has run once.
     */
    AlertDialog orderTypeDialog;
    /**
     * Three permission launchers: camera for an avatar photo, camera for the approval check, and
     * image read access for the gallery.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher;
    private final ActivityResultLauncher<String> cameraActivityLauncher;
    private final ActivityResultLauncher<String> storagePermissionLauncher;
    /**
     * Replaced with fresh options on each call to startCrop.
     */
    UCrop.Options cropOptions;

    /**
     * Registers the three launchers at construction, because the Activity Result API accepts
     * registration only before the activity is started. Each callback ignores the Boolean it
     * receives and asks PermissionHelper again. It then either resumes the flow that asked or, for
     * the camera, shows a dialog explaining why access is needed.
     */
    public ProfileActivity2() {
        cameraPermissionLauncher = registerForActivityResult(new RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // A grant resumes the avatar flow in openCamera, which now passes its own
                // permission check and launches the capture intent.
                if (PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    PermissionHelper.showAllowDataAccessDialog(ValtavanApplication.getContext(),
                            getString(R.string.allow_camera_permission));
                }
            }
        });

        // Asks for the same camera permission as above, but a grant opens CameraActivity for the
        // approval check instead of taking an avatar photo. showApprovementConfirm is what
        // launches it.
        cameraActivityLauncher = registerForActivityResult(new RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                if (PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(ValtavanApplication.getContext(), CameraActivity.class);
                    startActivity(intent);
                } else {
                    PermissionHelper.showAllowDataAccessDialog(ValtavanApplication.getContext(),
                            getString(R.string.allow_camera_permission));
                }
            }
        });

        storagePermissionLauncher = registerForActivityResult(new RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // Checks the same permission that openGallery asked for: READ_EXTERNAL_STORAGE
                // before Android 13 and READ_MEDIA_IMAGES from Android 13 on. A refusal ends the
                // flow with no dialog, unlike the two camera callbacks.
                if (PermissionHelper.hasPermission(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_EXTERNAL_STORAGE
                        : Manifest.permission.READ_MEDIA_IMAGES)) {
                    openGallery();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener in onCreate arrives here and is told apart by id. An id
        // with no case does nothing.
        switch (v.getId()) {
            case R.id.accountAvatarImageView:
                showPhotoOptions();
                break;
            case R.id.approveAccountButton:
                checkApprovement();
                break;
            case R.id.editAccountNameFab:
                // An approved profile locks the name, and the toast explains why instead of
                // opening the editor. With no profile loaded yet the editor still opens.
                if (driverProfile != null && Boolean.TRUE.equals(driverProfile.getIs_approved())) {
                    ToastUtils.showToast(getString(R.string.ошибка_при_подтвержденности_фио));
                } else {
                    Intent intent = new Intent(this, AccountNameActivity.class);
                    // Returns through requestName, and onActivityResult copies its "name" extra
                    // into the header text.
                    startActivityForResult(intent, requestName);
                }
                break;
            case R.id.myResultsLayout:
                Intent myResultsIntent = new Intent(this, WebViewActivity.class);
                myResultsIntent.putExtra("title", getResources().
                        getString(R.string.my_results));
                // The achievements URL is built from the new-achievement value held in the
                // session.
                myResultsIntent.putExtra("url", new ServerUrls().
                        getMyAchievementsUrl(session.getNewAchievement()));
                MetricaEvents.reportMyResults();
                startActivity(myResultsIntent);
                break;
            case R.id.passengerExpenses:
                Intent passengerExpensesIntent = new Intent(this, WebViewActivity.class);
                passengerExpensesIntent.putExtra("title", getResources().
                        getString(R.string.passenger_expenses_report));
                passengerExpensesIntent.putExtra("url", new ServerUrls().
                        getViewPassengerStatUrl());
                MetricaEvents.reportPassengerExpensesOpen();
                startActivity(passengerExpensesIntent);
                break;
            case R.id.lastMessagesLayout:
                Intent interviewIntent = new Intent(this, InterviewListActivity.class);
                MetricaEvents.reportMessage();
                startActivity(interviewIntent);
                break;
            case R.id.balanceManagementLayout:
                // BalanceFragment is started as an activity here, with "ProfileActivity2" passed
                // under the parent_activity key.
                Intent balanceIntent = new Intent(this, BalanceFragment.class);
                MetricaEvents.reportManageBalance();
                Bundle bundle = new Bundle();
                bundle.putString("parent_activity", "ProfileActivity2");
                balanceIntent.putExtras(bundle);
                startActivity(balanceIntent);
                break;
            case R.id.ordersHistoryLayout:
                Intent orderHistoryIntent = new Intent(this, MyAcceptedOrders.class);
                MetricaEvents.reportHistoryOrders();
                startActivity(orderHistoryIntent);
                break;
            case R.id.minibusHistoryLayout:
                Intent minibusHistoryIntent = new Intent(this,
                        MinibusOrdersHistory.class);
                startActivity(minibusHistoryIntent);
                break;
            case R.id.languageLayout:
                Intent languageIntent = new Intent(this, ChangeLanguageActivity.class);
                startActivityForResult(languageIntent, requestLanguage);
                break;
            case R.id.legalInformation:
                // Picks the legal pages for the current role. A driver gets
                // "?mode=kz/valtavan/aparupassenger/driver" appended to the legal URL.
                String modeRole = session.isDriver()
                        ? "kz/valtavan/aparupassenger/driver"
                        : "kz/valtavan/aparupassenger/passenger";
                Intent legalInfoIntent = new Intent(ValtavanApplication.getContext(), WebViewActivity.class);
                legalInfoIntent.putExtra("title", ValtavanApplication.getContext().getResources().
                        getString(R.string.legal_information));
                // Example: for a passenger the URL becomes the legal base URL followed by
                // "?mode=kz/valtavan/aparupassenger/passenger".
                legalInfoIntent.putExtra("url", new ServerUrls().getLegalUrl() + "?mode=" + modeRole);
                startActivity(legalInfoIntent);
                break;
            case R.id.logoutLayout:
                showLogoutDialog();
                break;
            case R.id.deleteAccountLayout:
                showDeleteAccountDialog();
                break;
            case R.id.phoneNumberLayout: {
                Intent changeNumberIntent = new Intent(ValtavanApplication.getContext(),
                        ChangeNumberActivity.class);
                startActivity(changeNumberIntent);
                break;
            }
            case R.id.birthdayLayout:
                // An approved profile cannot change its birthday. Otherwise the picker opens at
                // the stored date, which has to be present. A missing date shows a retry-later
                // toast, and a date that fails to parse opens nothing.
                if (driverProfile != null && Boolean.TRUE.equals(driverProfile.getIs_approved())) {
                    ToastUtils.showToast(getString(R.string.ошибка_при_подтвержденности_др));
                } else {
                    if (driverProfile != null && driverProfile.getDatebirth() != null &&
                            !driverProfile.getDatebirth().isEmpty()) {
                        Calendar calendar = Calendar.getInstance();
                        // The Calendar from getInstance is replaced straight away. ParserHolder
                        // can return null, which the next check handles.
                        calendar = ParserHolder.Companion.parseCalendar(driverProfile.getDatebirth());
                        if (calendar != null) {
                            // The chosen date goes to dateSetListener and then to updateBirthday.
                            // Calendar months are zero-based, so month 0 here is January.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                                    dateSetListener,
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));
                            // A transparent window background lets only the Holo dialog content
                            // show.
                            datePickerDialog.getWindow().
                                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            datePickerDialog.show();
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.error_try_later));
                    }
                }
                break;
            case R.id.cityLayout:
                Intent cityIntent = new Intent(this, ChangeCityActivity.class);
                // The "profile" type is passed to ChangeCityActivity, and the chosen city comes
                // back through requestCity.
                cityIntent.putExtra("type", "profile");
                startActivityForResult(cityIntent, requestCity);
                break;
            case R.id.myCarLayout:
                Intent carIntent = new Intent(this, MyCarsActivity.class);
                // The selected car comes back through requestCar, which also reloads the profile.
                startActivityForResult(carIntent, requestCar);
                break;
            case R.id.notificationsAndSoundLayout:
                Intent notificationsIntent = new Intent(this, NotificationsAndSoundActivity.class);
                startActivity(notificationsIntent);
                break;
            case R.id.orderTypeLayout:
                showOrderTypeDialog();
                break;
            case R.id.feedModeLayout:
                Intent feedSettingsIntent = new Intent(this, FeedSettingsActivity.class);
                startActivity(feedSettingsIntent);
                break;
        }
    }


    /**
     * Builds the screen in a fixed order: toolbar, session, screen-on flag, cached profile, view
     * lookups, listeners, then bindProfile followed by loadProfile. The cached values are
     * therefore on screen while the server copy is still loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.profile2));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        String driverProfileJson;
        // The session must exist before keepScreenOnIfNeeded and the profile read, since both read
        // from it.
        session = new PreferenceStore(this);
        keepScreenOnIfNeeded();
        // Cached JSON that fails to parse is reported along with its text and leaves driverProfile
        // null. bindProfile then skips all profile views until loadProfile succeeds.
        try {
            driverProfileJson = session.getDriverProfile();
            driverProfile = gson.fromJson(driverProfileJson, DriverProfileModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, session.getDriverProfile());
        }
        avatarImage = findViewById(R.id.accountAvatarImageView);
        accountNameText = findViewById(R.id.accountNameTextView);
        progressBar = findViewById(R.id.progressBar);
        approvedImage = findViewById(R.id.isApprovedImageView);
        approveText = findViewById(R.id.approveAccountTextView);
        approveButton = findViewById(R.id.approveAccountButton);
        editNameFab = findViewById(R.id.editAccountNameFab);
        phoneText = findViewById(R.id.phoneNumberTextView);
        passengerReportsCard = findViewById(R.id.passengerReportsCardView);
        driverReportsCard = findViewById(R.id.driverReportsCardView);
        isApprovedLayout = findViewById(R.id.isApprovedLayout);
        birthdayText = findViewById(R.id.birthdayTextView);
        cityText = findViewById(R.id.cityTextView);
        autoText = findViewById(R.id.autoTextView);
        myResultsLayout = findViewById(R.id.myResultsLayout);
        passengerExpensesLayout = findViewById(R.id.passengerExpenses);
        lastMessagesLayout = findViewById(R.id.lastMessagesLayout);
        balanceLayout = findViewById(R.id.balanceManagementLayout);
        ordersHistoryLayout = findViewById(R.id.ordersHistoryLayout);
        minibusLayout = findViewById(R.id.minibusHistoryLayout);
        languageLayout = findViewById(R.id.languageLayout);
        legalInfoText = findViewById(R.id.legalInformation);
        logoutLayout = findViewById(R.id.logoutLayout);
        deleteAccountLayout = findViewById(R.id.deleteAccountLayout);
        phoneNumberLayout = findViewById(R.id.phoneNumberLayout);
        birthdayLayout = findViewById(R.id.birthdayLayout);
        versionText = findViewById(R.id.versionTextView);
        cityLayout = findViewById(R.id.cityLayout);
        notificationsLayout = findViewById(R.id.notificationsAndSoundLayout);
        myCarLayout = findViewById(R.id.myCarLayout);
        nightModeLayout = findViewById(R.id.nightModeLayout);
        nightModeSwitch = findViewById(R.id.nightModeSwitch);
        wakeLockLayout = findViewById(R.id.wakeLockModeLayout);
        wakeLockSwitch = findViewById(R.id.wakeLockModeSwitch);
        orderTypeLayout = findViewById(R.id.orderTypeLayout);
        chooseOrderTypeText = findViewById(R.id.chooseOrderType);
        feedModeLayout = findViewById(R.id.feedModeLayout);
        // Only the two switches use the checked-change listener. Every other view registered here
        // goes to onClick.
        avatarImage.setOnClickListener(this);
        editNameFab.setOnClickListener(this);
        approveButton.setOnClickListener(this);
        myResultsLayout.setOnClickListener(this);
        passengerExpensesLayout.setOnClickListener(this);
        lastMessagesLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        ordersHistoryLayout.setOnClickListener(this);
        minibusLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        legalInfoText.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
        phoneNumberLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        myCarLayout.setOnClickListener(this);
        nightModeSwitch.setOnCheckedChangeListener(this);
        wakeLockSwitch.setOnCheckedChangeListener(this);
        orderTypeLayout.setOnClickListener(this);
        feedModeLayout.setOnClickListener(this);
        // bindProfile must run after all the lookups above, because it writes to those views and
        // sets the switch states.
        bindProfile();
        loadProfile();
        // A Retrofit client for the base URL with CompanionOrderApi.ApiSession. It is used only
        // for the order-type update.
        retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());
        profileService = retrofit.create(ApiService.class);
        // The profile's show_order wins when it is non-empty, and otherwise the session value is
        // used. For example, a profile with "taxi" and a session with "all" shows the taxi label.
        // A value other than all, taxi or delivery leaves the label empty.
        String orderTypeValue = driverProfile != null && driverProfile.getShow_order() != null
                && !driverProfile.getShow_order().isEmpty() ?
                driverProfile.getShow_order() : session.getOrderTypeShow();
        String orderTypeText = "";
        switch (orderTypeValue) {
            case "all":
                orderTypeText = getString(R.string.type_all_orders);
                break;
            case "taxi":
                orderTypeText = getString(R.string.type_taxi_orders);
                break;
            case "delivery":
                orderTypeText = getString(R.string.type_delivery_orders);
                break;
        }
        chooseOrderTypeText.setText(orderTypeText);
        hostContext = this;
        // The minibus history row appears only when the session says minibus orders are available.
        if (session.isMinibusAvailable()) {
            minibusLayout.setVisibility(View.VISIBLE);
        } else {
            minibusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with LocaleWrapper so resources resolve in the chosen app
        // language. recreate after a language change passes through here again.
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile each time the screen returns to the front, so changes made in child
        // screens show up. On first launch this follows the request already sent from onCreate.
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the "DRIVER_FRAGMENT" receiver to update the driver status once this screen is
        // gone, since approval or settings may have changed here.
        Intent intent = new Intent("DRIVER_FRAGMENT");
        intent.putExtra("type", "update_driver_status");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing, because every branch below expects
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == requestCamera) {
            // The camera wrote its picture to photoUri, so the returned intent is not read here.
            startCrop(photoUri);
        } else if (requestCode == requestGallery) {
             // A picked image of 400 by 400 pixels or less is refused with a dialog before
             // cropping. Anything larger goes to UCrop.
             if (data.getData() != null) {
                boolean isSmall = isSmallImage(data.getData());
                if (isSmall) {
                    showIncorrectImageDialog();
                } else {
                    startCrop(data.getData());
                }
            } else {
                ToastUtils.showToast(getString(R.string.photo_not_found));
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop finished, and its result intent carries the Uri of the cropped file.
            uploadCroppedPhoto(data);
        } else if (requestCode == requestCity) {
            cityText.setText(data.getStringExtra("city"));
            // The city id arrives as an int extra, falls back to 8 when absent, and is stored as a
            // string. A non-empty id then starts a MapDownloader check, whose answer reaches
            // onMapChecked.
            session.setCityId(String.valueOf(data.getIntExtra("cityId", 8)));
            if (session.getCityId() != null && !session.getCityId().equals("")) {
                new MapDownloader(session.getCityId(), this).startCheck();
            }
        } else if (requestCode == requestCar) {
            autoText.setText(data.getStringExtra("car"));
            loadProfile();
        } else if (requestCode == requestLanguage) {
            // recreate rebuilds the activity, and attachBaseContext applies the newly chosen
            // locale.
            recreate();
        } else if (requestCode == requestName) {
            accountNameText.setText(data.getStringExtra("name"));
        }
        // Runs after the branches above for any OK result that carries a city extra. A city picker
        // result therefore also rebinds the driver feed with the flag set, besides setting the
        // label again.
        if (data != null && data.getStringExtra("city") != null) {
            cityText.setText(data.getStringExtra("city"));
            FeedHelper.bindDriverFeedWithFlag(true);
        }
    }

    @Override
    public void onMapChecked(boolean isChecked) {
        // Stores whether MapDownloader reported the map as available. The map-in-order switch
        // depends on this value.
        session.setPreciseRange(isChecked);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.wakeLockModeSwitch:
                if (session.isWakeLock() != isChecked) {
                    // Only the setting is saved here. The window flag is applied by
                    // keepScreenOnIfNeeded the next time the screen is created.
                    session.setWakeLock(isChecked);
                }
                break;
            case R.id.nightModeSwitch:
                if (session.isDarkTheme() != isChecked) {
                    // A theme change asks the main activity to restart and closes this screen.
                    session.setDarkTheme(isChecked);
                    restartMainActivity();
                }
                break;
            case R.id.showMapInOrderModeSwitch:
                // Turning map-in-order on requires precise range, as reported to onMapChecked.
                // Without it, the alert explains and the switch is forced back off. With it, the
                // setting is saved and reported only when storage permission is present. Turning
                // the switch off always stores false.
                if (!session.isPreciseRange() && isChecked) {
                    showMapAlert();
                    session.setShowMapInOrder(false);
                    // setChecked(false) fires this listener again with isChecked false. That call
                    // takes the off branch below, which stores false once more and reports the off
                    // event.
                    buttonView.setChecked(false);
                } else {
                    if (session.isPreciseRange() && isChecked) {
                        if (hasStoragePermission()) {
                            session.setShowMapInOrder(true);
                            buttonView.setChecked(true);
                            MetricaEvents.reportShowMapInOrder(true);
                        }
                    } else if (!isChecked) {
                        session.setShowMapInOrder(false);
                        buttonView.setChecked(false);
                        MetricaEvents.reportShowMapInOrder(false);
                    }
                }
                break;
        }
    }

    /**
     * One-button note dialog with the show_map_alert text. OK only dismisses it.
     */
    private void showMapAlert() {
        final AlertDialog dialog = new AlertDialog
                .Builder(this, R.style.customAlertDialog).create();
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.one_button_note_alert_dialog, null);
        dialog.setView(dialogView);
        TextView titleTextView = dialogView.findViewById(R.id.titleTextView);
        Button okButton = dialogView.findViewById(R.id.okBtn);
        titleTextView.setText(R.string.show_map_alert);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * Asks the server to start account deletion. SUCCESS opens DeleteAccountConfirmActivity and
     * ERROR shows the server text. Any other code, or a body that fails to parse, shows nothing. A
     * transport failure shows a retry toast and calls ServerUrls.switchServer(), the failure
     * pattern used by most request handlers here.
     */
    private void requestAccountDeletion() {
        ApiClient.sendAccountDelete(this, false,
                getString(R.string.loading),
                getString(R.string.please_wait),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        ResponseModel response = null;
                        try {
                            response = gson.fromJson(responseString, ResponseModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }
                        if (response != null && response.getCode().equals("SUCCESS")) {
                            Intent intent = new Intent(ValtavanApplication.getContext(), DeleteAccountConfirmActivity.class);
                            startActivity(intent);
                        } else if (response != null && response.getCode().equals("ERROR")) {
                            ToastUtils.showToast(response.getText());
                        }
                    }
                });
    }

    /**
     * Asks the server whether the account can go on to approval, and branches on the returned
     * code.
     */
    private void checkApprovement() {
        ApiClient.sendAccountApproveData(this, false,
                getString(R.string.loading___),
                getString(R.string.please_wait),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        ResponseModel response = null;
                        try {
                            response = gson.fromJson(responseString, ResponseModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }
                        if (response != null) {
                            String code = response.getCode();
                            // Codes other than the three below are ignored.
                            switch (code) {
                                case "ERROR":
                                    ToastUtils.showToast(response.getText());
                                    break;
                                case "ERROR_OFFER":
                                    ToastUtils.showToast(response.getText());
                                    // ERROR_OFFER means the offer must be accepted first.
                                    // acceptOffer runs this check again after a successful accept,
                                    // so the flow loops back to this method.
                                    showOfferDialog();
                                    break;
                                case "SUCCESS":
                                    try {
                                        // The value field is itself JSON and is parsed into
                                        // CheckApprovementModel. The model is stored in the
                                        // session and its text is shown in the confirm dialog. A
                                        // parse failure is reported and no dialog appears.
                                        CheckApprovementModel checkApprovement =
                                                gson.fromJson(response.getValue(), CheckApprovementModel.class);
                                        session.setCheckApprovement(checkApprovement);
                                        showApprovementConfirm(checkApprovement.getTxt());
                                    } catch (Exception e) {
                                        ErrorReporter.reportError(e, response.getValue());
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Confirm leads to CameraActivity. If camera permission is missing, it asks through
     * cameraActivityLauncher first, and that launcher opens the same activity on a grant. Cancel
     * only closes the dialog.
     */
    private void showApprovementConfirm(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.подтвердить), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (!PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
                    cameraActivityLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    Intent cameraIntent = new Intent(ValtavanApplication.getContext(), CameraActivity.class);
                    startActivity(cameraIntent);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.отмена), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The offer text opens the public offer page, and decline only dismisses. Accept sends the
     * accept flag and keeps the dialog open until the server answers SUCCESS.
     */
    private void showOfferDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.offert_dialog, null);
        dialog.setView(dialogView);
        TextView showOffer = dialogView.findViewById(R.id.textView17);
        Button declineOffer = dialogView.findViewById(R.id.more);
        Button acceptOffer = dialogView.findViewById(R.id.more2);
        showOffer.setOnClickListener(this::openPublicOffer);
        declineOffer.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        acceptOffer.setOnClickListener(v -> {acceptOffer(dialog);
        });

        dialog.show();

    }

    /**
     * On SUCCESS the dialog closes, the accept flag is stored in the session and checkApprovement
     * runs again. Any other code shows the server text and leaves the dialog open for another try.
     */
    private void acceptOffer(AlertDialog dialog) {
        ApiClient.sendAcceptFlag(this, false,
                getString(R.string.offert_accept),
                getString(R.string.please_wait), true, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                        ResponseModel response = null;
                        try {
                            response = gson.fromJson(responseString, ResponseModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }
                        if (response != null) {
                            if (response.getCode().equals("SUCCESS")) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                session.setDriverOffertAccept(true);
                                checkApprovement();
                            } else {
                                ToastUtils.showToast(response.getText());
                            }
                        }
                    }
                });
    }

    /**
     * Takes a View so it can serve directly as the click listener on the offer text.
     */
    private void openPublicOffer(View v) {
        Intent intent = new Intent(ValtavanApplication.getContext(), WebViewActivity.class);
        intent.putExtra("title", ValtavanApplication.getContext().getResources()
                .getString(R.string.public_offer));
        intent.putExtra("url", new ServerUrls().getOfferDriverLegalUrl());
        startActivity(intent);
    }

    /**
     * Confirm dialog for account deletion. The send_sms view closes it and then calls
     * requestAccountDeletion, and cancel only closes it.
     */
    private void showDeleteAccountDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.delete_account_confirm, null);
        dialog.setView(dialogView);
        TextView send_sms = dialogView.findViewById(R.id.send_sms);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        send_sms.setOnClickListener((View.OnClickListener) v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            requestAccountDeletion();
        });
        cancel.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shown when a gallery image is 400 pixels or less on both sides. The image is dropped, and
     * the user has to pick again from the photo menu.
     */
    private void showIncorrectImageDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.incorrect_image_layout, null);
        dialog.setView(dialogView);
        Button ok = dialogView.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Plain dialog showing the photo requirements text, with an OK button that cancels it.
     */
    private void showPhotoRequirementsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity2.this);

        builder.setTitle(ValtavanApplication
                .getContext()
                .getResources().getString(R.string.requirements_to_photo))
                .setMessage(ValtavanApplication.getContext()
                        .getResources().getString(R.string.requirements_photo_text))
                .setCancelable(true).setNegativeButton(getString(android.R.string.ok),  (dialog, which) -> {
                    dialog.cancel();
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds two menus. With an existing full photo it has five entries, including view and
     * delete. Without one it has three entries. onPhotoOptionSelected maps the tapped position
     * back using the same photo test, so the order of these lists and the index checks there must
     * change together.
     */
    private void showPhotoOptions() {
        List<String> listWithPhotoBank = new ArrayList<>();
        listWithPhotoBank.add(ValtavanApplication.getContext().getString(R.string.look));
        listWithPhotoBank.add(ValtavanApplication.getContext().getString(R.string.take_photo));
        listWithPhotoBank.add(ValtavanApplication.getContext().getString(R.string.select_from_gallery));
        listWithPhotoBank.add(ValtavanApplication.getContext().getString(R.string.delete));
        listWithPhotoBank.add(ValtavanApplication.getContext().getResources().getString(R.string.requirements_to_photo));
        List<String> listWithoutPhotoBank = new ArrayList<>();
        listWithoutPhotoBank.add(ValtavanApplication.getContext().getString(R.string.take_photo));
        listWithoutPhotoBank.add(ValtavanApplication.getContext().getString(R.string.select_from_gallery));
        listWithoutPhotoBank.add(ValtavanApplication.getContext().getResources().getString(R.string.requirements_to_photo));
        ArrayAdapter<String> arrayAdapter;
        if (driverProfile == null || driverProfile.getPic_full() == null ||
                driverProfile.getPic_full().length() <= 0) {
            arrayAdapter = new ArrayAdapter<>(this, R.layout.dialog_item, listWithoutPhotoBank);
        } else {
            arrayAdapter = new ArrayAdapter<>(this, R.layout.dialog_item, listWithPhotoBank);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setAdapter(arrayAdapter, (dialog, which) -> {
            onPhotoOptionSelected(dialog, which);
        }).create();
        alertDialogBuilder.show();
    }

    /**
     * Example: with no photo, position 1 is the gallery. With a photo, position 1 is the camera
     * and position 3 deletes the photo.
     */
    private void onPhotoOptionSelected(DialogInterface dialog, int which) {
        if (driverProfile == null || driverProfile.getPic_full() == null || driverProfile.getPic_full().length() <= 0) {
            if (which == 0) openCamera();
            else if (which == 1) openGallery();
            else if (which == 2) showPhotoRequirementsDialog();
        } else {
            String avatarUrl = driverProfile.getPic_full();
            if (which == 0) ImageUtils.showPhotoDialog(this, avatarUrl);
            else if (which == 1) openCamera();
            else if (which == 2) openGallery();
            else if (which == 3) deletePhoto();
            else if (which == 4) showPhotoRequirementsDialog();
        }
    }

    public void openGallery() {
        String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.READ_MEDIA_IMAGES;

        if (PermissionHelper.hasPermission(permission)) {
            Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
            intent2.setType("image/*");
            intent2.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent2, requestGallery);
        } else {
            storagePermissionLauncher.launch(permission);
        }
    }


    /**
     * Below API 22 (LOLLIPOP_MR1) this returns true without checking. From API 22 on it checks
     * READ_EXTERNAL_STORAGE on every Android version.
     */
    private boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        return PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Creates an empty file named from a timestamp in the app's external Pictures directory.
     * createTempFile adds its own unique part, so two shots in the same second still get distinct
     * files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Launches image capture into a file this app owns. Without camera permission it asks through
     * cameraPermissionLauncher, which calls back into this method on a grant.
     */
    private void openCamera() {
        if (PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without an app that handles image capture nothing happens. A temp file that can't be
            // created is reported and ends the flow with a message.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ErrorReporter.reportError(ex);
                    ToastUtils.showToast(getString(R.string.error_try_later));
                }
                if (photoFile != null) {
                    // The authority string must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    photoUri = FileProvider.getUriForFile(this,
                            "kz.valtavan.aparupassenger",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, requestCamera);
                }
            }
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Crops to a 1:1 square no larger than 800 by 800 pixels and saves it as JPEG into the fixed
     * cache file. UCrop.start returns with UCrop.REQUEST_CROP, which onActivityResult sends to
     * uploadCroppedPhoto.
     */
    public void startCrop(Uri uri) {
        String destinationFileName = cropFileName;
        UCrop uCrop = UCrop.of(uri,
                Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop = uCrop.withAspectRatio(1f, 1f);
        uCrop = uCrop.withMaxResultSize(800, 800);
        cropOptions = new UCrop.Options();
        cropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        cropOptions.setToolbarTitle(ValtavanApplication.getContext().getString(R.string.photo_cropping));
        uCrop.withOptions(cropOptions);
        uCrop.start(this);
    }


    /**
     * The cropped output is a file Uri, so its path names the local JPEG to upload.
     */
    public void uploadCroppedPhoto(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        final File avatarImageFile = new File(resultUri.getPath());
        uploadPhoto(avatarImageFile);
    }

    /**
     * Posts the cropped file as the multipart part "photo", with the session cookie, language and
     * user agent. A progress dialog shows sent kilobytes while the request runs.
     */
    private void uploadPhoto(final File avatarImageFile) {
        AsyncHttpClient client = null;
        // a thread without a looper cannot run the async client
        if (Looper.myLooper() == null) {
            // The shared async client needs a Looper to deliver callbacks, so a thread without one
            // uses a blocking SyncHttpClient instead.
            client = new SyncHttpClient();
        } else {
            client = ApiClient.getSharedClient();
        }
        // 30000 milliseconds gives a 30-second response timeout.
        client.setResponseTimeout(30000);
        // The cookie joins the session id and the form token with "; ". For example, values "a=1"
        // and "b=2" give "a=1; b=2".
        client.addHeader("Cookie", session.getSessionId() + "; " + session.getAtForm());
        client.addHeader("Accept-Language", session.getLanguageOrDefault());
        client.setUserAgent(session.getUserAgent());

        RequestParams params = new RequestParams();
        // "identity" asks the server to send the reply without compression.
        client.addHeader("Accept-Encoding", "identity");
        try {
            // A file that cannot be attached is reported, and the POST still goes out without a
            // photo part.
            params.put("photo", avatarImageFile);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        client.post(endpoints.getAccountPhotoUploadUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResponseModel response = null;
                try {
                    response = gson.fromJson(s, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, s);
                }
                if (response != null) {
                    if (response.getCode().equals("SUCCESS")) {
                        // On SUCCESS the local cropped file is shown right away. The toast with
                        // the server text, the profile reload and the feed rebind run for any
                        // parsed reply.
                        avatarImage.setImageBitmap(BitmapFactory.decodeFile(avatarImageFile.getPath()));
                    }
                    ToastUtils.showToast(response.getText());
                    loadProfile();
                    FeedHelper.bindDriverFeedWithFlag(true);
                }
            }

            @Override
            public void onProgress(long current, long total) {
                // Progress is shown in kilobytes. For example, 51200 of 204800 bytes sets progress
                // 50 and the label "50 / 200" followed by the kB string.
                progressDialog.setProgress((int) current / 1024);
                progressDialog.setProgressNumberFormat(Math.round(current / 1024) + " / " + Math.round(total / 1024) + ValtavanApplication.getContext().getString(R.string.kB));
                super.onProgress(current, total);
            }

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(ProfileActivity2.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(getString(R.string.loading_profile));
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                // The maximum is the file size in kilobytes, so a 204800-byte file gives 200 and
                // matches the units set in onProgress.
                progressDialog.setMax((int) avatarImageFile.length() / 1024);
                try {
                    // A failing show is only reported, and the upload carries on without a visible
                    // dialog.
                    progressDialog.show();
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Runs after both success and failure, so the dialog is always hidden once the
                    // request ends.
                    progressDialog.hide();
                }
                super.onFinish();
            }

        });

    }

    /**
     * Formats the picked date as dd.MM.yyyy, adding 1 to the zero-based month. For example, year
     * 1990, month 0 and day 5 give "05.01.1990". The date is then sent to the server.
     */
    private void updateBirthday(int year, int month, int day) {
        String dayFormatted = String.format("%02d", day);
        String monthFormatted = String.format("%02d", month + 1);
        final String date = dayFormatted + "." + monthFormatted + "." + year;
        ApiClient.sendAccountSaveDateBirth(null, null, null, null, date, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResponseModel response = null;
                try {
                    response = gson.fromJson(s, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, s);
                }
                try {
                    if (response != null) {
                        if (response.getCode().equals("SUCCESS")) {
                            ToastUtils.showToast(response.getText());
                            birthdayText.setText(date);
                            // Only the in-memory profile gets the new date. The session copy is
                            // replaced by the next loadProfile.
                            driverProfile.setDatebirth(date);
                        } else {
                            ToastUtils.showToast(response.getText());
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
            }
        });
    }

    /**
     * Copies profile fields into the views and shows or hides rows by role. Empty or null fields
     * keep whatever text is already shown. With no profile it does nothing.
     */
    private void bindProfile() {
        if (driverProfile == null) {
            return;
        }
        String url = null;
        if (driverProfile.getPic_prev() != null && !driverProfile.getPic_prev().isEmpty()) {
            // The avatar URL is the base URL plus the preview path. With no preview path the URL
            // stays null, and Picasso shows the default image instead.
            url = endpoints.getBaseUrl() + driverProfile.getPic_prev();
        }
        PicassoProvider.getInstance(this).client
                .load(url).placeholder(R.drawable.man)
                .error(R.drawable.man).into(avatarImage);
        nightModeSwitch.setChecked(session.isDarkTheme());
        wakeLockSwitch.setChecked(session.isWakeLock());
        // The version label fills the version format string with the literal given here.
        versionText.setText(String.format(getString(R.string.version), "3.9.12c"));
        phoneText.setText(TextFormatter.formatPhone(driverProfile.getPhone()));
        if (driverProfile.getAccountname() != null && !driverProfile.getAccountname().isEmpty()) {
            accountNameText.setText(driverProfile.getAccountname());
        }
        if (driverProfile.getDatebirth() != null && !driverProfile.getDatebirth().isEmpty()) {
            birthdayText.setText(driverProfile.getDatebirth());
        }
        if (driverProfile.getLocality_name() != null && !driverProfile.getLocality_name().isEmpty()) {
            cityText.setText(driverProfile.getLocality_name());
        }
        if (driverProfile.getActive_auto() != null && !driverProfile.getActive_auto().isEmpty()) {
            autoText.setText(driverProfile.getActive_auto());
        }
        // Drivers see their approval state, with the approve button only while unapproved, plus
        // the feed mode row. Passengers lose the driver-only rows and the approval block.
        if (session.isDriver()) {
            if (driverProfile != null && driverProfile.getIs_approved() != null
                    && driverProfile.getIs_approved()) {
                approveText.setText(getString(R.string.аккаунт_подтвержден));
                approvedImage.setImageDrawable(getResources().
                        getDrawable(R.drawable.user_approved_true));
                approveButton.setVisibility(View.GONE);
            } else {
                approveText.setText(getString(R.string.аккаунт_не_подтвержден));
                approvedImage.setImageDrawable(getResources().
                        getDrawable(R.drawable.user_approved_false));
                approveButton.setVisibility(View.VISIBLE);
            }
            feedModeLayout.setVisibility(View.VISIBLE);
            passengerReportsCard.setVisibility(View.GONE);
        } else {
            driverReportsCard.setVisibility(View.GONE);
            nightModeLayout.setVisibility(View.GONE);
            wakeLockLayout.setVisibility(View.GONE);
            notificationsLayout.setVisibility(View.GONE);
            isApprovedLayout.setVisibility(View.GONE);
            approveButton.setVisibility(View.GONE);
            feedModeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Deletes the current photo on the server by its file id. For example, ".../photos/ab12.jpg"
     * scans back to the last '/' and gives "ab12".
     */
    private void deletePhoto() {
        String fileId = "";
        String url = driverProfile.getPic_full();
        // the photo id is the last path segment without its extension
        for (int i = url.length() - 1; i >= 0; i--) {
            char c = url.charAt(i);
            if (c == '/') {
                fileId = url.substring(i + 1, url.length());
                fileId = fileId.substring(0, fileId.indexOf('.'));
                break;
            }
        }
        String finalFileId = fileId;
        // Sends only the id. The request runs without the dialog arguments passed as null.
        ApiClient.sendStringId(null, null, null, null, finalFileId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResponseModel response = null;
                try {
                    response = gson.fromJson(s, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, s);
                }
                if (response != null) {
                    if (response.getCode().equals("SUCCESS")) {
                        ToastUtils.showToast(response.getText());
                        // Clears both photo paths, saves the profile back to the session and shows
                        // the default avatar, so bindProfile and showPhotoOptions both treat the
                        // photo as gone.
                        driverProfile.setPic_prev(null);
                        driverProfile.setPic_full(null);
                        session.setDriverProfile(gson.toJson(driverProfile));
                        PicassoProvider.getInstance(ValtavanApplication.getContext()).client
                                .load(R.drawable.man).placeholder(R.drawable.man)
                                .error(R.drawable.man).into(avatarImage);
                    } else {
                        ToastUtils.showToast(response.getText());
                    }
                }
            }
        });
    }


    /**
     * Fetches the profile, swapping the name for a spinner while waiting. On success it writes
     * role, status, city and order-visibility settings into the session, broadcasts an update to
     * "MAIN_ACTIVITY" and rebinds the views.
     */
    private void loadProfile() {
        progressBar.setVisibility(View.VISIBLE);
        accountNameText.setVisibility(View.GONE);
        ApiClient.sendAccountProfile(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                accountNameText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                accountNameText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                try {
                    // If parsing throws, the field keeps its earlier value and that older profile
                    // is stored and bound below. Gson turns an empty body into null, which the
                    // else branch treats as a deleted account and logs out.
                    driverProfile = gson.fromJson(responseString, DriverProfileModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (driverProfile != null) {
                    session.setDriverIsBlocked(driverProfile.getIs_blocked());
                    session.setDriverIsApproved(Boolean.TRUE.equals(driverProfile.getIs_approved()));
                    session.setDriverProfile(responseString);
                    session.setCityName(driverProfile.getLocality_name());
                    // The minivan, class and universal visibility flags come from
                    // setting_visibility, read directly from the parsed model.
                    session.setUpMinivanOrderVis(driverProfile.setting_visibility.orders_above_minivan);
                    session.setUpClassOrderVis(driverProfile.setting_visibility.orders_above_optimal_comfort);
                    // Corporate clients and delivery are always set visible, whatever the profile
                    // says.
                    session.setUpCorpClientsVis(true);
                    session.setUpDelideliveryVis(true);
                    session.setUpUniversalVis(driverProfile.setting_visibility.orders_above_universal);
                    if (driverProfile.getLocality_id() != null) {
                        // A profile without a locality id leaves the stored city id unchanged.
                        session.setCityId(driverProfile.getLocality_id().toString());
                    }
                    Intent intent = new Intent("MAIN_ACTIVITY");
                    intent.putExtra("type", "update");
                    LocalBroadcastManager.getInstance(ProfileActivity2.this).sendBroadcast(intent);
                    bindProfile();
                } else {
                    ToastUtils.showToast(ValtavanApplication.getContext()
                            .getString(R.string.your_account_deleted));
                    logOut();
                }
            }
        });
    }

    /**
     * Asks the main activity to log out of the account through a local broadcast, then closes this
     * screen.
     */
    private void logOut() {
        Intent intent = new Intent("MAIN_ACTIVITY");
        intent.putExtra("type", "logOutOfAccount");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Used after a theme change. The main activity is asked to restart, and this screen closes so
     * it is rebuilt with the new theme.
     */
    private void restartMainActivity() {
        Intent intent = new Intent("MAIN_ACTIVITY");
        intent.putExtra("type", "restartActivity");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Logout confirmation. OK goes through onLogoutConfirmed to logOut, and cancel only closes the
     * dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ValtavanApplication.getContext().getString(R.string.exit_account));
        builder.setMessage(ValtavanApplication.getContext().getString(R.string.do_you_really_want_logout));
        builder.setPositiveButton(getResources().getString(R.string.OK), this::onLogoutConfirmed);
        builder.setNegativeButton(getResources().getString(R.string.cancel1), ProfileActivity2::cancelLogoutDialog);
        builder.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen. Other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the screen on only for drivers who turned on the wake-lock setting. Passengers never
     * get the flag.
     */
    private void keepScreenOnIfNeeded() {
        if (session.isDriver() && session.isWakeLock()) {
            // FLAG_KEEP_SCREEN_ON
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reads only the image header, since inJustDecodeBounds fills outWidth and outHeight without
     * decoding pixels. The image counts as small when both sides are at most 400. For example, 400
     * by 300 is small, while 401 by 300 is not.
     */
    private boolean isSmallImage(Uri imageUri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileDescriptor fileDescriptor = null;
        if (parcelFileDescriptor != null) {
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
        }

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        if (imageHeight <= 400 && imageWidth <= 400) {
            return true;
        }
        return false;
    }

    /**
     * Stores the order type of the checked radio button, hides the choice dialog and sends the
     * value to the server, with a progress dialog up the whole time. A 200 reply hands the dialog
     * to reloadDriverProfile, which hides it. Any other reply or failure hides it here.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading_profile));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
        switch (view.getId()) {
            case R.id.type_all:
                if (checked) {
                    session.setOrderTypeShow("all");
                }
                break;
            case R.id.type_taxi:
                if (checked) {
                    session.setOrderTypeShow("taxi");
                }
                break;
            case R.id.type_delivery:
                if (checked) {
                    session.setOrderTypeShow("delivery");
                }
                break;
        }
        if (orderTypeDialog != null) {
            orderTypeDialog.hide();
        }
        // Sends the value now held in the session, which is the new choice whenever a button was
        // checked.
        Call<Void> call = profileService.updateShowOrder(session.getOrderTypeShow());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    reloadDriverProfile();
                } else {
                    progressDialog.hide();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                progressDialog.hide();
            }
        });
    }

    /**
     * Opens the order-type chooser with the current type checked. The cached profile's show_order
     * wins over the session value when it is non-empty. Each radio button's click is handled by
     * onRadioButtonClicked.
     */
    public void showOrderTypeDialog() {
        orderTypeDialog = new AlertDialog.Builder(this).create();
        orderTypeDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.order_type_list_alert, null);
        orderTypeDialog.setView(dialogView);
        DriverProfileModel dp;
        dp = gson.fromJson(session.getDriverProfile(), DriverProfileModel.class);
        String orderTypeValue = dp == null || dp.getShow_order() == null || dp.getShow_order().isEmpty() ?
                session.getOrderTypeShow() : dp.getShow_order();
        switch (orderTypeValue) {
            case "all":
                ((RadioButton) dialogView.findViewById(R.id.type_all)).setChecked(true);
                break;
            case "taxi":
                ((RadioButton) dialogView.findViewById(R.id.type_taxi)).setChecked(true);
                break;
            case "delivery":
                ((RadioButton) dialogView.findViewById(R.id.type_delivery)).setChecked(true);
                break;
        }

        orderTypeDialog.show();
    }


    /**
     * Fetches the profile after an order-type change, stores its raw JSON, clears the cached feed
     * lists, rebinds the driver feed and updates the order-type label. It hides the shared
     * progress dialog when done.
     */
    private void reloadDriverProfile() {
        ApiClient.sendAccountProfile(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                progressDialog.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // This local variable shadows the field, so the activity's driverProfile stays as
                // it was. Only the session copy is replaced.
                DriverProfileModel driverProfile = null;
                try {
                    driverProfile = gson.fromJson(responseString, DriverProfileModel.class);
                } catch (Exception e) {
                    progressDialog.hide();
                    ErrorReporter.reportError(e, responseString);
                }
                if (driverProfile != null) {
                    session.setDriverProfile(responseString);
                    // The three cached feed lists are emptied so the feed is rebuilt for the new
                    // order type.
                    session.setNewFeeds(null);
                    session.setNewMinibusFeeds(null);
                    session.setFeedRouteTaxiOrders(null);
                    FeedHelper.bindDriverFeedWithFlag(true);

                    DriverProfileModel dp;
                    dp = gson.fromJson(responseString, DriverProfileModel.class);
                    String orderTypeValue = dp.getShow_order().isEmpty() ?
                            session.getOrderTypeShow() : dp.getShow_order();
                    String orderTypeText = "";
                    switch (orderTypeValue) {
                        case "all":
                            orderTypeText = getString(R.string.type_all_orders);
                            break;
                        case "taxi":
                            orderTypeText = getString(R.string.type_taxi_orders);
                            break;
                        case "delivery":
                            orderTypeText = getString(R.string.type_delivery_orders);
                            break;
                    }
                    chooseOrderTypeText.setText(orderTypeText);
                }
                progressDialog.hide();
            }
        });
    }

    /**
     * OK in the logout dialog logs out and closes this screen.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int id) {
        logOut();
    }

    /**
     * Static because it only cancels the dialog and touches no activity state.
     */
    private static void cancelLogoutDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Set as a field at construction and passed to the birthday DatePickerDialog. The date the
     * picker reports goes straight to updateBirthday.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
        updateBirthday(year, month, day);
    };

}
