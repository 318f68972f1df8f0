/*
 * Lets a driver create a vehicle record, edit one passed in as JSON, or manage the vehicle's
 * photos, sending every change to the server. onCreate finds the views, fills the form from the
 * intent extras, attaches listeners and requests the brand list. Choosing a brand loads its
 * models, and changing the type, brand, model or year asks the server for the vehicle class. A
 * photo goes from camera or gallery to UCrop, then to saveCroppedImage and uploadPhoto, and
 * PhotoDeleteTask deletes one. pendingPhotoSlot and selectedPhotoSlot record whether the next
 * result belongs to the main photo (0) or an extra slot (1–3); saveCar validates the form, then
 * creates or updates.
 */
package kz.valtavan.aparupassenger.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import app.device.ApiClient;
import app.device.FeedHelper;
import app.device.ImageUtils;
import app.device.PermissionHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.AutoBrandListModel;
import kz.valtavan.aparupassenger.model.AutoModelListModel;
import kz.valtavan.aparupassenger.model.DriverCarModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Transport;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.LocaleWrapper;
import app.common.PicassoProvider;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.StreamUtils;
import app.common.ToastUtils;
import app.common.ViewTransitions;
import app.common.ErrorReporter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

/**
 * Also the click listener for the three extra photo views. onClick records which slot was tapped
 * before any dialog opens, because every later photo step reads that slot.
 */
