/*
 * Lets the user send a text message to support with an optional cropped photo attached. Tapping
 * the photo label opens a chooser. The gallery path rejects images of 400×400 or smaller and crops
 * the rest with UCrop. The camera path writes into a FileProvider file and crops that. A finished
 * crop sets photoFile, shows the preview and switches the label to tech_photo_delete. The label
 * text itself is the state pressedOnClick reads to decide whether photoFile is sent. Sending posts
 * a multipart request with session headers. A parsed reply opens a thank-you dialog whose OK
 * button closes the screen.
 */
package kz.valtavan.aparupassenger.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import app.device.PermissionHelper;
import app.device.ApiClient;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.PicassoProvider;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import com.yalantis.ucrop.UCrop;

public class SendTechSupportMessageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set only by handleCropResult. It keeps pointing at the last cropped file even after the
     * photo is removed, so the label, not this field, decides whether a photo goes out.
     */
    private File photoFile = null;
    private File[] photoFiles = null;
    private ProgressDialog progressDialog = null;

    private String sessionId = null;
    private String authToken = null;
    private String userAgent = "";

    // api and http client
    private Gson gson = new Gson();
    private ServerUrls apiUrls = new ServerUrls();
    private AsyncHttpClient httpClient = ApiClient.getSharedClient();

    private PreferenceStore userPrefs = null;
    /**
     * Chooses the file name for the crop output in startCrop. It stays at 0 unless changed
     * elsewhere.
     */
    private int photoSlot = 0;
    private EditText messageInput;
    private Button sendButton;
    private TextView attachPhotoText;
    private ImageView photoPreview;

    /**
     * Time of the last accepted click, compared against SystemClock.elapsedRealtime, which is
     * milliseconds since boot.
     */
    private long lastClickTime = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        //new locale
        Context context = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    /**
     * There are three request codes: 1 for the gallery picker, UCrop.REQUEST_CROP for the cropper,
     * and 5015 for the camera. Cancelled or failed results are dropped here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (!(data.getData() == null)) {
                    // Example: a 400×300 image counts as small and only shows the warning dialog,
                    // while a 401×300 image goes on to cropping.
                    if (isSmallImage(data.getData())) {
                        showIncorrectImageDialog();
                    } else {
                        startCrop(data.getData());
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.photo_not_found));
                }
                break;
            case UCrop.REQUEST_CROP:
                handleCropResult(data);
                break;
            case 5015:
                // The camera wrote its image to the URI passed as EXTRA_OUTPUT, so cropping starts
                // from the stored cameraImageUri rather than from the returned intent.
                startCrop(cameraImageUri);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 3000 ms of the last accepted one are ignored. For example, with the last
        // click at 10,000 ms, a click at 12,500 ms is dropped and one at 13,000 ms goes through.
        // Only the send button reaches this method, because onCreate later replaces the photo
        // label's listener.
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        pressedOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_tech_support_message_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu7);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        userPrefs = new PreferenceStore(this);

        // loadPreferences replaces the userPrefs just created with one built on the application
        // context, and it reads the session values used by sendTechSupportMessage.
        loadPreferences();
        bindViews();
        setClickListeners();

        // Index 0 of the chooser means the camera and any other index means the gallery, which
        // matches the which check below.
        final String[] items = new String[2];
        items[0] = ValtavanApplication.getContext().getString(R.string.take_photo);
        items[1] = ValtavanApplication.getContext().getString(R.string.select_from_gallery);
        ArrayAdapter<String> adp = new ArrayAdapter<>(this, R.layout.dialog_item, items);
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
        imageDialog.setAdapter(adp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openCamera();
                } else {
                    pickImageFromGallery();
                }
            }
        });
        final AlertDialog ad = imageDialog.create();
        // This replaces the listener that setClickListeners gave attachPhotoText, so taps on the
        // label skip the debounce and pressedOnClick.
        attachPhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a photo is attached, a tap removes it by resetting the preview and the
                // label. photoFile is not cleared, but the add_photo label stops it from being
                // sent.
                if (attachPhotoText.getText().toString().equals(getResources().getText(R.string.tech_photo_delete))) {
                    photoPreview.setImageDrawable(getResources().getDrawable(R.drawable.ic_if_camera_01_1976059));
                    attachPhotoText.setText(getResources().getText(R.string.add_photo));
                } else {
                    ad.show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void pickImageFromGallery() {
        String permission;

        // Android 13 (TIRAMISU) and later use the READ_MEDIA_IMAGES permission; older versions use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            permission = android.Manifest.permission.READ_MEDIA_IMAGES;
        }

        if (!PermissionHelper.hasPermission(permission)) {
            galleryPermissionLauncher.launch(permission);
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, 1);
        }
    }

    /**
     * Registered in a field initializer, which runs during construction. The Activity Result API
     * requires registration before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String> galleryPermissionLauncher = registerForActivityResult(
            new RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                }
            });

    private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
            new RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                }
            });

    /**
     * Empty text always produces the fill-in toast, whatever the label says. With text and the
     * tech_photo_delete label, the photo is sent. With text and any other label, only the text is
     * sent.
     */
    public void pressedOnClick(View v) {
        if (v.getId() == R.id.send_callback) {
            messageText = messageInput.getText().toString();
            if (messageText.isEmpty() &&
                    attachPhotoText.getText().toString().equals(getResources().getText(R.string.add_photo))) {
                ToastUtils.showToast(getString(R.string.fill_text_single));
            } else if (messageText.isEmpty() &&
                    attachPhotoText.getText().toString().equals(getResources().getText(R.string.tech_photo_delete))) {
                ToastUtils.showToast(getString(R.string.fill_text_single));
            } else if (!messageText.isEmpty() &&
                    attachPhotoText.getText().toString().equals(getResources().getText(R.string.tech_photo_delete))) {
                sendTechSupportMessage(messageText, photoFile);
            } else {
                sendTechSupportMessage(messageText, null);
            }
        }
    }

    private void sendTechSupportMessage(final String text, final File photo) {

        // These headers are set on the client object, so they stay in place for later requests
        // made through the same client.
        httpClient.addHeader("Cookie", sessionId + "; " + authToken);
        httpClient.addHeader("Accept-Language", userPrefs.getLanguageOrDefault());
        httpClient.setUserAgent(userAgent);

        RequestParams requestParams = new RequestParams();
        httpClient.addHeader("Accept-Encoding", "identity");
        requestParams.put("text", text);
        // If attaching the photo throws, the error is reported and the request still goes out with
        // only the text.
        try {
            requestParams.put("photo", photo);
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }

        httpClient.post(apiUrls.getUserCallbackUrl(), requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(SendTechSupportMessageActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);

                try {
                    if (photo != null) {
                        // The progress maximum is the photo size in KiB. For example, 307,200
                        // bytes gives 300.
                        progressDialog.setMax((int) photo.length() / 1024);
                    }
                    progressDialog.show();
                } catch (Exception e) {
                    String accountId = "";

                    if (userPrefs != null) {
                        accountId = userPrefs.getAccountId();
                    }

                    ErrorReporter.reportError(e, accountId);
                }

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // The progress dialog is closed before the body is parsed, so it goes away even if
                // parsing fails.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // A null body or a decoding failure throws inside this outer try and is
                    // reported with the raw bytes.
                    String text = new String(responseBytes, "UTF-8");
                    ResponseModel responseModel = null;

                    try {
                        responseModel = gson.fromJson(text, ResponseModel.class);
                    } catch (Exception e) {
                        String accountId = "";

                        if (userPrefs != null) {
                            accountId = userPrefs.getAccountId();
                        }

                        ErrorReporter.reportError(e, text, accountId);
                    }

                    // The keyboard is hidden and the thank-you dialog shown only when the reply
                    // parsed into a model; otherwise nothing further is shown.
                    if (responseModel != null) {
                        hideKeyboard();
                        showThankYouDialog(responseModel.getText());
                    }
                } catch (Exception e) {
                    String accountId = "";

                    if (userPrefs != null) {
                        accountId = userPrefs.getAccountId();
                    }

                    ErrorReporter.reportError(e, responseBytes, accountId);
                    e.printStackTrace();
                }
            }
        });
    }

    androidx.appcompat.app.AlertDialog thankYouDialog;

    /**
     * thankYouDialog is assigned before show so the OK handler can reach it. The dialog is
     * cancelable, so dismissing it with back keeps the screen open, while OK closes the screen.
     */
    public void showThankYouDialog(String text) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(text)
                .setTitle(R.string.thank_you_for_contacting_us)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thankYouDialog != null) {
                            thankYouDialog.dismiss();
                            finish();
                        }
                    }
                });

        thankYouDialog = builder.create();
        thankYouDialog.show();
    }

    private Uri cameraImageUri;

    /**
     * Without camera permission, only the permission request is launched. Camera capture needs
     * another choice from the chooser after the permission is granted.
     */
    private void openCamera() {
        if (PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // This local variable shadows the photoFile field. The raw camera file is only
                // cropped, and the field is set later from the crop output.
                File photoFile = null;
                try {
                    // An IOException leaves photoFile null, and the camera is not launched and a
                    // message is shown.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ErrorReporter.reportError(ex);
                    ToastUtils.showToast(getString(R.string.error_try_later));
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string has to match a FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException.
                    cameraImageUri = FileProvider.getUriForFile(this, "kz.valtavan.aparupassenger", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(takePictureIntent, 5015);
                }
            }
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * The name follows the pattern JPEG_yyyyMMdd_HHmmss_. createTempFile adds random characters
     * before ".jpg", so files created within the same second still get distinct names.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Only the bounds are decoded, so no pixel memory is allocated. If decoding fails,
     * BitmapFactory sets outWidth and outHeight to -1, and the image then counts as small.
     */
    private boolean isSmallImage(Uri filePath) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(filePath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FileDescriptor fileDescriptor = null;
        if (parcelFileDescriptor != null) {
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //only decode image info
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // Both sides must be at most 400 for an image to count as small. A 300×900 image does not.
        return imageHeight <= 400 && imageWidth <= 400;
    }

    UCrop imageCropper;
    UCrop.Options cropOptions;


    private Uri cropOutputUri;

    /**
     * The output name depends on photoSlot. At its initial 0, this is SampleCropImage4.jpeg in the
     * cache directory, and each new crop reuses the same path.
     */
    public void startCrop(Uri filePath) {
        if (photoSlot == 1) {
            cropOutputUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage1.jpeg"));
        } else if (photoSlot == 2) {
            cropOutputUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage2.jpeg"));
        } else if (photoSlot == 3) {
            cropOutputUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage3.jpeg"));
        } else {
            cropOutputUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage4.jpeg"));
        }
        imageCropper = UCrop.of(filePath, cropOutputUri);
        // Crops larger than 1600 pixels on either side are scaled down to fit within 1600×1600.
        imageCropper = imageCropper.withMaxResultSize(1600, 1600);
        cropOptions = new UCrop.Options();
        cropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        cropOptions.setToolbarTitle(ValtavanApplication.getContext().getString(R.string.photo_cropping));
        imageCropper.withOptions(cropOptions);
        // The result comes back through onActivityResult with request code UCrop.REQUEST_CROP.
        imageCropper.start(SendTechSupportMessageActivity.this);
    }

    public void handleCropResult(Intent result) {
        // Errors are reported and a toast is shown. If one occurs before setDeletePhotoLabel, the label stays
        // unchanged and no photo is sent.
        try {
            final Uri resultUri = UCrop.getOutput(result);
            // Setting the field here is what pressedOnClick later sends.
            photoFile = new File(resultUri.getPath());
            PicassoProvider.getInstance(this)
                    .client
                    .load(photoFile)
                    .placeholder(R.drawable.no_photo_icon)
                    .error(R.drawable.no_photo_icon)
                    .fit()
                    .centerCrop()
                    .into(photoPreview);
            // The label switches to tech_photo_delete, which marks a photo as attached for
            // pressedOnClick, only when Picasso.get() is non-null.
            if (Picasso.get() != null) {
                setDeletePhotoLabel();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            ToastUtils.showToast(getString(R.string.photo_not_found));
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        // HIDE_NOT_ALWAYS keeps the keyboard open if the user explicitly forced it open.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Set from the input on each send tap and read only in pressedOnClick.
     */
    String messageText;

    public void setClickListeners() {
        attachPhotoText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    public void loadPreferences() {
        // Built with the application context; it replaces the instance created in onCreate.
        userPrefs = new PreferenceStore(this.getApplicationContext());
        sessionId = userPrefs.getSessionId();
        authToken = userPrefs.getAtForm();
        userAgent = userPrefs.getUserAgent();
    }

    public void bindViews() {
        messageInput = findViewById(R.id.text);
        sendButton = findViewById(R.id.send_callback);
        attachPhotoText = findViewById(R.id.txtAddPhoto);
        photoPreview = findViewById(R.id.imgAddphoto);
    }

    /**
     * The dialog uses a custom layout whose ok button only dismisses it, leaving the user free to
     * choose another image.
     */
    public void showIncorrectImageDialog() {
        final androidx.appcompat.app.AlertDialog ad = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.incorrect_image_layout, null);
        ad.setView(dialogView);
        Button okBtn = dialogView.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        // An exception while showing the dialog is printed and reported rather than allowed to
        // propagate.
        try {
            ad.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
    }

    private void setDeletePhotoLabel() {
        // The label now reads tech_photo_delete, which tells both the label's click handler and
        // pressedOnClick that a photo is attached.
        attachPhotoText.setText(getResources().getText(R.string.tech_photo_delete));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
