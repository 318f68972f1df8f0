/*
 * Keeps one location's routing-data zip and its unpacked folder in step with the server copy.
 * startCheck sends a check request for the zip URL on an IO thread and hands the response to the
 * check observer on the main thread. The observer compares the Content-Length header with the
 * local sizes that ZipHelper reports, then either calls checkLocalFiles or downloads again. A
 * download deletes the local zip and folder, then writes and unpacks the new body on an IO thread.
 * The callback is told whether the check response was successful.
 */
package app.common;

import android.util.Log;

import okhttp3.ResponseBody;

import java.io.File;

import api.ApiClientProvider;
import api.ApiService;
import kotlin.jvm.functions.Function1;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import io.reactivex.observers.DisposableObserver;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class MapDownloader {
    /**
     * Forms both local names: the zip "gh-<id>.zip" and the unpack folder "gh-<id>".
     */
    private final String locationId;
    private final ApiService routesApi;
    private String zipName;
    private final String zipUrl;
    private final Retrofit retrofit;
    /**
     * Collects the subscription created by each startCheck call.
     */
    private final CompositeDisposable disposables;
    private Function1<? super String, ? extends Observable<Response<Void>>> checkFileFunction;
    /**
     * Every delete, write, unzip and size lookup goes through this one ZipHelper, and getCache
     * exposes the same instance.
     */
    private final ZipHelper cache = new ZipHelper();

    private MapDownloadCallback listener;

    /**
     * Builds its own Retrofit client on ServerUrls.baseUrl with a fresh CompanionOrderApi session,
     * so the check and download calls share that session.
     */
    public MapDownloader(String _locationId, MapDownloadCallback callback) {
        this.listener = callback;
        this.disposables = new CompositeDisposable();
        this.retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());
        this.routesApi = this.retrofit.create(ApiService.class);
        this.locationId = _locationId;
        this.zipName = "gh-" + _locationId + ".zip";
        // Example: locationId "12" gives baseUrl + "/Content/routesdata/android_1.32/gh-12.zip".
        this.zipUrl = ServerUrls.baseUrl + "/Content/routesdata/android_1.32/" + this.zipName;
        // The passed url is ignored; the check always targets this downloader's zip
        checkFileFunction = new Function1<String, Observable<Response<Void>>>() {
            @Override
            public final Observable<Response<Void>> invoke(String url) {
                return routesApi.checkFileDynamicUrl(zipUrl);
            }
        };
    }
    /**
     * On a successful response the local zip and unpacked folder are deleted first. The body is
     * saved and unpacked, off the main thread, only when clearOnly is false. A failed call is
     * reported and leaves local files untouched.
     */
    private void downloadFile(boolean clearOnly) {
        routesApi.downloadZip(zipUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The throwable is not passed on and the listener is not called, so a failed
                // download is visible only through the error report.
                ErrorReporter.reportError(new Exception("downloadFile"));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Deleting before the save means that if saveFile later fails, no old copy is
                    // left behind.
                    cache.deleteFile(zipName);
                    cache.deleteFile("gh-"+locationId);
                    if (!clearOnly)
                        Schedulers.io().scheduleDirect(() -> saveFile(response.body()));
                }
            }
        });
    }
    /**
     * A null result from downloadTo means no zip was written, so unpacking is skipped.
     */
    private void saveFile(ResponseBody body) {
        File file = cache.downloadTo(body, zipName);
        if (file != null) {
            cache.unzipTo(file, "gh-"+locationId);
        }
    }
    /**
     * Downloads only when the "maps" subfolder of the unpack folder or the zip itself is missing.
     * Example: a zip is present but gh-12/maps is not, so downloadFile(false) runs. Any exception,
     * such as a failed context lookup, is reported and swallowed.
     */
    public final void checkLocalFiles() {
        try {
            File mapDir = new File(ValtavanApplication.getContext().getFilesDir(),  "/gh-"+locationId + "/maps");
            File zipFile = new File(ValtavanApplication.getContext().getFilesDir(), this.zipName);
            if (!(mapDir.exists() && zipFile.exists())) {
                downloadFile(false);
            }
        }
        catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }

    /**
     * Each call starts a new independent check. Two quick calls can therefore both trigger
     * downloads.
     */
    public final void startCheck() {
        DisposableObserver<Response<Void>> observer = checkFileFunction.invoke(zipUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCheckObserver());
        disposables.add(observer);
    }

    private DisposableObserver<Response<Void>> createCheckObserver() {
        return new DisposableObserver<Response<Void>>() {
            @Override
            public void onComplete() {
                Log.d("MAP_CHECK", "Complete");
            }

            @Override
            public void onNext(Response<Void> response) {
                if (response.isSuccessful()) {
                    // A missing header leaves current null. That case later counts as a mismatch
                    // and forces a download.
                    String header = response.headers().get("Content-Length");
                    Integer current = null;
                    if (header != null) {
                         current = Integer.parseInt(header);
                    }
                    int fileSizeByte = cache.fileSize(zipName);
                    // Example: header 5000, zip 5000 bytes and a non-zero folder run neither
                    // branch. A zip of 4800 bytes calls downloadFile(false).
                    int folderSize = cache.fileSize("gh-"+locationId);
                    // A zero size for either the zip or the unpacked folder falls back to
                    // checkLocalFiles. Otherwise a missing header or a size mismatch fetches the
                    // archive again in place of the local copies.
                    if (fileSizeByte == 0 || (current != null && ((current != null && current == 0) && fileSizeByte == 0) || folderSize == 0))
                        checkLocalFiles();
                    else if (current == null || fileSizeByte != current)
                            downloadFile(false);
                        // This block sits outside the else-if, so after any successful response
                        // the listener receives true, whichever branch ran above.
                        if (listener != null) {
                            listener.onMapChecked(true);
                        }
                } else if (listener != null) {
                    // A non-successful check response changes no files and only reports false.
                    listener.onMapChecked(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors without a message are dropped entirely, and the listener is not called on
                // error.
                if (e.getMessage() != null)
                    ErrorReporter.reportError(new Exception(e.getMessage()));
            }
        };
    }

     /**
      * Receives true after a successful check response and false after an unsuccessful one.
      */
     public interface MapDownloadCallback {
         void onMapChecked(boolean flag);
     }

    public final ZipHelper getCache() {
        return this.cache;
    }
}