public class EditCarActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Intent extras. Null means add mode: saveCar then calls addCar instead of updateCar, and the
	 * photo section stays hidden.
	 */
	private Bundle extras = null;
	private RippleView moreButton = null;
	private ScrollView scrollView = null;
	/**
	 * Id sent by updateCar, and by uploadPhoto when the screen was opened via the profile. It
	 * comes from the car JSON or from the carId extra.
	 */
	private String carId = "";
	/**
	 * Trimmed session values, joined as "cookie; token" in the Cookie header of addCar, updateCar,
	 * fetchCarClass and PhotoDeleteTask.
	 */
	private String sessionCookie = null;
	private String sessionToken = null;
	private String userAgent = "";
    /**
     * Server ids that uploadPhoto stores for slots 1–3. They let a photo uploaded in this session
     * be deleted by id.
     */
    private String photoValue1 = "";
    private String photoValue2 = "";
    private String photoValue3 = "";
    /**
     * Path or URL of the extra photo last tapped, set by onClick. It is read only when
     * currentPhotoEmpty is false.
     */
    private String currentPhotoPath = "";
	private PreferenceStore session = null;
	private File mainPhotoFile = null;
	/**
	 * Cropped files for slots 1–3, held at indices 0–2.
	 */
	private File[] photoFiles = null;
    private TextView mainPhotoHint = null;
	private TextView topTextView = null;
	private ImageView photoView1 = null;
	private ImageView photoView2 = null;
	private ImageView photoView3 = null;
	/**
	 * The views photoView1–3 at indices 0–2, so slot number minus one picks the view.
	 */
	private ImageView[] photoViews = null;
	private LinearLayout photosLayout = null;
	private LinearLayout mainImageLayout = null;
	private LinearLayout setImageLayout = null;
	private LinearLayout photosBigLayout = null;
	private AsyncHttpClient httpClient = ApiClient.getSharedClient();
	private MaterialEditText capacityField = null;
	private MaterialEditText weightField = null;
	private MaterialEditText capacity1Field = null;
	private MaterialSpinner modelSpinner = null;
	private MaterialEditText yearField = null;
	private MaterialEditText carClassField = null;
	private MaterialEditText colorField = null;
	private MaterialEditText stateNumberField = null;
	private MaterialEditText weightView = null;
	private MaterialEditText capacity1View = null;
	private RelativeLayout markLayout = null;
	private RelativeLayout modelLayout = null;
	private MaterialSpinner transportTypeSpinner = null;
	private Gson gson = new Gson();
	private ServerUrls apiUrls = new ServerUrls();
	private DriverCarModel car = null;
	private ProgressDialog progressDialog = null;
	private MaterialSpinner brandSpinner = null;
	private ArrayAdapter<String> brandAdapter = null;
	private ArrayAdapter<String> modelAdapter = null;
	private ArrayAdapter<String> typeAdapter = null;
	private ImageView mainPhotoView = null;
	private int carPosition = -1;
	private List<AutoBrandListModel> brandList = null;
	private List<AutoModelListModel> modelList = null;
	private List<String> brandNames = new ArrayList<String>();
	private List<String> modelNames = new ArrayList<String>();
	private boolean unusedFlag = false;
	/**
	 * Key of transportNames for the selected spinner row. 0 means nothing is selected, and saveCar
	 * rejects it for non-walking types. The key picks which capacity fields addCar and updateCar
	 * send.
	 */
	private int transportType = 0;
	/**
	 * City id from the session, sent as loc when a car is created.
	 */
	private int locationId = 0;
	/**
	 * Slot that the next crop result fills and that PhotoDeleteTask clears: 0 for the main photo,
	 * 1–3 for the extra ones.
	 */
	private int pendingPhotoSlot = 0;
	private int selectedType = 0;
	/**
	 * An odd count shows the requirements panel and an even count hides it.
	 */
	private int requirementsClicks = 0;
	private LinearLayout requirementsLayout = null;
	private LinearLayout requirementsFullLayout = null;
	String brand = "";
	String model = "";
	private String photoPath1 = "";
	private String photoPath2 = "";
	private String photoPath3 = "";
	private final int tagNone = 0;
	private final int tagOne = 1;
    /**
     * True when the tapped extra slot has no photo, which sends showPhotoOptions straight to the
     * gallery.
     */
    private boolean currentPhotoEmpty;

	/**
	 * Local path of the cropped main photo. Viewing prefers it over mainPhotoFullUrl.
	 */
	private String mainPhotoPath = "";
	private String mainPhotoUrl = "";
	/**
	 * File name without extension, taken from the server URL of the main photo. It is used for
	 * deletion when this session has no upload id.
	 */
	private String mainPhotoName = "";
	private String mainPhotoFullUrl = "";
	/**
	 * Id that the last main-photo upload returned. It is the first choice when deleting the main
	 * photo.
	 */
	private String mainPhotoValue = "";
	String color;
	String year;
	String stateNumber;
	String capacity;
	String weight;
	String capacity1;
	/**
	 * With "change_photo", the bottom button closes the screen instead of saving, and type changes
	 * keep the photo section visible. "edit" sets it to an empty string.
	 */
	String mode;
	/**
	 * Decides whether tapping the main photo opens the source dialog (false) or the view/delete
	 * menu (true).
	 */
	private boolean hasMainPhoto;
	/**
	 * Maps each type code to its display name and is built once at class load, so
	 * ValtavanApplication.getContext() must already return a context then. Its key order is the
	 * spinner order: position p maps to the p-th key.
	 */
	public static final LinkedHashMap<Integer, String> transportNames = Transport.toLinkedHashMap(EditCarActivity::getTransportNameForMap);
	private LinearLayout carDataLayout;
	private Button saveButton;
	private Uri cropOutputUri;
	UCrop uCrop;
	UCrop.Options cropOptions;
	private TextView carTitleView;
	private LinearLayout additionalPhotoBlock;
	/**
	 * Slot whose upload id goes into photoValue1–3 and whose delete URL is chosen. uploadPhoto
	 * resets it to 0 after a main upload.
	 */
	private int selectedPhotoSlot;
    /**
     * FileProvider Uri that the camera writes into. onCameraResult passes it to the cropper.
     */
    private Uri cameraUri;


    /**
     * Registered as a field initializer because AndroidX launchers must be registered before the
     * activity starts. A grant goes straight on to the camera; a refusal shows how to enable the
     * camera in system settings.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(new RequestPermission(), granted -> {
        if (granted) {
            openCamera();
        } else {
            showCameraPermissionDialog();
        }
    });

    /**
     * An empty extra slot opens the gallery directly, so camera capture is offered only for the
     * main photo. A filled slot offers "look" (index 0) and "delete" (index 1), and the tapped
     * view is passed on for its context.
     */
    private void showPhotoOptions(View view) {
        if (currentPhotoEmpty) {
            pickImageFromGallery();
        } else {
            String[] options = new String[]{ValtavanApplication.getContext().getString(R.string.look),
                    ValtavanApplication.getContext().getString(R.string.delete)};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dialog_item, options);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(adapter, (dialog, which) -> onPhotoOptionSelected(view, dialog, which));
            builder.create().show();
        }
    }

    /**
     * Index 0 shows the photo in a popup; any other index deletes it through PhotoDeleteTask.
     */
    private void onPhotoOptionSelected(View view, DialogInterface dialog, int which) {
        if (which == 0) {
            Dialog dial = new Dialog(this);
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.image_show);
            dial.show();


            ImageView imageView = dial.findViewById(R.id.photoPopUpImageView);
            PhotoTarget target = new PhotoTarget(this, imageView);

            // Picasso holds a Target only weakly, so storing it as the view's tag keeps
            // PhotoTarget reachable until the bitmap arrives.
            imageView.setTag(target);
            File imgFile = new File(currentPhotoPath);

            // A path containing the package string is a local cropped file and loads as a File.
            // Any other path is a server URL and loads as a string.
            if (currentPhotoPath.contains("kz.valtavan.aparupassenger")) {
                PicassoProvider.getInstance(view.getContext()).client.load(imgFile)
                        .placeholder(R.drawable.user_photo)
                        .error(R.drawable.user_photo).into(target);
            } else {
                PicassoProvider.getInstance(view.getContext()).client.load(currentPhotoPath)
                        .placeholder(R.drawable.user_photo)
                        .error(R.drawable.user_photo).into(target);
            }
        } else {
            // The task clears the view of pendingPhotoSlot on success, while the URL below is
            // chosen by selectedPhotoSlot. onClick sets both fields to the same slot.
            PhotoDeleteTask task = new PhotoDeleteTask(pendingPhotoSlot);

            // For a server URL, each of the three loops takes the id as the last path segment up
            // to its first dot; a URL ending in "/4821.jpg" gives "4821".
            if (!currentPhotoPath.contains("kz.valtavan.aparupassenger")) {
                String photoId1 = "";
                for (int j = currentPhotoPath.length() - 1; j >= 0; j--) {
                    if (currentPhotoPath.charAt(j) == '/') {
                        String tempString = currentPhotoPath.substring(j + 1);
                        photoId1 = tempString.substring(0, tempString.indexOf('.'));
                        break;
                    }
                }
                String photoId2 = "";
                for (int j = currentPhotoPath.length() - 1; j >= 0; j--) {
                    if (currentPhotoPath.charAt(j) == '/') {
                        String tempString = currentPhotoPath.substring(j + 1);
                        photoId2 = tempString.substring(0, tempString.indexOf('.'));
                        break;
                    }
                }
                String photoId3 = "";
                for (int j = currentPhotoPath.length() - 1; j >= 0; j--) {
                    if (currentPhotoPath.charAt(j) == '/') {
                        String tempString = currentPhotoPath.substring(j + 1);
                        photoId3 = tempString.substring(0, tempString.indexOf('.'));
                        break;
                    }
                }


                // Only an all-digit id is sent. A name such as "photo.jpg" gives "photo", so no
                // request is made and no message appears.
                if (selectedPhotoSlot == 1) {
                    if (photoId1.matches("\\d+")) {
                        task.execute(apiUrls.getAutoDeletePhotoByIdUrl(photoId1));
                    }
                } else if (selectedPhotoSlot == 2) {
                    if (photoId2.matches("\\d+")) {
                        task.execute(apiUrls.getAutoDeletePhotoByIdUrl(photoId2));
                    }
                } else if (selectedPhotoSlot == 3) {
                    if (photoId3.matches("\\d+")) {
                        task.execute(apiUrls.getAutoDeletePhotoByIdUrl(photoId3));
                    }
                }
            } else {
                // A local file is deleted by the id its upload returned. Before that upload
                // succeeds, the field still holds an empty string or an earlier id.
                if (selectedPhotoSlot == 1) {
                    task.execute(apiUrls.getAutoDeletePhotoByIdUrl(photoValue1));
                } else if (selectedPhotoSlot == 2) {
                    task.execute(apiUrls.getAutoDeletePhotoByIdUrl(photoValue2));
                } else if (selectedPhotoSlot == 3) {
                    task.execute(apiUrls.getAutoDeletePhotoByIdUrl(photoValue3));
                }
            }
        }
    }

    /**
     * On success UCrop puts the output Uri in the result data. A missing data intent is ignored,
     * and every other result code except UCrop.RESULT_ERROR is dropped silently.
     */
    private void handleCropResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                Uri outputUri = UCrop.getOutput(result.getData());
                saveCroppedImage(outputUri);
            }
        } else if (result.getResultCode() == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * GetContent delivers null when the user backs out. An image whose width and height are both
     * 400 px or less is refused before cropping.
     */
    private void onGalleryImagePicked(Uri uri) {
        if (uri != null) {
            if (isImageTooSmall(uri)) {
                showIncorrectImageDialog();
            } else {
                startCrop(uri);
            }
        } else {
            ToastUtils.showToast(getString(R.string.photo_not_found));
        }
    }

    /**
     * Only RESULT_OK continues. The photo is already in the file behind cameraUri, so the result
     * intent is not read.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            startCrop(cameraUri);
        }
    }
    /**
     * Used by the main-photo source dialog built in onCreate; the dialog closes once the camera is
     * launched.
     */
    private void onTakePhotoClicked(AlertDialog dialog, View v) {
        openCamera();
        dialog.dismiss();
    }

    /**
     * Like onTakePhotoClicked, but opens the gallery, which may first ask for the storage
     * permission.
     */
    private void onPickPhotoClicked(AlertDialog dialog, View v) {
        pickImageFromGallery();
        dialog.dismiss();
    }

    /**
     * Index 0 views the main photo, local copy first. Any other index deletes it, by the id of an
     * upload made here if one exists, else by the numeric name taken from the server URL.
     */
    private void onMainPhotoOptionSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            if (!mainPhotoPath.isEmpty()) {
                ImageUtils.showPhotoDialog(this, mainPhotoPath);
            } else if (!mainPhotoFullUrl.isEmpty()) {
                ImageUtils.showPhotoDialog(this, mainPhotoFullUrl);
            }

        } else {
            // A null mainPhotoValue leaves the photo untouched.
            if (mainPhotoValue == null) {
                // ничего не делаем
            } else if (!mainPhotoValue.isEmpty()) {
                // Slot 0 makes PhotoDeleteTask reset the main-photo view, hint, extra-photo block
                // and hasMainPhoto on success.
                PhotoDeleteTask task = new PhotoDeleteTask(0);
                task.execute(apiUrls.getAutoDeletePhotoByIdUrl(mainPhotoValue));

            } else if (!mainPhotoName.isEmpty()) {
                PhotoDeleteTask task = new PhotoDeleteTask(0);
                // A non-numeric name sends nothing and shows nothing.
                if (mainPhotoName.matches("\\d+")) {
                    task.execute(apiUrls.getAutoDeletePhotoByIdUrl(mainPhotoName));
                }
            } else {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
            }
        }
    }
    /**
     * On each click, refreshes the server URL, name and full URL of the main photo from the car.
     * It then opens the source dialog when no main photo is recorded, or the look/delete menu when
     * one is.
     */
    private void onMainPhotoClicked(AlertDialog dialog, View v) {
        try {
            if (car.getMain_pic_full().length() > 0) {
                mainPhotoUrl = apiUrls.getBaseUrl() + car.getMain_pic_full();
                String photoName = "";
                // The name is the last path segment cut at its first dot, so ".../77.png" gives
                // "77". A null picture, or a segment without a dot, throws inside this try, and
                // the fields keep their previous values.
                for (int j = mainPhotoUrl.length() - 1; j >= 0; j--) {
                    if (mainPhotoUrl.charAt(j) == '/') {
                        String tempString = mainPhotoUrl.substring(j + 1);
                        photoName = tempString.substring(0, tempString.indexOf('.'));
                        break;
                    }
                }
                mainPhotoName = photoName;

                mainPhotoFullUrl = mainPhotoUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The main photo uses slot 0, so a crop result from this click takes the main branch of
        // saveCroppedImage. selectedPhotoSlot keeps whatever value the last extra tap left.
        pendingPhotoSlot = tagNone;
        if (!hasMainPhoto) {
            dialog.show();
        } else {
            String[] options = new String[]{ValtavanApplication.getContext().getString(R.string.look),
                    ValtavanApplication.getContext().getString(R.string.delete)};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dialog_item, options);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(adapter, (dialoginterface, i) -> onMainPhotoOptionSelected(dialoginterface, i));
            builder.create().show();
        }
    }



	/**
	 * Shown after the camera permission is refused. OK opens this app's system details page, where
	 * the permission can be granted by hand; the dialog can also be cancelled.
	 */
	private void showCameraPermissionDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(this);
		@SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.allow_camera_access, null);
		alertDialog.setView(dialogLayout);
		AppCompatButton ok = dialogLayout.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				alertDialog.dismiss();
			}
		});

        // A failure to show the dialog is reported instead of crashing the activity.
        try {
            alertDialog.show();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Without the camera permission, asks for it; the grant callback then calls this method again.
     * resolveActivity skips the launch when no app handles image capture, and a failed file
     * creation does nothing.
     */
    private void openCamera() {
        if (PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Ошибка при создании файла
                }

                if (photoFile != null) {
                    try {
                        // The authority must match a FileProvider that the app declares, or
                        // getUriForFile throws; the catch below reports that.
                        cameraUri = FileProvider.getUriForFile(
                                this,
                                "kz.valtavan.aparupassenger",
                                photoFile
                        );

                        // EXTRA_OUTPUT makes the camera write the full-size photo into the file
                        // instead of returning a thumbnail.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        cameraLauncher.launch(takePictureIntent);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }
            }
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Walking-courier types and 0 (nothing chosen) hide the car fields, using the inverted flag
     * described on setExtraFieldsVisible.
     */
    private void updateFieldsForType(int type) {
        if (Transport.isWalkingCourier(type) || type == 0) {
            setExtraFieldsVisible(true, type);
        } else {
            setExtraFieldsVisible(false, type);
        }
    }

    /**
     * The flag works inverted: true fades the car fields out over 200 ms, and false shows them.
     * weightView and capacity1View are the same views as weightField and capacity1Field, so true
     * also hides weight and capacity1. false does not bring them back; the type spinner listener
     * decides their visibility.
     */
    private void setExtraFieldsVisible(boolean visible, int type) {
        if (visible) {
			ViewTransitions.fadeOutAndHide(
                    new View[]{markLayout, modelLayout, yearField, carClassField,
                    colorField, stateNumberField, weightView, capacityField, capacity1View},
                    200L
            );

            // A real walking type sets the header to the delivery-only notice in bold; type 0
            // blanks the header.
            if (type != 0) {
				topTextView.setText(R.string.this_transport_for_only_delivery);
				topTextView.setTypeface(null, Typeface.BOLD);
			} else {
                topTextView.setText("");
            }
        } else {
			ViewTransitions.showVisible(new View[]{markLayout, modelLayout, yearField, carClassField, colorField,
                    capacityField, stateNumberField
            });
            // Visible car fields get the plain "fill car info" header back.
            topTextView.setText(R.string.fill_car_info);
            topTextView.setTypeface(null, Typeface.NORMAL);
        }

    }

	/**
	 * Decodes only the bounds, so no pixels are loaded. "Too small" needs both sides at 400 or
	 * less: 400×300 is refused and 1200×300 passes.
	 */
	private boolean isImageTooSmall(Uri imageUri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileDescriptor fileDescriptor = (parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        return imageHeight <= 400 && imageWidth <= 400;
	}

	/**
	 * Posts the file as multipart together with isMain and a car id: carId when opened via the
	 * profile, otherwise the session's active car. Headers are added to the shared client on each
	 * call. On success, the returned id is stored by selectedPhotoSlot, and profile screens are
	 * told to refresh even if the reply did not parse.
	 */
	private void uploadPhoto(File file, final boolean isMain) {
        httpClient.addHeader("Cookie", session.getSessionId() + "; " + session.getAtForm());
        httpClient.addHeader("Accept-Language", session.getLanguageOrDefault());
        httpClient.addHeader("Accept-Encoding", "identity");
        httpClient.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        if (extras.getBoolean("isOpenedViaProfile")) {
            params.put("id", carId);
        } else {
            params.put("id", String.valueOf(session.getActiveCarId()));
        }

        params.put("isMain", Boolean.valueOf(isMain));
        try {
            params.put("photo", file);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        Log.v("EditCarActivity", "end carId = " + carId);
        httpClient.post(apiUrls.getAutoPhotoUploadUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseModel responseObject = null;

                try {
                    responseObject = gson.fromJson(responseString, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }

                if (responseObject != null) {
                    // A main upload resets selectedPhotoSlot to 0, so the chain below also stores
                    // its id in mainPhotoValue, whatever extra slot was tapped last.
                    if (isMain) {
                        mainPhotoValue = responseObject.value;
                        hasMainPhoto = true;
                        selectedPhotoSlot = tagNone;
                    }

                   if (selectedPhotoSlot == tagOne) {
                       photoValue1 = responseObject.value;
                   } else if(selectedPhotoSlot == 2) {
                       photoValue2 = responseObject.value;
                   } else if(selectedPhotoSlot == 3) {
                       photoValue3 = responseObject.value;
                   } else {
                       mainPhotoValue = responseObject.value;
                       hasMainPhoto = true;
                   }
                    
                    ToastUtils.showToast(responseObject.getText());
                }

                // progressDialog here is the one onStart created; the client runs onStart before
                // any result callback.
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }

                // A local broadcast on "PROFILE_ACTIVITY" with type "update" tells the profile
                // screen to reload.
                Intent intent = new Intent("PROFILE_ACTIVITY");
                intent.putExtra("type", "update");
				LocalBroadcastManager.getInstance(EditCarActivity.this).sendBroadcast(intent);

				// Set on every HTTP success, whether or not the body parsed.
				session.setHasPictureAuto(true);
			}

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }

                ToastUtils.showToast(getString(R.string.error_try_later));
            }

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(EditCarActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(getString(R.string.loading_profile));
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                // Max is in kB. The cast binds before the division, so a 2,500,000-byte file gives
                // 2,500,000 / 1024 = 2441.
                progressDialog.setMax((int) file.length() / 1024);
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress uses the same kB unit; 1,048,576 bytes written shows as 1024.
                progressDialog.setProgress((int) bytesWritten / 1024);
                progressDialog.setProgressNumberFormat(Math.round(bytesWritten / 1024) + " / " +
                        Math.round(totalSize / 1024)
                        + ValtavanApplication.getContext().getString(R.string.kB));

                super.onProgress(bytesWritten, totalSize);
            }

        });
	}

	/**
	 * Creates the record from the strings saveCar copied into the fields. autoclassid is always 1,
	 * and loc is the session city.
	 */
	private void addCar() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.add_car));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        try {
            progressDialog.show();
        } catch (Exception e) {
            // Failing to show the dialog is reported with the account id, and the request is still
            // sent.
            ErrorReporter.reportError(e, session != null ? session.getAccountId() : "");
        }

        AsyncHttpClient client = ApiClient.getSharedClient();
        // Waits up to 30 seconds for a reply.
        client.setResponseTimeout(30000);
        client.addHeader("Cookie", sessionCookie + "; " + sessionToken);
        client.addHeader("Accept-Language", session.getLanguageOrDefault());
        client.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        params.put("loc", locationId);
        params.put("autotypeid", transportType);
        params.put("autobrand", this.brand);
        params.put("automodel", this.model);
        params.put("autoclassid", 1);
        params.put("year", this.year);
        params.put("statenumber", this.stateNumber);
        params.put("color", this.color);
        // Types 1, 2, 4 and 6 send capacity and type 3 sends capacity1 and weight, matching what
        // saveCar requires for each type; other types send neither.
        if (transportType == 1 || transportType == 2 || transportType == 4 || transportType == 6)
            params.put("capacity", this.capacity);

        if (transportType == 3) {
            params.put("capacity1", this.capacity1);
            params.put("weight", this.weight);
        }

        client.post(apiUrls.getAutoCreatePageUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String responseBody) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.hide();

                ResponseModel responseObject = null;

                try {
                    responseObject = gson.fromJson(responseBody, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseBody, session != null ? session.getAccountId() : "");
                }

                if (responseObject != null) {
                    ToastUtils.showToast(responseObject.getText());
                    // SUCCESS needs value to parse as an int, which becomes the active car id. The
                    // active name is built as "brand model, number", RESULT_OK is returned and the
                    // screen closes. Other codes only show the server text.
                    switch (responseObject.getCode()) {
                        case "SUCCESS":
                            session.setActiveCarId(Integer.parseInt(responseObject.value));
                            session.setActiveCarName(brand + " " + model + ", " + stateNumber);
                            hasMainPhoto = false;
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                            FeedHelper.bindDriverFeedWithFlag(Boolean.TRUE);
                            break;
                        case "ERROR":
                            ToastUtils.showToast(responseObject.getText());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.hide();
                // Any transport failure also switches the server used by the next request.
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Refills the model spinner for brand brandId. The spinner stays disabled until a non-empty list
     * arrives. brandId <= 0 installs an empty list without a request.
     */
    private void loadModels(int brandId) {
        modelSpinner.setEnabled(false);
        // A fresh list on each call, so the previous brand's adapter keeps its own old list.
        modelNames = new ArrayList<>();

        if (brandId <= 0) {
            modelAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, modelNames);
            modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            modelSpinner.setAdapter(this.modelAdapter);
            modelSpinner.setPaddingSafe(0, 0, 0, 0);
            return;
        }

        ApiClient.sendAutoModelList(this, null, null, null, brandId, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    modelList = gson.fromJson(s, new TypeToken<Collection<AutoModelListModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, s);
                }

                if (modelList != null && modelList.size() > 0) {
                    modelSpinner.setEnabled(true);
                    for (AutoModelListModel mlm : modelList) {
                        modelNames.add(mlm.getAutomodelname());
                    }
                }

                modelAdapter = new ArrayAdapter<>(EditCarActivity.this,
                        android.R.layout.simple_spinner_item, modelNames);
                modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                modelSpinner.setAdapter(modelAdapter);
                modelSpinner.setPaddingSafe(0, 0, 0, 0);

                // The saved model is selected after setAdapter, which resets the selection.
                if (car != null && car.getAutomodel() != null && car.getAutomodel().length() > 0) {
                    // Spinner positions are list index + 1. The loop does not break, so with
                    // duplicate names the last match is selected.
                    for (int modelIndex = 0; modelIndex < modelNames.size(); modelIndex++) {
                        if (modelNames.get(modelIndex).equals(car.getAutomodel())) {
                            modelSpinner.setSelection(modelIndex + 1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed model request only switches server; the spinner stays disabled with an
                // empty list.
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Sends the same fields as addCar, keyed by carId instead of loc. The progress dialog is
     * created in onStart, which the client runs before the request.
     */
    private void updateCar() {
        AsyncHttpClient client = ApiClient.getSharedClient();
        client.addHeader("Cookie", sessionCookie + "; " + sessionToken);
        client.addHeader("Accept-Language", session.getLanguageOrDefault());
        client.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        params.put("id", carId);
        params.put("autotypeid", transportType);
        params.put("autobrand", this.brand);
        params.put("automodel", this.model);
        params.put("autoclassid", 1);
        params.put("year", this.year);
        params.put("statenumber", this.stateNumber);
        params.put("color", this.color);
        if (transportType == 1 || transportType == 2 || transportType == 4 || transportType == 6)
            params.put("capacity", this.capacity);

        if (transportType == 3) {
            params.put("capacity1", this.capacity1);
            params.put("weight", this.weight);
        }

        client.post(apiUrls.getAutoEditUrl(), params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.hide();

                ResponseModel responseObject = null;
                // A null body counts as a failure and shows the retry message.
                if (s == null) {
                    ToastUtils.showToast(getString(R.string.error_try_later));
                } else {
                    try {
                        responseObject = gson.fromJson(s, ResponseModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, s);
                    }

                    if (responseObject != null) {
                        switch (responseObject.getCode()) {
                            // SUCCESS makes the profile reload, closes the screen and rebinds the
                            // driver feed; any other code shows the server text and keeps the form
                            // open.
                            case "SUCCESS":
                                Intent intent = new Intent("PROFILE_ACTIVITY");
                                intent.putExtra("type", "update");
                                LocalBroadcastManager.getInstance(EditCarActivity.this).sendBroadcast(intent);
                                finish();
                                FeedHelper.bindDriverFeedWithFlag(Boolean.TRUE);
                                break;
                            default:
                                ToastUtils.showToast(responseObject.getText());
                                break;
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(EditCarActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    ErrorReporter.reportError(e, session != null ? session.getAccountId() : "");
                }

                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.hide();

                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

        });
    }

    /**
     * Runs on every type, brand and model selection and on every year keystroke. Types 3 and 5 get
     * economy class locally, with no request. Otherwise it waits for a brand, a model and a year
     * of at least four characters: "201" sends nothing, "2015" sends.
     */
    private void fetchCarClass() {
        brand = (String) brandSpinner.getSelectedItem();
        model = (String) modelSpinner.getSelectedItem();
        year = yearField.getText().toString().trim();

        if (transportType == 3 || transportType == 5) {
            carClassField.setText(getResources().getString(R.string.class_econom));
            return;
        }

        if (brand == null || model == null || year == null || brand.length() == 0
                || model.length() == 0 || year.length() <= 3)
            return;

        AsyncHttpClient client = ApiClient.getSharedClient();
        client.setResponseTimeout(30000);
        client.addHeader("Cookie", sessionCookie + "; " + sessionToken);
        client.addHeader("Accept-Language", session.getLanguageOrDefault());
        client.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        params.put("autobrand", this.brand);
        params.put("automodel", this.model);
        // The year goes as a number, so it must be digits by the time it is four characters long.
        params.put("year", Integer.valueOf(this.year));

        client.post(apiUrls.getFeedCheckClassAutoUrl(), params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResponseModel responseObject = null;
                try {
                    responseObject = gson.fromJson(s, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, s);
                }

                // Only SUCCESS with non-empty text overwrites the class field; any other reply
                // leaves the field as it was.
                if (responseObject != null && responseObject.code.equals("SUCCESS")
                        && !responseObject.text.equals("")) {
                    carClassField.setText(responseObject.text);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed lookup switches server and leaves the class field unchanged.
                ServerUrls.switchServer();
            }

        });
    }

	/**
	 * Walking-courier types skip validation and keep whatever brand, model and other strings were
	 * set earlier (initially empty). Without extras it creates the car; with extras it updates
	 * only when some value differs from the loaded car.
	 */
	public void saveCar() {
		if (!Transport.isWalkingCourier(transportType)) {
			// Position 0 is skipped, and position p reads name p-1.
			if (brandSpinner.getSelectedItemPosition() > 0) {
				this.brand = brandNames.get(brandSpinner.getSelectedItemPosition() - 1);
			}
			if (modelSpinner.getSelectedItemPosition() > 0) {
				this.model = modelNames.get(modelSpinner.getSelectedItemPosition() - 1);
			}

			this.year = yearField.getText().toString().trim();
			this.color = colorField.getText().toString().trim();
			this.stateNumber = stateNumberField.getText().toString().trim();

			this.capacity = capacityField.getText().toString().trim();
			this.weight = weightField.getText().toString().trim();
			this.capacity1 = capacity1Field.getText().toString().trim();

			if (this.brand == null || this.model == null || this.year == null
					|| this.color == null) {
				ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_all_fields));
				return;
			} else if (this.brand.length() == 0 || this.model.length() == 0
					|| this.year.length() == 0 || this.color.length() == 0) {
				ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_all_fields));
				return;
			} else if (this.stateNumber.length() <= 5) {
				ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_valid_state_number));
				return;
			} else if ((Integer.parseInt(this.year) < 1900)
					|| (Integer.parseInt(this.year) > (Calendar.getInstance().get(Calendar.YEAR) + 1))) {
				ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_valid_manufacture_year));
				return;
			} else if (transportType == 0) {
				ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.select_car_type));
				return;
			} else if ((transportType == 1 || transportType == 2 || transportType == 4 || transportType == 6)
					&& this.capacity.length() == 0) {
				ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_all_fields));
				return;
			} else if (transportType == 3 && (this.weight.length() == 0 || this.capacity1.length() == 0)) {
				ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_all_fields));
				return;
			}

		}

		if (extras == null) {
			addCar();
		} else {
			// nothing changed — nothing to send
			if (car != null && ((car.getAutotypeid() == null && transportType == 0)
					|| (car.getAutotypeid() != null && car.getAutotypeid().equals(transportType)))
					&& ((car.getAutobrand() == null && brand.isEmpty())
					|| (car.getAutobrand() != null && car.getAutobrand().equals(brand)))
					&& ((car.getAutomodel() == null && model.isEmpty())
					|| (car.getAutomodel() != null && car.getAutomodel().equals(model)))
					&& car.getAutoclassid().equals(1)
					&& ((car.getYear() == null && year.isEmpty())
					|| (car.getYear() != null && car.getYear().equals(year)))
					&& ((car.getStatenumber() == null && stateNumber.isEmpty())
					|| (car.getStatenumber() != null && car.getStatenumber().equals(stateNumber)))
					&& ((car.getColor() == null && color.isEmpty())
					|| (car.getColor() != null && car.getColor().equals(color)))
					&& ((car.getCapacity() == null && capacity.isEmpty())
					|| (car.getCapacity() != null && (car.getCapacity().intValue() + "").equals(capacity)))
					&& ((car.getCapacity1() == null && capacity1.isEmpty())
					|| (car.getCapacity1() != null && car.getCapacity1().toString().equals(capacity1)))
					&& ((car.getWeight() == null && weight.isEmpty())
					|| (car.getWeight() != null && car.getWeight().toString().equals(weight)))) {
				// Capacity is compared as whole-number text (4.0 becomes "4", as onCreate filled
				// the field); capacity1 and weight compare by toString. So fields left untouched
				// match the loaded car, and nothing is sent.
				return;
			}
			updateCar();
        }
    }

	/**
	 * Shown when a picked image is too small. OK only closes it, and a failure to show is
	 * reported.
	 */
	public void showIncorrectImageDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = LayoutInflater.from(this);
		@SuppressLint("InflateParams")
        View dialogLayout = inflater.inflate(R.layout.incorrect_image_layout, null);
		alertDialog.setView(dialogLayout);
		Button ok = dialogLayout.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

    }

    /**
     * A null source returns quietly. Output goes to a new cache file named "IMG_" plus a timestamp
     * to the second. The result returns through cropLauncher to handleCropResult.
     */
    public void startCrop(Uri sourceUri) {
        if (sourceUri == null) return;

        // --- создаём отдельное имя файла под результат ---
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String destinationFileName = "IMG_" + timeStamp + ".jpg";

        // куда класть результат (в кэш)
        cropOutputUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));

        // --- настраиваем оформление кроппера ---
        cropOptions = new UCrop.Options();
        cropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        // 16:9, не больше 1024x576
        uCrop = UCrop.of(sourceUri, cropOutputUri)
                .withAspectRatio(16f, 9f)
                .withMaxResultSize(1024, 576);

        // Options must be attached before getIntent, which builds the launch intent from them.
        cropOptions.setToolbarTitle(ValtavanApplication.getContext().getString(R.string.photo_cropping));
        uCrop.withOptions(cropOptions);
        cropLauncher.launch(uCrop.getIntent(this));
    }

    /**
     * Resolves the crop output to a file path, starts the upload and shows the local file at once,
     * without waiting for the server. pendingPhotoSlot 1–3 picks an extra slot; any other value
     * means the main photo.
     */
    public void saveCroppedImage(Uri resultUri) {
        String path = getRealPathFromUri(resultUri);

        if (pendingPhotoSlot == 1) {
            photoFiles[0] = new File(path);
            photoPath1 = path;
            uploadPhoto(photoFiles[0], false);

            PicassoProvider.getInstance(this).client
                    .load(photoFiles[0])
                    .placeholder(R.drawable.no_taxi_icon)
                    .error(R.drawable.no_taxi_icon_back)
                    .fit().centerCrop()
                    .into(photoView1);
        } else if (pendingPhotoSlot == 2) {
            photoFiles[1] = new File(path);
            photoPath2 = path;
            uploadPhoto(photoFiles[1], false);

            PicassoProvider.getInstance(this).client
                    .load(photoFiles[1])
                    .placeholder(R.drawable.no_taxi_icon)
                    .error(R.drawable.no_taxi_icon_back)
                    .fit()
                    .centerCrop().into(photoView2);

        } else if (pendingPhotoSlot == 3) {
            photoFiles[2] = new File(path);
            photoPath3 = path;
            uploadPhoto(photoFiles[2], false);

            PicassoProvider.getInstance(this).client
                    .load(photoFiles[2])
                    .placeholder(R.drawable.no_taxi_icon)
                    .error(R.drawable.no_taxi_icon_back)
                    .fit()
                    .centerCrop()
                    .into(photoView3);

        } else {
            mainPhotoFile = new File(path);
            mainPhotoPath = path;
            uploadPhoto(mainPhotoFile, true);

            // Drawn only while no main photo is recorded; the upload sets hasMainPhoto later, and
            // only on success.
            if (!hasMainPhoto) {
                PicassoProvider.getInstance(this).client
                        .load(mainPhotoFile)
                        .placeholder(R.drawable.no_taxi_icon)
                        .error(R.drawable.no_taxi_icon)
                        .fit().centerCrop().into(mainPhotoView);
            }

            // Hides the empty-state layout and reveals the main image and the extra-photo block.
            setImageLayout.setVisibility(View.GONE);
            mainImageLayout.setVisibility(View.VISIBLE);
            additionalPhotoBlock.setVisibility(View.VISIBLE);
            mainPhotoHint.setVisibility(View.GONE);
            // Only the main branch resets the slot; an extra slot keeps its value until the next
            // tap.
            pendingPhotoSlot = tagNone;
        }
    }

	/**
	 * For each extra view: a filled slot stores its path for viewing or deleting, then both slot
	 * fields are set before the options appear, because the dialog and the later callbacks read
	 * them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView27:
				if (!photoPath1.isEmpty()) {
					currentPhotoPath = photoPath1;
					currentPhotoEmpty = false;
				} else {
					currentPhotoEmpty = true;
				}

				pendingPhotoSlot = tagOne;
				selectedPhotoSlot = tagOne;
				showPhotoOptions(v);
				break;
			case R.id.imageView28:
				if (!photoPath2.isEmpty()) {
					currentPhotoPath = photoPath2;
					currentPhotoEmpty = false;
				} else {
					currentPhotoEmpty = true;
				}

				pendingPhotoSlot = 2;
				selectedPhotoSlot = 2;
				showPhotoOptions(v);
				break;
			case R.id.imageView29:
				if (!photoPath3.isEmpty()) {
					currentPhotoPath = photoPath3;
					currentPhotoEmpty = false;
				} else {
					currentPhotoEmpty = true;
				}

				pendingPhotoSlot = 3;
                selectedPhotoSlot = 3;
                showPhotoOptions(v);
				break;
		}
	}


	/**
	 * Order matters: views and adapters first, then the extras fill the form, then the listeners
	 * are attached and the brand list is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted white to match the toolbar title.
        Drawable backArrow = getResources().getDrawable(R.drawable.back_icon);
        backArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        toolbar.setTitleTextColor(Color.WHITE);

		// A single source-choice dialog is built here and reused by the main photo view and the
		// hint text.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		@SuppressLint("InflateParams")
        View photoUploadTypeLayout = inflater.inflate(R.layout.new_form_upload, null);
		Button takePhoto = photoUploadTypeLayout.findViewById(R.id.takePhoto);
		Button pickFromGallery = photoUploadTypeLayout.findViewById(R.id.pickfromGallery);
		takePhoto.setOnClickListener(v -> onTakePhotoClicked(alertDialog, v));
        pickFromGallery.setOnClickListener(v -> onPickPhotoClicked(alertDialog, v));
		alertDialog.setView(photoUploadTypeLayout);


		photoFiles = new File[3];
		photoViews = new ImageView[3];

		session = new PreferenceStore(getApplicationContext());
		sessionCookie = session.getSessionId();
		sessionToken = session.getAtForm();
		userAgent = session.getUserAgent();

		// The city id must be numeric text; a null id leaves locationId at 0.
		if (session.getCityId() != null)
			locationId = Integer.parseInt(session.getCityId().trim());

        if (sessionCookie != null) {
            sessionCookie = sessionCookie.trim();
        }

        if (sessionToken != null) {
            sessionToken = sessionToken.trim();
        }

        requirementsLayout = findViewById(R.id.requirementsLayout);
        requirementsFullLayout = findViewById(R.id.requirementsFullLayout);
        // Toggles the full requirements panel on each tap, using the click count's parity.
        requirementsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requirementsClicks += 1;
				if (requirementsClicks % 2 == 1) requirementsFullLayout.setVisibility(View.VISIBLE);
				else requirementsFullLayout.setVisibility(View.GONE);
			}
		});
        Log.i("Android", "Android ID : " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        brandSpinner = findViewById(R.id.card_mark);
        transportTypeSpinner = findViewById(R.id.transport_type);
        modelSpinner = findViewById(R.id.editText9);
        yearField = findViewById(R.id.editText10);
        carClassField = findViewById(R.id.editTextCarClass);
        colorField = findViewById(R.id.editText11);
        stateNumberField = findViewById(R.id.editText12);
        markLayout = findViewById(R.id.car_mark_layout);
        modelLayout = findViewById(R.id.car_model_layout);
        weightView = findViewById(R.id.editText17);
        capacity1View = findViewById(R.id.editText18);
        // Drops a whole inserted chunk if any character in it is not a letter or digit, so pasting
        // "AB 12" inserts nothing. Returning null keeps the input as typed.
        InputFilter alphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // After that filter, input is capped at 20 characters and upper-cased.
        stateNumberField.setFilters(new InputFilter[]{alphaNumericFilter, new InputFilter.LengthFilter(20), new InputFilter.AllCaps()});

        capacityField = findViewById(R.id.editText16);
        // weightField and capacity1Field are bound to the same views as weightView and capacity1View.
        weightField = findViewById(R.id.editText17);
        capacity1Field = findViewById(R.id.editText18);
        photosBigLayout = findViewById(R.id.photosBigLayout);

        setImageLayout = findViewById(R.id.setImageLayout);
        mainImageLayout = findViewById(R.id.main_img);
        mainPhotoView = findViewById(R.id.imageView24);
        mainPhotoHint = findViewById(R.id.textView53);
        topTextView = findViewById(R.id.topTextView);
        scrollView = findViewById(R.id.scrollView);
        carDataLayout = findViewById(R.id.carData);
        moreButton = findViewById(R.id.more);
        saveButton = findViewById(R.id.saveCarButton);
        carTitleView = findViewById(R.id.textViewCar);
        additionalPhotoBlock = findViewById(R.id.additionalPhotoBlock);

        photosLayout = findViewById(R.id.photosLayout);
        photoView1 = findViewById(R.id.imageView27);
        photoView2 = findViewById(R.id.imageView28);
        photoView3 = findViewById(R.id.imageView29);
        photoViews[0] = photoView1;
        photoViews[1] = photoView2;
        photoViews[2] = photoView3;

        photoViews[0].setOnClickListener(this);
        photoViews[1].setOnClickListener(this);
        photoViews[2].setOnClickListener(this);

        // Stays disabled until loadModels finds at least one model.
        modelSpinner.setEnabled(false);

		// Rows follow Transport's order, the same order as the keys of transportNames.
		typeAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, Transport.toArrayList(EditCarActivity::getTransportName));
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		transportTypeSpinner.setAdapter(typeAdapter);
		transportTypeSpinner.setPaddingSafe(0, 0, 0, 0);

        extras = getIntent().getExtras();
        if (extras != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_car));

            try {
                // A parse failure is reported and leaves car null, so the branch below treats it
                // like a missing car.
                car = gson.fromJson(extras.getString("car"), DriverCarModel.class);
                carPosition = extras.getInt("position");
            } catch (Exception e) {
				String accountId = session != null ? session.getAccountId() : "";
                ErrorReporter.reportError(e, extras.getString("car"), accountId);
            }

			if (car == null) {
				carId = extras.getString("carId");
				try {
					// selectedType must be all digits and is used directly as the spinner
					// position.
					if (extras.getString("selectedType").matches("\\d+")) {
						selectedType = Integer.parseInt(extras.getString("selectedType"));
						transportTypeSpinner.setSelection(selectedType);
					}
				} catch (Exception e) {
					ErrorReporter.reportError(e, e);
				}
			} else {
				carId = car.getAutoid() + "";

				if (car.getAutobrand() != null) {
					int brandIndex = 0;
					for (int i = 0; i < brandNames.size(); i++) {
						if (brandNames.get(i).equals(car.getAutobrand())) {
							brandIndex = i;
							break;
						}
					}
					brandSpinner.setSelection(brandIndex + 1);
				}

				if (car.getYear() != null) {
					yearField.setText(car.getYear());
				}

				if (car.getAutoclassname() != null) {
					carClassField.setText(car.getAutoclassname());
				}

				if (car.getColor() != null) {
					String color = car.getColor();
					colorField.setText(color);
				}

				if (car.getStatenumber() != null) {
					stateNumberField.setText(car.getStatenumber());
				}

				if (car.getAutotypeid() != null) {
					int typeIndex = 0;
					// typeIndex ends as the 1-based position of the car's type among the keys, so
					// the second key gives 2. With no match it ends at the key count.
					for (Map.Entry<Integer, String> type : transportNames.entrySet()) {
						typeIndex++;
						if (type.getKey().equals(car.getAutotypeid())) {
							break;
						}
					}


					transportTypeSpinner.setSelection(typeIndex);
				}

				// Via the profile, the title comes from the car unless its model is null.
				// Otherwise the session's active car name is used, unless that name is empty.
				if(extras.getBoolean("isOpenedViaProfile"))
				 {
					String carName = car.getAutobrand() + " " + car.getAutomodel() + ", " + car.getStatenumber();

					if (car.getAutomodel() != null) {
						carTitleView.setText(carName);
					} else {
						String tempCarName = session.getActiveCarName();
						carTitleView.setText(tempCarName);
					}
				} else {
					String tempCarName = session.getActiveCarName();
					if (!tempCarName.isEmpty())
						carTitleView.setText(tempCarName);
					else {
						String carName = car.getAutobrand() + " " + car.getAutomodel() + ", " + car.getStatenumber();
						carTitleView.setText(carName);
					}
				}


				// A server main photo switches the layout to the filled state and marks
				// hasMainPhoto, so a tap opens the look/delete menu.
				if (car.getMain_pic_full().length() > 0) {
					String imageUrl = apiUrls.getBaseUrl() + car.getMain_pic_full();
					setImageLayout.setVisibility(View.GONE);
					mainImageLayout.setVisibility(View.VISIBLE);
                    additionalPhotoBlock.setVisibility(View.VISIBLE);
                    mainPhotoHint.setVisibility(View.GONE);
                    PicassoProvider.getInstance(this).client
                            .load(imageUrl.isEmpty() ? null : imageUrl)
                            .placeholder(R.drawable.no_taxi_icon)
							.error(R.drawable.no_taxi_icon)
							.fit().centerCrop().into(mainPhotoView);
					hasMainPhoto = true;
				}

				if (car.getPics_full().size() > 0) {
					for (String pic : car.getPics_full()) {
						// Only the first three server pictures are shown, each in the slot of its
						// list index. indexOf finds the first equal entry, so duplicate URLs share
						// one slot.
						if (car.getPics_full().indexOf(pic) < 3) {
							String imageUrl = apiUrls.getBaseUrl() + car.getPics_full().get(car.getPics_full().indexOf(pic));

							PicassoProvider.getInstance(this).client
									.load(imageUrl.isEmpty() ? null : imageUrl)
                                    .placeholder(R.drawable.no_taxi_icon)
                                    .error(R.drawable.no_taxi_icon)
                                    .fit().centerCrop().into(photoViews[car.getPics_full().indexOf(pic)]);
                            if (car.getPics_full().indexOf(pic) == 0) {
                                // Full URLs without the package string make view and delete treat
                                // these as server photos.
                                photoPath1 = apiUrls.getBaseUrl() + pic;
                            } else if (car.getPics_full().indexOf(pic) == 1) {
                                photoPath2 = apiUrls.getBaseUrl() + pic;

                            } else if (car.getPics_full().indexOf(pic) == 2) {
                                photoPath3 = apiUrls.getBaseUrl() + pic;

                            }
                        }
                    }
                }

                if (car.getCapacity() != null) {
                    capacityField.setVisibility(View.VISIBLE);
                    // Shown as a whole number, so 4.0 becomes "4", the form saveCar compares
                    // against.
                    capacityField.setText(((int) car.getCapacity().doubleValue()) + "");
                }
                if (car.getCapacity1() != null) {
                    capacity1Field.setVisibility(View.VISIBLE);
                    capacity1Field.setText(car.getCapacity1() + "");
                }
                if (car.getWeight() != null) {
                    weightField.setVisibility(View.VISIBLE);
                    weightField.setText(car.getWeight() + "");
                }
                List<Integer> typeCodes = new ArrayList<>(transportNames.keySet());
                // Selects the car's type again as key index + 1. An unknown type gives index -1,
                // and so position 0.
                transportTypeSpinner.setSelection(typeCodes.indexOf(car.getAutotypeid()) + 1);
            }

            if (extras.getBoolean("bottom")) {
                // Posted so the scroll runs after layout, once the full height is known.
                scrollView.post(this::scrollToBottom);
            }
			
			// "edit" shows only the data form; "change_photo" shows only the photos and changes
			// the title.
			if ("edit".equals(extras.getString("mode"))) {
				photosBigLayout.setVisibility(View.GONE);
				carDataLayout.setVisibility(View.VISIBLE);
				saveButton.setText(getString(R.string.save));
				saveButton.setVisibility(View.VISIBLE);
				mode = "";

			} else if ("change_photo".equals(extras.getString("mode"))) {
				carDataLayout.setVisibility(View.GONE);
				saveButton.setText(getString(R.string.back));
				saveButton.setVisibility(View.GONE);
				mode = "change_photo";
				getSupportActionBar().setTitle(getResources().getString(R.string.car_photo));
			}

            // The source dialog shows "brand model, number" only when all three values are
            // present.
            TextView photoCarModel = photoUploadTypeLayout.findViewById(R.id.carModel);
            TextView photoDesc = photoUploadTypeLayout.findViewById(R.id.desc);
            if (car != null) {
                if (car.getAutobrand() != null && car.getAutomodel() != null
                        && car.getStatenumber() != null) {
                    String photoUploadTypeTitle = car.getAutobrand() + " "
                            + car.getAutomodel() + ", " + car.getStatenumber();
                    photoCarModel.setText(photoUploadTypeTitle);
                }
            }
            String photoUploadTypeDescription = getString(R.string.take_photo_like_example);
            photoDesc.setText(photoUploadTypeDescription);

            // The hint offers the same source dialog as the main photo view.
            mainPhotoHint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.show();
                }
            });
        } else {
            // Add mode: no car, so the photo section stays hidden.
            getSupportActionBar().setTitle(ValtavanApplication.getContext().getString(R.string.add_car));
            photosBigLayout.setVisibility(View.GONE);
        }

        // Maps the row to its type code and shows the matching fields: capacity for the first
        // group, weight and capacity1 for trucks, none for tow trucks. Walking types and 0 hide
        // the car fields altogether.
        transportTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (!"change_photo".equals(mode)) {
                    photosBigLayout.setVisibility(View.GONE);
                }
                // Runs before transportType is updated below, so it sees the previously selected
                // type.
                fetchCarClass();
                if (position >= 0) {
                    // Position indexes the keys in insertion order, the same order the adapter was
                    // built in.
                    transportType = new ArrayList<>(transportNames.keySet()).get(position);

                    if (transportType == Transport.TransportType.CAR.code ||
                            transportType == Transport.TransportType.STATION_WAGON.code ||
                            transportType == 4 ||
                            transportType == Transport.TransportType.MINIVAN.code) {
                        setExtraFieldsVisible(false, transportType);
                        if (transportType == Transport.TransportType.CAR.code
                                && transportType == Transport.TransportType.MINIVAN.code
                                && capacityField.getText().length() == 0) {
                            capacityField.setText("4");
                        }

                        capacityField.setVisibility(View.VISIBLE);
                        weightField.setVisibility(View.GONE);
                        capacity1Field.setVisibility(View.GONE);
                    } else if (transportType == Transport.TransportType.TRUCKS.code) {
                        setExtraFieldsVisible(false, transportType);
                        // Trucks and tow trucks always get economy class, as fetchCarClass sets
                        // for types 3 and 5.
                        carClassField.setText(getResources().getString(R.string.class_econom));

                        capacityField.setVisibility(View.GONE);
                        weightField.setVisibility(View.VISIBLE);
                        capacity1Field.setVisibility(View.VISIBLE);
                    } else if (transportType == Transport.TransportType.TOW_TRUCK.code) {
                        setExtraFieldsVisible(false, transportType);
                        carClassField.setText(getResources().getString(R.string.class_econom));

                        capacityField.setVisibility(View.GONE);
                        weightField.setVisibility(View.GONE);
                        capacity1Field.setVisibility(View.GONE);
                    } else if (transportType == Transport.TransportType.COURIER.code || transportType == Transport.TransportType.BIKE.code
                            || transportType == Transport.TransportType.SCOOTER.code || transportType == Transport.TransportType.MOPED.code) {
                        setExtraFieldsVisible(true, transportType);
                    } else if (transportType == 0) {
                        setExtraFieldsVisible(true, transportType);
                    }
                } else if (position == -1) {
                    // -1 means no row is selected, handled like type 0.
                    setExtraFieldsVisible(true, 0);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Main photo taps go through onMainPhotoClicked, which picks between the source dialog and
        // the look/delete menu.
        mainPhotoView.setOnClickListener(v -> onMainPhotoClicked(alertDialog, v));

        // In change_photo mode the bottom button just closes the screen; otherwise it saves.
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode != null && mode.equals("change_photo")) {
                    finish();
                } else {
                    saveCar();
                }
            }
        });

        // Names are appended in server order, so list index i is spinner position i+1. A failure
        // only switches server, leaving brands empty.
        ApiClient.sendAutoBrandList(this, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    brandList = gson.fromJson(response, new TypeToken<Collection<AutoBrandListModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, response);
                }

                if (brandList != null) {
                    for (AutoBrandListModel blm : brandList) {
                        brandNames.add(blm.getAutoBrandName());
                    }

                    brandAdapter = new ArrayAdapter<>(EditCarActivity.this,
                            android.R.layout.simple_spinner_item, brandNames);
                    brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    brandSpinner.setAdapter(brandAdapter);
                    brandSpinner.setPaddingSafe(0, 0, 0, 0);

                    // The loaded car's brand is selected here because names exist only once this
                    // reply arrives.
                    if (car != null && car.getAutobrand() != null && car.getAutobrand().length() > 0) {
                        for (int i = 0; i < brandNames.size(); i++) {
                            if (brandNames.get(i).equals(car.getAutobrand())) {
                                brandSpinner.setSelection(i + 1);
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });

		brandSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int brandId;
				if (position < 0) {
					brandId = 0;
				} else {
					// Position indexes brandList directly. Below 0 means nothing is chosen, and
					// loadModels(0) empties the models without a request.
					brandId = brandList.get(position).getId();
				}
				loadModels(brandId);
				fetchCarClass();
			}

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        yearField.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		// Each edit of the year starts a class lookup; fetchCarClass itself skips years shorter
		// than four characters.
		yearField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fetchCarClass();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        modelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                fetchCarClass();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
		
		// Initial field visibility follows the loaded car's type, or 0 (car fields hidden) when
		// there is none.
		if (car != null && car.autotypeid != null) {
			updateFieldsForType(car.autotypeid);
		} else {
			updateFieldsForType(transportType);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes the screen without saving.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


	/**
	 * Reads the DATA column of the first row. A null cursor falls back to the Uri's own path.
	 */
	public String getRealPathFromUri(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return contentUri.getPath();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String ret = cursor.getString(column_index);
        cursor.close();
        return ret;
    }

    /**
     * nameResId is the transport's string resource id.
     */
    private static String getTransportName(Integer nameResId) {
		return ValtavanApplication.getContext().getString(nameResId);
	}

	private void scrollToBottom() {
		scrollView.fullScroll(View.FOCUS_DOWN);
	}

    /**
     * Same lookup as getTransportName, used to build the static transportNames map.
     */
    private static String getTransportNameForMap(Integer nameResId) {
		return ValtavanApplication.getContext().getString(nameResId);
	}

	/**
	 * Posts to a delete URL with the session headers, off the main thread. It returns the body of
	 * a 200 reply or of the error stream, or null when there is no error stream or the request
	 * throws. Slot 1–3 clears that extra view; any other value clears the main photo.
	 */
	public class PhotoDeleteTask extends AsyncTask<String, Void, String> {
		private int slot;

		public PhotoDeleteTask(Integer slot) {
			this.slot = slot;
		}

		@Override
		protected String doInBackground(String... params) {
			String apiURL = params[0];
			try {
				URL url = new URL(apiURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				// Same "cookie; token" Cookie format as the other requests.
				connection.setRequestProperty("Cookie", sessionCookie + "; " + sessionToken);
				connection.setRequestProperty("Accept-Language", session.getLanguageOrDefault());
				connection.setRequestProperty("User-Agent", userAgent);

				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					String response = StreamUtils.readStream(inputStream);
					inputStream.close();
					connection.disconnect();
					return response;
				} else {
					InputStream inputStream = connection.getErrorStream();
					if (inputStream != null) {
						String response = StreamUtils.readStream(inputStream);
						inputStream.close();
						connection.disconnect();
						return response;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				String accountId = session != null ? session.getAccountId() : "";
				ErrorReporter.reportError(e, apiURL, userAgent, accountId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// progressDialog is the one onPreExecute created for this task.
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}

			// Only a SUCCESS answer clears the slot on screen and resets the has-picture flag; any
			// other body only shows its text.
			if (result == null) {
				ToastUtils.showToast(getString(R.string.error_try_later));
			} else {
                ResponseModel response = new ResponseModel();
                try {
                    response = new Gson().fromJson(result, ResponseModel.class);
                } catch (Exception e) {
                    // A body that does not parse leaves the empty model with the delete error
                    // text.
                    response.setText(getString(R.string.error_try_delete));
                }

                ToastUtils.showToast(response.getText());
                if (!"SUCCESS".equals(response.getCode())) {
                    // The photo is still on the server, so it stays on screen.
                    return;
                }
                if (slot == 1) {
                    photoPath1 = "";
                    photoViews[0].setImageResource(R.drawable.no_taxi_icon_back);
				} else if (slot == 2) {
					photoPath2 = "";
                    photoViews[1].setImageResource(R.drawable.no_taxi_icon_back);
				} else if (slot == 3) {
					photoPath3 = "";
                    photoViews[2].setImageResource(R.drawable.no_taxi_icon_back);
				} else {
                    mainPhotoPath = "";
                    mainPhotoView.setImageResource(R.drawable.ic_empty_main);
                    hasMainPhoto = false;
                    mainPhotoHint.setVisibility(View.VISIBLE);
                    additionalPhotoBlock.setVisibility(View.GONE);
				}

                // Any successful delete clears hasPictureAuto, even one for an extra slot.
                session.setHasPictureAuto(false);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Replaces any earlier dialog in the field, so onPostExecute hides this one.
            progressDialog = new ProgressDialog(EditCarActivity.this);
            progressDialog.setTitle(getString(R.string.loading));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);

            try {
                progressDialog.show();
            } catch (Exception e) {
				String accountId = session != null ? session.getAccountId() : "";
				ErrorReporter.reportError(e, accountId);
			}

			super.onPreExecute();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the resources use the app's chosen locale.
        Context context = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Android 13 (TIRAMISU) and later need READ_MEDIA_IMAGES; older versions need
     * READ_EXTERNAL_STORAGE. After a grant, the launcher callback runs this method again, which
     * now opens the picker.
     */
    public void pickImageFromGallery() {
        String permission;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }

        if (!PermissionHelper.hasPermission(permission)) {
            storagePermissionLauncher.launch(permission);
        } else {
            galleryLauncher.launch("image/*");
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile puts random characters between prefix and suffix, so two calls in the
        // same second still get distinct files. The directory is the app's own pictures folder on
        // external storage.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(
                imageFileName,  /* префикс */
                ".jpg",         /* суффикс */
                storageDir      /* папка */
        );
    }

    private final ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(
            new RequestPermission(), granted -> {
                // A refusal does nothing, and the gallery simply does not open.
                if (granted) {
                    pickImageFromGallery();
                }
            }
    );

    private final ActivityResultLauncher<String> galleryLauncher = registerForActivityResult(new GetContent(), this::onGalleryImagePicked);

    /**
     * Starts the camera intent built in openCamera; only the result code is used.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new StartActivityForResult(),
            this::onCameraResult
    );

    /**
     * Starts UCrop with the intent from startCrop and passes its result to handleCropResult.
     */
    private ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new StartActivityForResult(),
            this::handleCropResult);
}
