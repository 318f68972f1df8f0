/*
 * Guides the user through taking a set number of photos for an approval check and then uploads
 * them. onCreate opens camera 0, deletes earlier pictures from a cache folder and loads the
 * pending check model from PreferenceStore. The model's sketch and mask URL arrays are indexed by
 * how many photos photoPaths already holds, so each shot gets its own hint image and overlay.
 * pictureCallback saves each capture and shows a preview; the next button then either prepares the
 * following shot or, once photo_count is reached, calls uploadPhotos. uploadPhotos posts the
 * downscaled photos as multipart form data, and a successful reply clears the stored check and
 * shows the server's text in a dialog whose OK button closes the activity.
 */
package kz.valtavan.aparupassenger.approvementcheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.model.CheckApprovementModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.camera.CameraPreview;

import app.common.PicassoProvider;
import app.common.ImageLoader;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;

/**
 * Registers itself as the click listener for every button in the layout, so all user actions go
 * through the single onClick switch below.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * Static, so the chosen camera index outlives this instance; openCamera overwrites it on each
     * successful open, and the switch-camera branch of onClick toggles it.
     */
    private static int cameraId;
    private FrameLayout cameraContainer;
    private Button nextButton;
    private Button okButton;
    private ImageView captureButton;
    private ImageView flashButton;
    private ImageView changeCameraButton;
    private ImageView previewImage;
    private ImageView compressedImage;
    private ImageView compressedImage2;
    private ImageView compressedImage3;
    private ImageView tipImage;
    private ImageView maskImage;
    private RelativeLayout cameraLayout;
    private RelativeLayout previewLayout;
    private RelativeLayout tipLayout;
    private File picsDir;
    private CheckApprovementModel approvementModel;
    private Gson gson = new Gson();
    private ServerUrls endpoints = new ServerUrls();
    /**
     * Absolute paths of saved captures in capture order. Its size is also the index of the next
     * photo, which selects entries of sketchUrls and maskUrls and is compared with photo_count.
     */
    private ArrayList<String> photoPaths = new ArrayList();
    /**
     * Flash state is kept in the range 1..3; nextFlashMode advances it and updateFlashIcon maps it
     * to an icon.
     */
    private int flashMode = 1;
    ImageLoader imageLoader = new ImageLoader(ValtavanApplication.getContext());

    /**
     * Server-relative image paths, one per photo position; a null or empty entry is turned into a
     * null load target instead of being prefixed with the base URL.
     */
    private String[] sketchUrls, maskUrls;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleWrapper before it reaches super, so resources and
        // strings for this activity resolve through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown by a branch, such as a camera call failing, is caught at the end
        // and reported to the user as a toast.
        try {
            boolean hasSketch = true;
            switch (v.getId()) {
                case R.id.button_capture:
                    // Capture is asynchronous; the result arrives in pictureCallback, which saves
                    // the file and switches to the preview layout.
                    this.camera.takePicture(null, null, this.pictureCallback);
                    break;
                case R.id.cancelImageView:
                    // Discards the most recent capture so that the same photo position is shot
                    // again, then returns from preview to the live camera view.
                    this.photoPaths.remove(this.photoPaths.size() - 1);
                    this.cameraLayout.setVisibility(View.VISIBLE);
                    this.previewLayout.setVisibility(View.GONE);
                    this.cameraPreview.startPreview();
                    return;
                case R.id.changeCameraButton:
                    // Camera.CameraInfo.CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, and
                    // these values are passed to openCamera as the camera index, so each click
                    // alternates between index 0 and index 1.
                    if (cameraId == 0) {
                        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    } else {
                        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                    // The current camera is released before the other one is opened, and the
                    // preview is then pointed at the new instance.
                    this.camera.release();
                    this.camera = null;
                    this.camera = openCamera(cameraId);
                    this.cameraPreview.setCamera(this.camera);
                    return;
                case R.id.compressedImage:
                    // Enlarges the sketch for the photo now being taken. For example, with one
                    // photo saved, photoPaths.size() is 1, so sketchUrls[1] is shown.
                    zoomToImage(this.compressedImage, (sketchUrls[this.photoPaths.size()] == null || sketchUrls[this.photoPaths.size()].isEmpty()) ? null : this.endpoints.getBaseUrl() + sketchUrls[this.photoPaths.size()]);
                    return;
                case R.id.flashButton:
                    // Advances the stored flash state, passes it to the preview, and then redraws
                    // the button to match.
                    this.cameraPreview.setFlashMode(nextFlashMode());
                    updateFlashIcon();
                    return;
                case R.id.nextButton:
                    // Once the number of saved photos equals photo_count, the same button uploads
                    // instead of advancing. pictureCallback has already relabelled it by then.
                    if (this.photoPaths.size() == this.approvementModel.getPhoto_count()) {
                        uploadPhotos();
                        return;
                    }
                    // Prepares the next shot: the tip overlay is shown and the capture controls
                    // are hidden until okCameraButton is pressed. The mask is set invisible while
                    // its new image loads.
                    this.tipLayout.setVisibility(View.VISIBLE);
                    this.captureButton.setVisibility(View.GONE);
                    this.flashButton.setVisibility(View.GONE);
                    this.changeCameraButton.setVisibility(View.GONE);
                    this.maskImage.setVisibility(View.INVISIBLE);

                    // Uses the same index as the sketch, so after two photos maskUrls[2] and
                    // sketchUrls[2] describe the third shot.
                    if (maskUrls != null)
                        imageLoader.load((maskUrls[this.photoPaths.size()] == null || maskUrls[this.photoPaths.size()].isEmpty()) ? null : this.endpoints.getBaseUrl() + maskUrls[this.photoPaths.size()], this.maskImage);

                    PicassoProvider.getInstance(this).client.load((sketchUrls[this.photoPaths.size()] == null || sketchUrls[this.photoPaths.size()].isEmpty()) ? null : this.endpoints.getBaseUrl() + sketchUrls[this.photoPaths.size()]).placeholder(R.drawable.custom_progress).into(this.tipImage);
                    PicassoProvider instance = PicassoProvider.getInstance(this);
                    // hasSketch decides whether the thumbnail gets a full URL or a null target.
                    if (this.sketchUrls[this.photoPaths.size()] == null || this.sketchUrls[this.photoPaths.size()].isEmpty()) {
                        hasSketch = false;
                    }
                    instance.client.load(hasSketch ? this.endpoints.getBaseUrl() + this.sketchUrls[this.photoPaths.size()] : null).placeholder(R.drawable.custom_progress).fit().into(this.compressedImage);

                    this.cameraLayout.setVisibility(View.VISIBLE);
                    this.previewLayout.setVisibility(View.GONE);
                    // A failure to restart the preview is reported and not shown as a toast,
                    // because this inner catch handles it before the outer one can.
                    try {
                        this.camera.startPreview();
                        return;
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                        return;
                    }
                case R.id.okCameraButton:
                    // Dismisses the tip and restores the capture controls and the mask overlay
                    // that the next-button branch hid.
                    this.tipLayout.setVisibility(View.GONE);
                    this.captureButton.setVisibility(View.VISIBLE);
                    this.flashButton.setVisibility(View.VISIBLE);
                    this.changeCameraButton.setVisibility(View.VISIBLE);
                    this.maskImage.setVisibility(View.VISIBLE);
                    return;
                // Ids not listed above, including compressedImage2 and compressedImage3, which
                // onCreate also registers, fall through here and do nothing.
                default:
                    return;
            }
        } catch (Exception ignored) {
            ToastUtils.showToast("Проблемы с камерой    ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_layout);
        // Devices without a camera feature leave at once, before any preference or camera work is
        // done.
        if (!hasCameraFeature()) {
            finish();
            return;
        }
        // session must be assigned before keepScreenOn, which reads preferences from it, and
        // before the check model is read further down.
        session = new PreferenceStore(this);
        keepScreenOn();
        // The platform's short animation time is used as the duration of both directions of the
        // zoom in zoomToImage.
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        Camera openCamera = openCamera(0);
        this.camera = openCamera;
        // openCamera returns null when Camera.open throws, and in that case the activity shows a
        // message and closes.
        if (openCamera == null) {
            ToastUtils.showToast(getString(R.string.camera_not_available));
            finish();
            return;
        }
        // Clear photos left from a previous check
        File file = new File(getCacheDir().getAbsolutePath() + "/picsApproveCheck");
        this.picsDir = file;
        // Empties the cache folder so that files from an earlier session never mix with the new
        // photos. Subdirectories are not removed, because File.delete fails on a non-empty
        // directory.
        if (file.isDirectory() && this.picsDir.list() != null && this.picsDir.list().length > 0) {
            for (String fileName : this.picsDir.list()) {
                new File(this.picsDir, fileName).delete();
            }
        }

        this.cameraPreview = new CameraPreview(this, this.camera);
        this.cameraContainer = (FrameLayout) findViewById(R.id.cameraStream);
        this.cameraContainer.addView(this.cameraPreview);

        this.maskImage = (ImageView) findViewById(R.id.maskImage);
        this.nextButton = (Button) findViewById(R.id.nextButton);
        this.okButton = (Button) findViewById(R.id.okCameraButton);
        this.captureButton = (ImageView) findViewById(R.id.button_capture);
        this.flashButton = (ImageView) findViewById(R.id.flashButton);
        this.changeCameraButton = (ImageView) findViewById(R.id.changeCameraButton);
        ImageView cancelImageView = (ImageView) findViewById(R.id.cancelImageView);
        this.previewImage = (ImageView) findViewById(R.id.previewImageView);
        this.compressedImage = (ImageView) findViewById(R.id.compressedImage);
        this.compressedImage2 = (ImageView) findViewById(R.id.compressedImage2);
        this.compressedImage3 = (ImageView) findViewById(R.id.compressedImage3);
        this.tipImage = (ImageView) findViewById(R.id.tipImage);
        this.cameraLayout = (RelativeLayout) findViewById(R.id.cameraLayout);
        this.previewLayout = (RelativeLayout) findViewById(R.id.previewLayout);
        this.tipLayout = (RelativeLayout) findViewById(R.id.tipLayout);
        this.captureButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.changeCameraButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
        this.compressedImage.setOnClickListener(this);
        this.compressedImage2.setOnClickListener(this);
        this.compressedImage3.setOnClickListener(this);
        // The check to photograph comes from stored preferences; without one there is nothing to
        // capture, so the activity finishes.
        this.approvementModel = this.session.getCheckApprovement();
        if (this.approvementModel == null) {
            finish();
            return;
        }
        this.sketchUrls = this.approvementModel.getSketch();
        // The first sketch appears both as the clickable thumbnail and as the tip overlay, which
        // is shown at once so the user sees the hint before the first shot.
        if (this.sketchUrls != null && this.sketchUrls.length > 0) {
            this.compressedImage.setVisibility(View.VISIBLE);
            PicassoProvider picassoProvider = PicassoProvider.getInstance(this);
            picassoProvider.client.load((this.sketchUrls[0] == null || this.sketchUrls[0].isEmpty()) ? null : this.endpoints.getBaseUrl() + this.sketchUrls[0]).placeholder(R.drawable.custom_progress).fit().into(this.compressedImage);

            this.tipLayout.setVisibility(View.VISIBLE);
            PicassoProvider picassoProvider2 = PicassoProvider.getInstance(this);
            picassoProvider2.client.load((this.sketchUrls[0] == null || this.sketchUrls[0].isEmpty()) ? null : this.endpoints.getBaseUrl() + this.sketchUrls[0]).placeholder(R.drawable.custom_progress).into(this.tipImage);
        }

        maskUrls = this.approvementModel.getMask();
        if (this.maskUrls != null && this.maskUrls.length > 0) {
            // A null or empty first mask path becomes a null target; otherwise it is prefixed with
            // the server base URL.
            String path = maskUrls[0] == null ? null : (maskUrls[0].isEmpty() ? null : this.endpoints.getBaseUrl() + this.maskUrls[0]);
            imageLoader.load(path, this.maskImage);
        }
    }

    @Override
    protected void onDestroy() {
        // Camera teardown at destroy is delegated to the preview, which holds its own reference;
        // onPause has already released this.camera through releaseCamera.
        CameraPreview cameraPreview = this.cameraPreview;
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera in onPause frees the device for other apps; onResume opens it
        // again.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause this.camera is null, so camera index 0 is opened again. Through openCamera
        // this also resets cameraId to 0, even if the front camera was in use before.
        if (this.camera == null) {
            this.camera = openCamera(0);
            this.cameraPreview.restartWithCamera(this.camera);
        }
    }

    private boolean hasCameraFeature() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns the opened camera, or null after reporting the exception. cameraId is updated only
     * when Camera.open succeeds.
     */
    public static Camera openCamera(int i) {
        Camera camera = null;
        try {
            camera = Camera.open(i);
            cameraId = i;
            return camera;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return camera;
        }
    }

    private int nextFlashMode() {
        // Cycles 1 to 2 to 3 and then back to 1: from 3 the increment gives 4, which wraps to 1.
        this.flashMode++;
        if (this.flashMode >= 4) {
            this.flashMode = 1;
        }
        return this.flashMode;
    }

    /**
     * Decodes a photo to a bitmap 800 pixels wide that keeps its aspect ratio, or returns null on
     * an I/O error. It reads the file twice: first only the bounds, then the pixels with a
     * power-of-two sample size.
     */
    private Bitmap loadScaledBitmap(final String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(path)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            // Height matching a width of 800 at the photo's aspect ratio. For example, a 4000x3000
            // photo gives 800 / (4000 / 3000) = 600.
            final int targetHeight = (int) (800.0d / (((double) options.outWidth) / ((double) options.outHeight)));
            int sampleSize = 1;
            // Doubles the sample size while halving again would still leave the image at least 800
            // by targetHeight. For 4000x3000: at 1, 2000>=800 and 1500>=600, so it becomes 2; at
            // 2, 1000 and 750 pass, so it becomes 4; at 4, 500<800 stops the loop. The decode is
            // then 1000x750.
            while (options.outWidth / sampleSize / 2 >= 800 && options.outHeight / sampleSize / 2 >= targetHeight) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            Bitmap decodeStream;
            try (FileInputStream decodeInput = new FileInputStream(path)) {
                decodeStream = BitmapFactory.decodeStream(decodeInput, null, options2);
            }
            // The exact resize happens here: the 1000x750 decode becomes 800x600. The height is
            // recomputed from the decoded size because sampling can round the dimensions.
            return Bitmap.createScaledBitmap(decodeStream, 800, (int) (800.0d / (((double) decodeStream.getWidth()) / ((double) decodeStream.getHeight()))), false);
        } catch (IOException e) {
            ErrorReporter.reportError(e);
            return null;
        }
    }

    private File createImageFile() {
        // Returns null when the folder is missing and cannot be created, and pictureCallback then
        // ignores the capture.
        if (!this.picsDir.exists() && !this.picsDir.mkdirs()) {
            return null;
        }
        // The name uses the time down to the second, with a jpg extension, inside the folder that
        // onCreate empties.
        return new File(this.picsDir.getPath() + File.separator + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
    }

    private void releaseCamera() {
        // The steps run in order: stop the preview, remove the preview callback, then release the
        // camera. The field is then set to null, which tells onResume to reopen the camera.
        Camera camera = this.camera;
        if (camera != null) {
            camera.stopPreview();
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
        }
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bArr, Camera camera) {
            // The callback receives the JPEG bytes from takePicture and writes them straight to a
            // new file.
            File createImageFile = CameraActivity.this.createImageFile();
            if (createImageFile == null) {
            } else {
                try (FileOutputStream fileOutputStream = new FileOutputStream(createImageFile)) {
                    fileOutputStream.write(bArr);
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                    // If the write fails, the error is reported and the activity stays on the
                    // camera layout without counting the photo.
                    return;
                }
                // A photo is counted only when the file exists and is not empty, so
                // photoPaths.size() advances only for real images.
                if (createImageFile.exists() && createImageFile.length() != 0) {
                    CameraActivity.this.photoPaths.add(createImageFile.getAbsolutePath());
                    CameraActivity.this.cameraLayout.setVisibility(View.GONE);
                    CameraActivity.this.previewLayout.setVisibility(View.VISIBLE);
                    PicassoProvider.getInstance(CameraActivity.this.getApplicationContext()).client.load(createImageFile.getAbsoluteFile()).fit().centerInside().into(CameraActivity.this.previewImage);
                    // When the last required photo has been taken, the next button is relabelled
                    // to upload; its click handler then calls uploadPhotos.
                    if (CameraActivity.this.photoPaths.size() == CameraActivity.this.approvementModel.getPhoto_count()) {
                        CameraActivity.this.nextButton.setText(CameraActivity.this.getResources().getString(R.string.upload));
                    }
                }
            }
        }
    };

    // Repeats the request up to three more times while the response is unsuccessful
    private static Response retryProceed(Interceptor.Chain chain) throws IOException {
        // The same request object is sent again on each retry. A failing response is closed before
        // the next attempt, and the final response is returned whether or not it succeeded, after
        // at most four attempts in total.
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        int i = 0;
        while (!proceed.isSuccessful() && i < 3) {
            i++;
            proceed.close();
            proceed = chain.proceed(request);
        }
        return proceed;
    }

    private void uploadPhotos() {
        ProgressBar progressBar = new ProgressBar(this);
        // A blocking progress dialog that cannot be cancelled stays up until one of the callbacks
        // below dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.loading_profile)).setMessage(getString(R.string.please_wait)).setView(progressBar).setCancelable(false).show();
        // The interceptor sends every request through retryProceed, so an unsuccessful HTTP status
        // is retried before the callback sees it.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).addInterceptor(chain -> retryProceed(chain)).build();

        // The form carries the check id, followed by one file part for each photo.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("id", this.approvementModel.getId().toString());
        int i = 1;

        for (String next : this.photoPaths) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Each photo is resized to a width of 800 and recompressed as JPEG at quality 80.
                // If the load returns null, requireNonNull throws, and the photo is reported and
                // left out.
                Objects.requireNonNull(loadScaledBitmap(next)).compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Parts are named f1, f2 and so on. i grows only after a part is added, so a
                // skipped photo leaves no gap; for example, if the second of three fails, the
                // parts are f1 and f2.
                bodyBuilder.addFormDataPart("f" + i, next, RequestBody.create(byteArray, MediaType.get("image/jpeg")));
                i++;
            } catch (Exception e) {
                ErrorReporter.reportError(e, next);
            }
        }
        // The session id and the form value from PreferenceStore are joined with "; " into a
        // single Cookie header. The call runs asynchronously on OkHttp's thread.
        client.newCall(new Request.Builder().url(this.endpoints.getApprovementCheckUrl()).header("Cookie", this.session.getSessionId() + "; " + this.session.getAtForm()).header("Accept-Language", this.session.getLanguageOrDefault()).header("Accept-Encoding", "identity").header("User-Agent", this.session.getUserAgent()).post(bodyBuilder.build()).build()).enqueue(new Callback() {
            // On a failure the dialog is closed, ServerUrls.switchServer is called and a
            // retry-later toast is shown; this runs on the UI thread because it changes views.
            private void handleFailure(AlertDialog alertDialog) {
                alertDialog.dismiss();
                ServerUrls.switchServer();
                ToastUtils.showToast(CameraActivity.this.getString(R.string.error_try_later));
            }

            @Override
            public void onFailure(Call call, IOException iOException) {
                CameraActivity.this.runOnUiThread(() -> handleFailure(dialog));
            }

            // Runs on the UI thread. A non-successful response or one without a body only closes
            // the dialog, and the stored check is kept for another attempt.
            private void handleResponse(AlertDialog alertDialog, Response response) {
                alertDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        ResponseModel responseModel = CameraActivity.this.gson.fromJson(response.body().string(), ResponseModel.class);
                        if (responseModel != null) {
                            // Sets the static flag on DriverInfoOrderFirstActivity, then shows the
                            // server's text in a dialog whose OK button finishes this activity.
                            DriverInfoOrderFirstActivity.offerEnabled = true;
                            CameraActivity.this.showErrorDialog(responseModel.getText());
                        }
                        // Clears the stored check and the local state, so reopening the screen
                        // finds no model and finishes at once.
                        CameraActivity.this.session.setCheckApprovement(null);
                        CameraActivity.this.photoPaths = new ArrayList();
                        CameraActivity.this.approvementModel = null;
                        CameraActivity.this.sketchUrls = null;
                    } catch (IOException e) {
                        ErrorReporter.reportError(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // peekBody(Long.MAX_VALUE) copies the whole body into memory, so the original
                    // response can be closed in finally while the UI thread still reads the copy.
                    Response buffered = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build();
                    CameraActivity.this.runOnUiThread(() -> handleResponse(dialog, buffered));
                } catch (IOException e) {
                    ErrorReporter.reportError(e);
                    // If copying the body fails, the dialog is still dismissed on the UI thread so
                    // the screen does not stay blocked.
                    CameraActivity.this.runOnUiThread(dialog::dismiss);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void updateFlashIcon() {
        // Maps the flash state to an icon: 1 shows flash off, 2 auto and 3 on. Any other value
        // leaves the drawable null.
        int i = this.flashMode;
        Drawable drawable = null;
        if (i == 1) {
            drawable = getResources().getDrawable(R.drawable.vector_drawable_flash_off);
        } else if (i == 2) {
            drawable = getResources().getDrawable(R.drawable.vector_drawable_flash_auto);
        } else if (i == 3) {
            drawable = getResources().getDrawable(R.drawable.vector_drawable_flash_on);
        }
        this.flashButton.setImageDrawable(drawable);
    }

    private PreferenceStore session;
    private void keepScreenOn() {
        // The screen is kept on only when the user is a driver and the wake-lock preference is
        // set; the flag applies to this window only.
        if (session.isDriver() && session.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Holds the zoom animation that is running, if any; the listeners set it back to null when it
     * ends or is cancelled, so a new zoom cancels only a live one.
     */
    private Animator zoomAnimator;
    private int animDuration;
    /**
     * Expands the image into the full-screen expanded_image view, animating from the clicked
     * view's bounds to the bounds of the camera container. Clicking the expanded image plays the
     * animation in reverse and hides it again.
     */
    private void zoomToImage(final View view, final String imageUrl) {
        Animator animator = this.zoomAnimator;
        if (animator != null) {
            animator.cancel();
        }
        final ImageView imageView = (ImageView) findViewById(R.id.expanded_image);
        PicassoProvider instance = PicassoProvider.getInstance(this);
        instance.client.load(imageUrl == null || imageUrl.isEmpty() ? null : imageUrl).placeholder(R.drawable.custom_progress).into(imageView);
        final Rect rect = new Rect();
        Rect rect2 = new Rect();
        Point point = new Point();
        // Both rectangles are moved by the container's global origin, so they are measured in the
        // same coordinates as the View.X and View.Y animation.
        view.getGlobalVisibleRect(rect);
        findViewById(R.id.cameraStream).getGlobalVisibleRect(rect2, point);
        rect.offset(-point.x, -point.y);
        rect2.offset(-point.x, -point.y);
        float f;
        // Widens or heightens the start rectangle to the container's aspect ratio so the scale is
        // uniform. Example: a 100x100 thumbnail and a 1000x2000 container give the else branch, f
        // = 0.1 and an extra height of 0.1*2000 - 100 = 100, so top moves up 50 and bottom down
        // 50.
        if (((float) rect2.width()) / ((float) rect2.height()) > ((float) rect.width()) / ((float) rect.height())) {
            f = ((float) rect.height()) / ((float) rect2.height());
            float width2 = (f * ((float) rect2.width())) - ((float) rect.width());
            rect.left = (int) (((float) rect.left) - (width2 / 2.0f));
            rect.right = (int) (((float) rect.right) + (width2 / 2.0f));
        } else {
            f = ((float) rect.width()) / ((float) rect2.width());
            float height2 = (f * ((float) rect2.height())) - ((float) rect.height());
            rect.top = (int) (((float) rect.top) - (height2 / 2.0f));
            rect.bottom = (int) (((float) rect.bottom) + (height2 / 2.0f));
        }
        // The thumbnail is made transparent while the enlarged copy covers it, and the collapse
        // listener sets it back to opaque.
        view.setAlpha(0.0f);
        imageView.setVisibility(View.VISIBLE);
        // With the pivot at the top-left corner, scaling by f, animated together with X and Y to
        // the start rectangle's corner, makes the view exactly cover the start rectangle.
        imageView.setPivotX(0.0f);
        imageView.setPivotY(0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder with = animatorSet.play(ObjectAnimator.ofFloat(imageView, View.X, new float[]{(float) rect.left, (float) rect2.left})).with(ObjectAnimator.ofFloat(imageView, View.Y, new float[]{(float) rect.top, (float) rect2.top}));
        float[] fArr = {f, 1.0f};
        // A final copy for the inner collapse listener, which must restore the thumbnail's alpha.
        final View view2 = view;
        with.with(ObjectAnimator.ofFloat(imageView, View.SCALE_X, fArr)).with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, new float[]{f, 1.0f}));
        animatorSet.setDuration((long) this.animDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                CameraActivity.this.zoomAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                CameraActivity.this.zoomAnimator = null;
            }
        });
        animatorSet.start();
        this.zoomAnimator = animatorSet;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraActivity.this.zoomAnimator != null) {
                    CameraActivity.this.zoomAnimator.cancel();
                }
                AnimatorSet animatorSet = new AnimatorSet();
                // The collapse reuses the start rectangle and scale factor from the expansion and
                // animates only toward them, starting from wherever the view is now; this also
                // works after an expansion has been cancelled halfway.
                AnimatorSet.Builder with = animatorSet.play(ObjectAnimator.ofFloat(imageView, View.X, new float[]{(float) rect.left})).with(ObjectAnimator.ofFloat(imageView, View.Y, new float[]{(float) rect.top}));
                with.with(ObjectAnimator.ofFloat(imageView, View.SCALE_X, new float[]{f})).with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, new float[]{f}));
                animatorSet.setDuration((long) CameraActivity.this.animDuration);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The end and cancel handlers both restore the thumbnail and hide the
                        // enlarged view, so an interrupted collapse does not leave the overlay on
                        // screen.
                        view2.setAlpha(1.0f);
                        imageView.setVisibility(View.GONE);
                        CameraActivity.this.zoomAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        view2.setAlpha(1.0f);
                        imageView.setVisibility(View.GONE);
                        CameraActivity.this.zoomAnimator = null;
                    }
                });
                animatorSet.start();
                CameraActivity.this.zoomAnimator = animatorSet;
            }
        });
    }

    /**
     * Despite its name, this dialog also shows the success message after an upload. It cannot be
     * cancelled, so the only way out is OK, which finishes the activity.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CameraActivity.this.finish();
            }
        });
        try {
            // An exception from showing the dialog, such as when the activity window is no longer
            // valid, is reported and does not crash the app.
            builder.show();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }
}
