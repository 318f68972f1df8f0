package app.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.Rc5Cipher;
import app.common.ServerUrls;

import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.CustomProgressDialog;

import org.osmdroid.util.GeoPoint;

public class ApiClient {
    /**
     * Holds the dialog most recently created by any sender, and each sender that shows one
     * overwrites it. A sender whose three dialog arguments are not all non-null still passes this
     * field to postWithCallbacks. That request's onFinish then dismisses whatever earlier dialog
     * the field still refers to, if it is showing. sendPhoneQuest passes the field the same way
     * without ever creating a dialog.
     */
    private static ProgressDialog progressDialog;
    /**
     * One ServerUrls instance serves all senders. Each endpoint getter is called at the moment its
     * sender posts, not when the class loads.
     */
    private static ServerUrls endpoints = new ServerUrls();

    /**
     * Posts id, uncall and check_free_min to the feed delete-order URL. Its setup sequence
     * (dialog, preferences, client, timeout, headers, params, post) is the template that nearly
     * every sender below repeats. The step comments in this method therefore hold for those
     * senders too, and later comments mention only how a sender differs.
     */
    public static void sendCallCheck(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer id, Integer uncall, Boolean check_free_min, TextHttpResponseHandler handler) {
        // A dialog is shown only when isCancellable, mTitle and mMessage are all non-null. Passing
        // null for any one of them, e.g. (true, "Wait", null), skips the dialog, and the request
        // still goes out. context is touched only inside this block, so it may be null when no
        // dialog is wanted.
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            // show() is not guarded here. An exception from it propagates to the caller before any
            // preference is read or any request is sent.
            progressDialog.show();
        }

        // Preferences are read from the application context rather than the context argument, so
        // they are available even when no dialog context is passed. They are read again on every
        // call, which picks up the values that saveSessionFromHeaders stored after earlier
        // responses.
        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        // On a thread with no Looper, the async client has no way to post its callbacks back. In
        // that case a fresh SyncHttpClient runs the request on this thread and returns only after
        // the handler has been called. Otherwise the shared client is used, and whatever this
        // method sets on it stays set for the senders that run after it.
        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        // A 35000 ms response timeout. On the shared client this overrides a shorter value left by
        // sendLocationGuess or sendDriverOffline, but the connect timeout those set stays in force.
        client.setResponseTimeout(35000);
        // Joins the two stored cookie strings with "; ". A session value "sid=1" and a form value
        // "f=2" give "sid=1; f=2". Java string concatenation turns a null value into the text
        // "null". On the shared client, this header replaces the Cookie header that an earlier
        // sender left there.
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        // x-at-sk is the value that saveSessionFromHeaders derived from the last accepted x-at-ss
        // response header. It is read fresh here, so each request uses the newest stored value.
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("uncall",uncall);
        params.put("check_free_min",check_free_min);
        // Asks the server for an uncompressed body. Headers are applied when post is called, so
        // adding one after the params, as here, has the same effect as adding it first.
        client.addHeader("Accept-Encoding", "identity");

        // Hands off together with the static dialog field. From here on, the dialog is dismissed
        // and the handler is called only through the wrapper built in postWithCallbacks.
        postWithCallbacks(endpoints.getFeedDeleteOrderUrl(), client, params, progressDialog, handler);

    }


    /**
     * Posts an empty form to the complaint-text list URL, so the request carries nothing beyond
     * the session headers set below.
     */
    public static void sendBasicRequest (Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        // A new SyncHttpClient starts with the library defaults and no headers, so the full setup
        // below runs on every call. Nothing from earlier calls carries over to it, as it does on
        // the shared client.
        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent( useragent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getTextOfComplaintListUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts id, and the flag under the key ci, to the feed done-order URL. Unlike most senders, it
     * guards show() and reports a failure through ErrorReporter. A dialog that cannot be shown
     * therefore does not stop the request, and the unshown dialog stays in the field, where
     * onFinish skips it because it is not showing.
     */
    public static void sendIdWithFlag(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer id, TextHttpResponseHandler handler, boolean flag){
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            try {
                progressDialog.show();
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("ci",flag);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getFeedDoneOrderUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the order id under the key taxiorderid to the delete-reason text list URL. The same id
     * goes under a different key in most other senders, so the key name here is specific to this
     * endpoint.
     */
    public static void sendTaxiOrderId(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer id, TextHttpResponseHandler handler ){
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("taxiorderid", id);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getTextOfDelReasonListUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts a Long id to the route-taxi delete URL. The setup is the shared template, with a 35000
     * ms response timeout.
     */
    public static void sendIdLong( Context context, Boolean isCancellable, String mTitle, String mMessage, Long id,TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getRouteTaxiDeleteUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the Double amount as blnc to the undistributed-balance transfer URL. No rounding or
     * range check happens here; the value is sent in the form RequestParams gives it.
     */
    public static void sendBalance(Context context, Boolean isCancellable, String mTitle, String mMessage, Double blnc, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("blnc",blnc);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getTransferUndistributedBalanceUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the history flag and a date string to the route-taxi orders feed URL. history is a
     * primitive boolean, so it is always sent, false included. The date is sent exactly as the
     * caller formatted it, with no parsing or checking here.
     */
    public static void sendHistoryByDate(Context context, Boolean isCancellable, String mTitle, String mMessage, boolean history, String date, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("history",history);
        params.put("date",date);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getFeedRouteTaxiOrdersUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts an empty form to the actual-orders URL. Only the session headers and the cookie
     * distinguish one caller's request from another's.
     */
    public static void sendActualOrders (Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getActualOrdersUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts a coordinate pair to the place-details URL, with short timeouts and no retries. The
     * whole method, dialog included, is skipped when either coordinate is null, exactly zero or
     * NaN, and the handler then receives no callback at all. Callers that wait for onFinish must
     * handle that case themselves.
     */
    public static void sendLocationGuess(Context context, Boolean isCancellable, String mTitle, String mMessage, Double latitude,
            Double longitude, Boolean isPathGuess, Boolean allow_arbitrary_address, TextHttpResponseHandler handler) {
        // Example: (43.2, 0.0) fails the zero test and nothing happens, while (43.2, 76.9) passes.
        // The null checks come first, so the unboxing in the comparisons after them cannot throw.
        if (latitude != null && longitude != null && latitude != 0 && longitude != 0 && !Double.isNaN(latitude) &&
                !Double.isNaN(longitude)) {
            if (isCancellable != null && mTitle != null && mMessage != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(isCancellable);
                progressDialog.setTitle(mTitle);
                progressDialog.setMessage(mMessage);
                progressDialog.show();
            }

            PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
            String mSession_id = mPrefs.getSessionId();
            String at_form = mPrefs.getAtForm();
            String useragent = mPrefs.getUserAgent();

            // This is a static call. It adds InterruptedIOException to the library's list of
            // retryable exceptions for every client in the process, not only for this request, and
            // the class stays on that list.
            AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
            AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
            // setTimeout sets both the connect and the response timeout to 6000 ms. On the shared
            // client, both values remain until another sender changes them.
            client.setTimeout(6000);
            // Sets zero retries with 1000 ms between attempts, so the retryable-exception list
            // above cannot cause a retry here. No other sender resets the retry count, so on the
            // shared client zero retries also applies to every later request.
            client.setMaxRetriesAndTimeout(0,1000);
            client.addHeader("Cookie",mSession_id+ "; " + at_form);
            client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
            client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
            client.setUserAgent(useragent);

            RequestParams params = new RequestParams();

            params.put("latitude",latitude);
            params.put("longitude",longitude);
            // suggest_place comes from a stored preference, not from an argument. Callers change
            // it only through PreferenceStore.
            params.put("suggest_place",mPrefs.isSuggestPlace());
            params.put("allow_arbitrary_address",allow_arbitrary_address);

            client.addHeader("Accept-Encoding", "identity");
            // isPathGuess is unboxed here, so it must not be null. path_guess is sent only when
            // the flag is true; otherwise the key is left out rather than sent as false.
            if (isPathGuess) {
                params.put("path_guess",Boolean.TRUE);
            }
            postWithCallbacks(endpoints.getPlaceDetailsUrl(), client, params, progressDialog, handler);
        }
    }

    /**
     * Posts an empty form to the account-balance URL. sendPlainPost does the same against the
     * detailed-balance URL.
     */
    public static void sendAccountBalance(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getAccountBalanceUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts an empty form to the detailed account-balance URL with the standard session headers.
     */
    public static void sendPlainPost(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getAccountBalanceDetailedUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts every waypoint, along with the car type, order type and car class, to the
     * rate-calculation URL. A null or empty list skips everything, including the dialog. Any null
     * point or NaN coordinate stops the method before posting, so the handler is called only for a
     * route in which every point is valid.
     */
    public static void sendWaypointsEstimate(Context context, Boolean isCancellable, String mTitle, String mMessage, List<GeoPoint> waypoints, Integer autoTypeId, Integer orderTypeId, Integer autoclass, TextHttpResponseHandler handler) {
        if (waypoints != null && waypoints.size() != 0) {
            if (isCancellable != null && mTitle != null && mMessage != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(isCancellable);
                progressDialog.setTitle(mTitle);
                progressDialog.setMessage(mMessage);
                progressDialog.show();
            }

            PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
            String mSession_id = mPrefs.getSessionId();
            String at_form = mPrefs.getAtForm();
            String useragent = mPrefs.getUserAgent();

            // Adds InterruptedIOException to the process-wide retry list, as sendLocationGuess
            // does. This method does not change the retry count, so the class applies with
            // whatever count the client already has.
            AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
            AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
            client.setResponseTimeout(35000);
            client.addHeader("Cookie",mSession_id+ "; " + at_form);
            client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
            client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
            client.setUserAgent(useragent);

            RequestParams params = new RequestParams();

            // Keys are indexed from zero: two points give [0].latitude, [0].longitude,
            // [1].latitude and [1].longitude. The loop reads the list as it is during this call,
            // so the caller must not change the list while this method runs.
            for (int i = 0; i < waypoints.size(); i++) {
                if (waypoints.get(i) != null && !Double.isNaN(waypoints.get(i).getLatitude()) && !Double.isNaN(waypoints.get(i).getLongitude())) {
                    params.put("[" + i + "].latitude", waypoints.get(i).getLatitude());
                    params.put("[" + i + "].longitude", waypoints.get(i).getLongitude());
                } else {
                    // Returning here posts nothing, so no handler callback runs for this call, and
                    // the points already added are discarded with params.
                    return;
                }
            }
            // The type and class ids are added once, after all the points, whatever the number of
            // points.
            params.put("autoTypeID", autoTypeId);
            params.put("orderTypeId", orderTypeId);
            params.put("autoClassId", autoclass);
            client.addHeader("Accept-Encoding", "identity");
            postWithCallbacks(endpoints.getCalcRateUrl(), client, params, progressDialog, handler);
        }
    }


    /**
     * Posts the search text under the key str to the localities URL. The text is passed as given;
     * any trimming or minimum length is left to the caller.
     */
    public static void sendSearchQuery(Context context, Boolean isCancellable, String mTitle, String mMessage, String query, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("str",query);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getLocalitiesUrl(), client, params, progressDialog, handler);
    }

    /**
     * Built on first use by getSharedClient and then reused by every sender that runs on a Looper
     * thread. Only getSharedClient assigns this field.
     */
    private static AsyncHttpClient sharedClient;
    /**
     * Returns the cached client if one exists. Otherwise it builds one with an SSL socket factory
     * set to strict hostname checking and caches it. If building throws, the error is reported and
     * null is returned; the field stays unset, so the next call tries to build again.
     */
    public static AsyncHttpClient getSharedClient() {
        try {
            if (sharedClient != null) {
                return sharedClient;
            }
            final SSLSocketFactory
                    sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            // The kind of client is fixed by the thread of the first build: on a thread without a
            // Looper, a SyncHttpClient would be cached. Senders reach this method only from Looper
            // threads, but getClient calls it from any thread.
            sharedClient = Looper.myLooper() == null ? new SyncHttpClient() : new AsyncHttpClient() {
                // Each request runs in a context of its own over the client's (whose cookie store
                // it still reads): a request keeps its connection in its context, and requests
                // running at once in one context used each other's connections ("Connection has
                // been shut down").
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                               String contentType, ResponseHandlerInterface responseHandler, Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };
            // The strict-hostname factory is set only on the shared client. A SyncHttpClient that
            // a sender creates itself keeps the library's own socket factory.
            sharedClient.setSSLSocketFactory(sf);
            return sharedClient;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return null;
    }

    /**
     * Posts an empty form to the car list URL. It sets no response timeout, so the shared client
     * keeps the last value another sender set, and a new SyncHttpClient uses the library default.
     */
    public static void sendAutoList (Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());

        postWithCallbacks(endpoints.getAutoListUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts an empty form to the driver fine list URL with the standard 35000 ms response timeout
     * and session headers.
     */
    public static void sendOrderInfo(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);
        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getDriverFineListUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts doc_num under the key id to the driver fine payment URL.
     */
    public static void sendIdOnly(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer doc_num, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",doc_num);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getDriverFinePayUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts an empty form to the account profile URL. Like sendAutoList, it leaves the response
     * timeout at whatever the client already has.
     */
    public static void sendAccountProfile (Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        // Marks the body repeatable so that the library can send it again if it retries the
        // request.
        params.setHttpEntityIsRepeatable(true);
        client.addHeader("Accept-Encoding", "identity");
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());

        postWithCallbacks(endpoints.getAccountProfileUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts an empty form to the orders feed URL.
     */
    public static void sendFeedOrders(Context context, Boolean isCancellable, String mTitle, String mMessage,TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getFeedOrdersUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the date string unchanged under the key date to the orders history feed URL.
     */
    public static void sendDateQuery(Context context, Boolean isCancellable, String mTitle, String mMessage, String date, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("date",date);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getFeedOrdersHistoryUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts an empty form to the driver-offline URL with 3000 ms limits, so a slow or unreachable
     * server makes the call fail within a few seconds rather than the 35000 ms the other senders
     * allow.
     */
    public static void sendDriverOffline(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(3000);
        // setTimeout sets the connect and response timeouts together, so the lines before and
        // after it repeat the same 3000 ms value.
        client.setTimeout(3000);
        client.setConnectTimeout(3000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getDriverOfflineUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts the two locality ids as from_localityid and to_localityid to the route-date trips URL.
     * Both are primitive ints, so both are always sent, zero included.
     */
    public static void sendLocalityPair( Context context, Boolean isCancellable, String mTitle, String mMessage,int from_localityid, int to_localityid, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("from_localityid",from_localityid);
        params.put("to_localityid",to_localityid);
        client.addHeader("Accept-Encoding", "identity");
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());

        postWithCallbacks(endpoints.getRouteDateTripsUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts to the score items URL, adding id only when it is not zero.
     */
    public static void sendOptionalId (Context context, Boolean isCancellable, String mTitle, String mMessage,int id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        // Zero stands for no id: 0 sends an empty form, while 15 sends id with the text "15". The
        // value is added as a String via add rather than put.
        if (id != 0){
            params.add("id", String.valueOf(id));
        }
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getScoreItemsUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts coordinates, the search text and a source label to the second address search URL.
     * Unlike sendLocationGuess, it does not check the coordinates, so zero or NaN values are sent
     * as given.
     */
    public static void sendGeoSearch (Context context, Boolean isCancellable, String mTitle, String mMessage, Double latitude, Double longitude, String text, String source, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        params.put("text",text);
        params.put("source",source);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getSearchAddress2Url(), client, params, progressDialog, handler);
    }

    /**
     * Posts an empty form to the social links URL.
     */
    public static void sendSocialLinks (Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getSocialLinksUrl(), client, params, progressDialog, handler);

    }

    /**
     * Posts latitude and longitude to the tariff URL for that point. As primitive doubles, both
     * are always sent, zero included, with no NaN check.
     */
    public static void sendQuanetroTariff (Context context, Boolean isCancellable, String mTitle, String mMessage, double latitude, double longitude, TextHttpResponseHandler handler)
    {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);
        RequestParams params = new RequestParams();

        params.put("latitude",latitude);
        params.put("longitude",longitude);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getQuanetroTariffUrl(),client, params, progressDialog,  handler);

    }
    /**
     * Posts an empty form to the intercity commission debt URL.
     */
    public static void sendIntercityCommissionDebt (Context context, Boolean isCancellable, String mTitle, String mMessage,TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getIntercityCommissionDebtUrl(), client, params, progressDialog, handler);

    }

    /**
     * Posts a cancellation with id, status id, reason and warning form to the delete-order URL. A
     * null id ends the call before any dialog or request, and the handler then receives no
     * callback.
     */
    public static void sendOrderCancel(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, Integer osid, String reason, String warnForm, TextHttpResponseHandler handler) {
        if (id == null) {
            return;
        }
        if (isCancellable != null && mTitle != null && mMessage != null) {
            try {
                // Uses a CustomProgressDialog built with the message. Any exception from building
                // or showing it is swallowed, so the cancellation still goes out. If show()
                // throws, the field keeps the new unshown dialog, and onFinish skips it because it
                // is not showing.
                progressDialog = new CustomProgressDialog(context, mMessage);
                progressDialog.setCancelable(isCancellable);
                progressDialog.setTitle(mTitle);
                progressDialog.setMessage(mMessage);
                progressDialog.show();
            } catch (Exception ignored) {}
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent( useragent);
        // A null reason or warnForm becomes an empty string, so both keys are present in the form.
        // For example, a null reason is sent as reason with no text.
        if (reason == null){
            reason = "";
        }
        if (warnForm == null){
            warnForm = "";
        }
        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("osid",osid);
        params.put("reason",reason);
        params.put("warnForm",warnForm);

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getDeleteOrderUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts an empty form to the pay-debt URL. It sets no Accept-Encoding header, so on the shared
     * client the value left by an earlier sender is sent, and on a new SyncHttpClient none is.
     */
    public static void sendPayDebt(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            try {
                // Errors from building or showing the dialog are swallowed in the same way as in
                // sendOrderCancel, so the request is sent regardless.
                progressDialog = new CustomProgressDialog(context, mMessage);
                progressDialog.setCancelable(isCancellable);
                progressDialog.setTitle(mTitle);
                progressDialog.setMessage(mMessage);
                progressDialog.show();
            } catch (Exception ignored){

            }
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        postWithCallbacks(endpoints.getPayDebtUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts the offer id to the auction accept URL. sendAuctionReject posts to the matching reject
     * URL with a reason added.
     */
    public static void sendAuctionAccept(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAuctionAcceptUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts id and the Double sum to the order payment URL. Its CustomProgressDialog is shown
     * without a guard, so an exception from show() reaches the caller before the request is made.
     */
    public static void sendIdSum(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, Double sum, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new CustomProgressDialog(context, mMessage);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("sum",sum);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getPayForOrderUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts the accept flag to the driver offer agreement URL.
     */
    public static void sendAcceptFlag(Context context, Boolean isCancellable, String mTitle, String mMessage, Boolean accept, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent( useragent);

        RequestParams params = new RequestParams();
        params.put("accept", accept);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getOfferDriverAgreeUrl(), client, params, progressDialog, handler);
    }


    /**
     * Takes id as its first argument, unlike the other senders, and posts it to the intercity
     * commission payment URL.
     */
    public static void sendIdPost (Integer id, Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id + "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getIntercityCommissionPayUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts an empty form to the account approve data URL.
     */
    public static void sendAccountApproveData(Context context, Boolean isCancellable, String mTitle, String mMessage,TextHttpResponseHandler handler){

        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getAccountApproveDataUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the phone number in the body. sendPhoneQuest puts it in the URL instead.
     */
    public static void sendPhoneRequest(Context context, Boolean isCancellable, String mTitle, String mMessage, String phone, TextHttpResponseHandler handler) {
        // The confirmation code for this number goes to a separate confirm URL through
        // sendCodeRequest.
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("phone",phone);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getPhoneAddUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the accept flag to the account approve refuse URL and writes a debug log line just
     * before the post.
     */
    public static void sendAccountApproveRefuse(Context context, Boolean isCancellable, String mTitle, String mMessage, Boolean accept, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("accept", accept);
        client.addHeader("Accept-Encoding", "identity");
        Log.d("acceptOffert","002");

        postWithCallbacks(endpoints.getAccountApproveRefuseUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the code to the phone add confirm URL.
     */
    public static void sendCodeRequest(Context context, Boolean isCancellable, String mTitle, String mMessage, String code, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("code",code);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getPhoneAddConfirmUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts id to the account approve snooze URL.
     */
    public static void sendAccountApproveSnooze(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, TextHttpResponseHandler handler){
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAccountApproveSnoozeUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts a token and the device id to a URL built from the phone number, without creating a
     * dialog of its own. The static dialog field is still passed on, so onFinish may dismiss a
     * dialog that an earlier sender left showing.
     */
    public static void sendPhoneQuest(String phone, String tokenID, TextHttpResponseHandler handler){

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        // token_id is sent only when it is present. device_id is always sent, read through
        // DeviceUtils from the application context.
        if (tokenID != null) {
            params.put("token_id", tokenID);
        }
        params.put("device_id", DeviceUtils.getAndroidId(ValtavanApplication.getContext()));
        client.addHeader("Accept-Encoding", "identity");

        // The phone number becomes part of the URL through getPhoneQuestUrl, and no escaping of it
        // happens in this method.
        postWithCallbacks(endpoints.getPhoneQuestUrl(phone), client, params, progressDialog, handler);

    }


    /**
     * Posts the confirmation code to the account delete confirm URL. sendAccountDelete posts to
     * the delete URL itself with an empty form.
     */
    public static void sendAccountDeleteConfirm(Context context, Boolean isCancellable, String mTitle, String mMessage, String code, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("code",code);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAccountDeleteConfirmUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts an empty form to the account delete URL.
     */
    public static void sendAccountDelete(Context context, Boolean isCancellable, String mTitle,String mMessage, TextHttpResponseHandler handler){
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id + "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAccountDeleteUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts an empty form to the base URL with the given path appended as is, with no separator
     * added. It sets no x-at-sk or Accept-Encoding header. On a new SyncHttpClient neither header
     * is sent, while on the shared client the values from earlier senders remain.
     */
    public static void sendPathRequest(Context context, String url, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler){
        if (isCancellable != null && mTitle != null && mMessage != null) {
            try {
                progressDialog = new CustomProgressDialog(context, mMessage);
                progressDialog.setCancelable(isCancellable);
                progressDialog.setTitle(mTitle);
                progressDialog.setMessage(mMessage);
                progressDialog.show();
            } catch (Exception ignored){}
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        postWithCallbacks(endpoints.getBaseUrl()+url, client, params, progressDialog, handler);
    }

    /**
     * Posts the name to the save account name URL.
     */
    public static void sendNameRequest(Context context, Boolean isCancellable, String mTitle, String mMessage, String name, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("name",name);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getAccountSaveAccountNameUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts a promo code to the promo activation URL.
     */
    public static void sendPromoActive(Context context, Boolean isCancellable, String mTitle, String mMessage, String code, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("code",code);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getPromoActiveUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the birth date string, unchanged, to the save date of birth URL.
     */
    public static void sendAccountSaveDateBirth(Context context, Boolean isCancellable, String mTitle, String mMessage, String date, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("date",date);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAccountSaveDateBirthUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts to the promo open URL. is_driver is left out when null and sent as true or false
     * otherwise.
     */
    public static void sendPromoOpen(Context context, Boolean isCancellable, String mTitle, String mMessage, Boolean is_driver, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        if (is_driver != null){
            params.put("is_driver",is_driver);
        }

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getPromoOpenUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts name and date together to the save name and birth date URL. sendNameRequest and
     * sendAccountSaveDateBirth send each value on its own.
     */
    public static void sendNameDate(Context context, Boolean isCancellable, String mTitle, String mMessage, String name, String date, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("name",name);
        params.put("date",date);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAccountSaveNameBirthUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts the order id to the order rates URL. A null id returns before any dialog or request,
     * so no handler callback runs.
     */
    public static void sendRatesOrder(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, TextHttpResponseHandler handler) {
        if (id == null) {
            return;
        }
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent( useragent);
        RequestParams params = new RequestParams();
        params.put("id",id);

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getRatesOrderUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts id and reason. On a thread without a Looper it uses a blocking client.
     */
    public static void sendAuctionReject(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer id, String reason, TextHttpResponseHandler handler)
    {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = null;
        // On a thread without a Looper, this uses the blocking client, as the other senders do.
        if (Looper.myLooper() == null) {
            client = new SyncHttpClient();
        } else {
            client = getSharedClient();
        }
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent( useragent);

        RequestParams params = new RequestParams();
        // id and reason go in as given. Unlike in sendOrderCancel, a null reason is not replaced
        // with an empty string here.
        params.put("id",id);
        params.put("reason",reason);

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAuctionRejectUrl(), client, params, progressDialog, handler);

    }

    /**
     * Posts the order id to the recover order URL.
     */
    public static void sendRecoverOrder(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent( useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getRecoverOrderUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts an empty form to the car brand list URL.
     */
    public static void sendAutoBrandList(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAutoBrandListUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the offer id under the key id to the feed transfer order URL.
     */
    public static void sendFeedTransferOrder(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer offer_id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",offer_id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getFeedTransferOrderUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts id to the car check viewed URL.
     */
    public static void sendAutoCheckViewed(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAutoCheckViewedUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts a route id and a list of order ids to the route taxi accept URL. The list is handed to
     * RequestParams as a single value under taxiorderid, and RequestParams decides how its
     * elements appear in the form.
     */
    public static void sendTaxiWithList(Context context, Boolean isCancellable, String mTitle, String mMessage,Long id, ArrayList<Long> taxiOrder, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("taxiorderid",taxiOrder);

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getRouteTaxiAcceptUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts id to the car model list URL.
     */
    public static void sendAutoModelList(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAutoModelListUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts an empty form to the route taxi before-create URL. Like sendAutoList, it leaves the
     * response timeout at whatever the client already has.
     */
    public static void sendWaitingList(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.setUserAgent( useragent);

        RequestParams params = new RequestParams();

        client.addHeader("Accept-Encoding", "identity");
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());

        postWithCallbacks(endpoints.getRouteTaxiBeforeCreateUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts the date string to the funds flow URL.
     */
    public static void sendDateOnly(Context context, Boolean isCancellable, String mTitle, String mMessage, String date,TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("date",date);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getFundsFlowUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts the route id, seat count and meeting place, with its coordinates, to the route taxi
     * change seat count URL. seatCount is a primitive int, so it is always sent.
     */
    public static void sendMeetPlace (Context context, Boolean isCancellable, String mTitle, String mMessage, Long id,
            int seatCount, Double latMeetPlace, Double lngMeetPlace, String meetPlace, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        params.put("id",id);
        params.put("seat_count",seatCount);
        params.put("lat_meet_place",latMeetPlace);
        params.put("lng_meet_place",lngMeetPlace);
        params.put("meet_place",meetPlace);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getRouteTaxiChangeSeatCountUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts the account id, amount and description to the balance transfer URL. changevalue is a
     * String, so the amount is sent in whatever form the caller wrote it.
     */
    public static void sendAccountChange(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer accountid, String changevalue, String description, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();

        params.put("accountid",accountid);
        params.put("changevalue",changevalue);
        params.put("description",description);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getBalanceTransferUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts a new trip to the route taxi create URL. The seat count goes under count_seats here,
     * while sendMeetPlace uses seat_count for its own endpoint.
     */
    public static void sendTripCreate (Context context, Boolean isCancellable, String mTitle, String mMessage,
            Integer fromLocalityId, Integer toLocalityId, Integer seatCount, Double latMeetPlace, Double lngMeetPlace,
            String meetPlace, String datestartTrip, Boolean receiveParcel, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);
        RequestParams params = new RequestParams();

        params.put("from_localityid",fromLocalityId);
        params.put("to_localityid",toLocalityId);
        params.put("count_seats",seatCount);
        params.put("lat_meet_place",latMeetPlace);
        params.put("lng_meet_place",lngMeetPlace);
        params.put("meet_place",meetPlace);
        params.put("datestart_trip",datestartTrip);
        params.put("receive_parcels",receiveParcel);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getRouteTaxiCreateUrl(), client, params, progressDialog, handler);
    }
    /**
     * Takes the phone number as its first argument and posts it to the second ban phone add URL.
     */
    public static void sendBanPhoneAdd(String phone, Context context, Boolean isCancellable, String mTitle, String mMessage,TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("phone",phone);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getBanPhoneAddUrl2(), client, params, progressDialog, handler);
    }

    /**
     * Posts the route id to the route taxi done URL.
     */
    public static void sendIdLongFetch(Context context, Boolean isCancellable, String mTitle, String mMessage,Long id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);

        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getRouteTaxiDoneUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the locality id under the key loc to the change active locality URL.
     */
    public static void sendLocationId(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer loc, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);


        RequestParams params = new RequestParams();
        params.put("loc",loc);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getChangeActiveLocalityUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts the route id to the route taxi on-way URL.
     */
    public static void sendIdLongRetrieve(Context context, Boolean isCancellable, String mTitle, String mMessage,Long id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getRouteTaxiOnWayUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts an int id to the car check active URL. Zero is sent like any other value.
     */
    public static void sendIntId(Context context, Boolean isCancellable, String mTitle, String mMessage,int id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAutoCheckActiveUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the same trip fields as sendTripCreate, without receive_parcels, to the route taxi
     * status date URL.
     */
    public static void sendTripUpdate (Context context, Boolean isCancellable, String mTitle, String mMessage,
            Integer fromLocalityId, Integer toLocalityId, Integer seatCount, Double latMeetPlace, Double lngMeetPlace,
            String meetPlace, String datestartTrip, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient(): getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("from_localityid",fromLocalityId);
        params.put("to_localityid",toLocalityId);
        params.put("count_seats",seatCount);
        params.put("lat_meet_place",latMeetPlace);
        params.put("lng_meet_place",lngMeetPlace);
        params.put("meet_place",meetPlace);
        params.put("datestart_trip",datestartTrip);
        client.addHeader("Accept-Encoding", "identity");
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());

        postWithCallbacks(endpoints.getRouteTaxiStatusDateUrl(), client, params, progressDialog, handler);
    }



    /**
     * Posts route_id and receive_parcels to the change take parcels URL.
     */
    public static void sendRouteParcels( Context context, Boolean isCancellable, String mTitle, String mMessage,Long id,Boolean receiveParcels, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();
        // On a Looper thread, this builds a fresh AsyncHttpClient instead of using the shared one.
        // The request therefore has none of the shared client's SSL socket factory, per-request
        // context wrapping or settings left by other senders, and the timeout and headers set
        // below affect this call only.
        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : new AsyncHttpClient();

        client.setResponseTimeout(35000);
        client.addHeader("Cookie", mSession_id + "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("route_id",id);
        params.put("receive_parcels",receiveParcels);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getChangeTakeParcelsUrl(), client, params, progressDialog, handler);
    }


    // Stores a changed "x-at-ss" header value and derives the "x-at-sk" value from it.
    public static void saveSessionFromHeaders(Header[] headers) {
        // A null or empty array returns at once. postWithCallbacks calls this method with whatever
        // the library delivers, null included.
        if (headers == null || headers.length <=0) {
            return;
        }
        for (Header h : headers) {
            // The name must equal x-at-ss exactly, case included, and headers with a null name or
            // value are skipped. Only the first matching header with a non-empty value is
            // examined, because the loop breaks after it whether or not its value was stored.
            if (h != null && h.getName() != null && h.getValue() != null && h.getName().equals("x-at-ss")) {
                if (!h.getValue().equals("")) {
                    PreferenceStore preferenceStore = new PreferenceStore(ValtavanApplication.getContext());
                    String session_id = preferenceStore.getXAtSs();
                    if (session_id == null) {
                        session_id = "";
                    }
                    // Stores only a value that differs from the saved one, so a repeated header
                    // changes nothing. A null saved value counts as empty, so any non-empty header
                    // counts as new.
                    if (!session_id.equals(h.getValue())) {
                        // Without an account id nothing is stored, not even x-at-ss. The same
                        // header is then treated as new again on a later response, once an account
                        // id exists.
                        if (preferenceStore.getAccountId()  != null){
                            preferenceStore.setXAtSs(h.getValue());
                            // x-at-ss is saved first. Then Rc5Cipher computes the x-at-sk value
                            // from the account id and the new header value, and it is stored as
                            // hex. The next sender reads this stored value into its x-at-sk
                            // header.
                            preferenceStore.setClientxAtSk(new Rc5Cipher().encryptToHex(preferenceStore.getAccountId(), h.getValue()));
                        }
                    }
                    break;
                }
            }
        }

    }
    /**
     * Posts either an account number or a phone number, both taken from num, to the balance
     * prepare transfer URL. isAccountQuery is unboxed, so it must not be null: true sends
     * AccountIDNumber and false sends phone.
     */
    public static void sendPhoneOrAccount(Context context, Boolean isCancellable, String mTitle, String mMessage, Boolean isAccountQuery, String num, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        if (isAccountQuery) {
            params.put("AccountIDNumber",num);
        }
        else{
            params.put("phone", num);
        }
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getBalancePrepareTransferUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts a rating with the score, text, recommendation list and black-list flag to the score
     * order URL. A null orderId posts nothing, and no handler callback runs.
     */
    public static void sendOrderRating(Context context, Boolean isCancellable, String mTitle, String mMessage,
            Integer orderId, Integer rating, String description, List<String> recommendations,
            boolean toBlackList, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk", mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        if (orderId != null) {
            params.put("id",orderId);
            params.put("score",rating);
            params.put("desc",description);
            params.put("recs",recommendations);
            params.put("to_black_list",toBlackList);
            client.addHeader("Accept-Encoding", "identity");
            postWithCallbacks(endpoints.getScoreOrderUrl(), client, params, progressDialog, handler);
        }

    }

    /**
     * Posts a complete order description to the check route taxi details URL. It sends mostly the
     * same fields as sendOrderCreate, but adds the meeting place fields, takes the payment method
     * as a String and sends preferfee only for auctions. waypoints, toplace, wp_ll, warnForm,
     * ordertype and isauction are dereferenced or unboxed, so none of them may be null.
     */
    public static void sendOrderDetails( Context context, Boolean isCancellable, String mTitle, String mMessage, Integer ordertype,
            Integer autotype, Integer autoclass, String details, Boolean isauction, String fromplace, String toplace,
            String waypoints, List<GeoPoint> wp_ll, Double preferfee, Double latitude, Double longitude, Double markup,
            String cc_cashless, Double rate_visible, String trf, String payment_method, String wherecallto,
            String warnForm, int passengersCount, String meetPlace, String meetingDateTime, boolean fromMeetPlace,
            Double latMeetPlace, Double lngMeetPlace, TextHttpResponseHandler handler)
    {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.setUserAgent(useragent);
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());


        RequestParams params = new RequestParams();
        params.put("ordertype", ordertype);
        params.put("autotype",autotype);
        params.put("autoclass",autoclass);
        params.put("details",details);
        params.put("isauction",isauction);
        params.put("fromplace",fromplace);
        params.put("toplace",toplace);

        params.put("payment_method",payment_method);
        List<String> wp = new ArrayList<>();
        // GeoPoint names are split on "-": "A-B" becomes [A, B] and "" gives an empty list. A name
        // that itself contains "-" is split as well.
        if (!waypoints.equals("")){
            List<String> items = Arrays.asList(waypoints.split("-"));
            wp = new ArrayList<>(items);
        }
        else {
            wp = new ArrayList<>();
        }
        // The destination is appended after the waypoint names. For waypoints "A-B" and toplace
        // "C" the list is [A, B, C]. Java's split drops trailing empty parts, so "A-" gives [A].
        // An empty toplace adds nothing.
        if (!toplace.isEmpty()){
            wp.add(toplace);
        }

        // Coordinates are sent for every GeoPoint, but the wp_str names are sent only when the
        // number of names equals the number of points. With [A, B, C] and three points, wp_str[0]
        // to wp_str[2] are sent; with two points, no name is sent. Each point is dereferenced, so
        // a null entry throws.
        if (wp_ll.size() > 0){
            for (int i = 0; i < wp_ll.size(); i++){
                params.put("wp_ll["+i+"].latitude",wp_ll.get(i).getLatitude());
                params.put("wp_ll["+i+"].longitude",wp_ll.get(i).getLongitude());
                if (wp.size() == wp_ll.size()) {
                    params.put("wp_str["+i+"]",wp.get(i));
                }
            }
        }

        params.put("markup",markup);
        // type_order is chosen from isauction alone, and preferfee follows the same test, so a
        // non-auction order sends no preferfee.
        if (isauction) {
            params.put("type_order", "order_w_offers_k");
        }
        else
        {
            params.put("type_order", "order_wout_offers_k");
        }
        if (isauction) {
            params.put("preferfee", preferfee);
        }
        // token_id is read from preferences twice, once for the test and once for the value, and
        // is left out when null.
        if (mPrefs.getFirebaseTokenId() != null) {
            params.put("token_id", mPrefs.getFirebaseTokenId());
        }
        params.put("cc_cashless",cc_cashless);
        params.put("rate_visible",rate_visible);
        // Unlike sendPhoneQuest, this reads the device id through the context argument rather than
        // through the application context.
        params.put("device_id", DeviceUtils.getAndroidId(context));

        params.put("trf",trf);
        // wherecallto is sent only for ordertype 3, and only when it is non-empty. For any other
        // type it is dropped even if given.
        if (ordertype == 3){
            if (wherecallto != null && !wherecallto.isEmpty()){
                params.put("wherecallto",wherecallto);
            }
        }
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        // warnForm is sent only when it is longer than one character: "" and "x" are left out,
        // while "xy" is sent.
        if (warnForm.length() > 1){
            params.put("warnForm",warnForm);
        }
        params.put("passengers", passengersCount);
        // A null meeting place is sent as an empty string, so the key is always present.
        // meetingdatetime gets no such substitution.
        if (meetPlace != null) params.put("meet_place",meetPlace); else params.put("meet_place","");
        params.put("meetingdatetime",meetingDateTime);
        params.put("from_meet_place",fromMeetPlace);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getCheckRouteTaxiDetailsUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts id, score and description to the score order link URL; a null id posts nothing. It
     * differs from sendOrderRating in having no recommendation list or black-list flag, and in its
     * URL getter.
     */
    public static void sendRatingWithId(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer id, Integer score, String desc, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        if (id != null) {
            params.put("id",id);
            params.put("score",score);
            params.put("desc",desc);
            client.addHeader("Accept-Encoding", "identity");
            postWithCallbacks(endpoints.getScoreOrderLink(), client, params, progressDialog, handler);
        }

    }

    /**
     * Creates an order at the create taxi order URL from the same kind of fields that
     * sendOrderDetails sends, plus str_waypoints, an extra order type, pay_pledge and
     * confirm_new_order. ordertype_extra, ordertype, isauction, payment_method, waypoints,
     * toplace, wp_ll and warnForm are unboxed or dereferenced, so none of them may be null. Its
     * CustomProgressDialog is shown without a guard.
     */
    public static void sendOrderCreate(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer ordertype,
            Integer autotype, Integer autoclass, Integer ordertype_extra, String details, Boolean isauction,
            String fromplace, String toplace, String waypoints, List<GeoPoint> wp_ll, Double preferfee, Double latitude,
            Double longitude, Double markup, String cc_cashless, Double rate_visible, String trf, PaymentMethod payment_method,
            String wherecallto, String warnForm, String meetingDateTime, Integer passengersCount, String pay_pledge,
            String confirm_new_order, TextHttpResponseHandler handler) {

        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new CustomProgressDialog(context, mMessage);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        // A non-zero ordertype_extra replaces ordertype in the form: ordertype 1 with extra 6
        // sends ordertype=6, and with extra 0 it sends ordertype=1.
        if (ordertype_extra != 0){
            params.put("ordertype", ordertype_extra);}
        else {
            params.put("ordertype", ordertype);
        }
        params.put("autotype",autotype);
        params.put("autoclass",autoclass);
        params.put("details",details);
        params.put("isauction",isauction);
        params.put("fromplace",fromplace);
        // The raw hyphen-joined waypoint string is sent here, in addition to the split names that
        // go out as wp_str further down.
        params.put("str_waypoints",waypoints);

        params.put("toplace",toplace);

        // The PaymentMethod is reduced to its type string, and the same string is written to the
        // debug log.
        params.put("payment_method",payment_method.getType());
        Log.d("PAYMENT_METHOD", payment_method.getType());


        List<String> wp = new ArrayList<>();
        if (!waypoints.equals("")){
            List<String> items = Arrays.asList(waypoints.split("-"));
            wp = new ArrayList<>(items);
        }
        else {
            wp = new ArrayList<>();
        }
        if (!toplace.isEmpty()){
            wp.add(toplace);
        }

        // Uses the same name and coordinate indexing as sendOrderDetails, without the outer size
        // check; an empty list skips the loop in either case.
        for (int i = 0; i < wp_ll.size(); i++){
            params.put("wp_ll["+i+"].latitude",wp_ll.get(i).getLatitude());
            params.put("wp_ll["+i+"].longitude",wp_ll.get(i).getLongitude());
            if (wp.size() == wp_ll.size()) {
                params.put("wp_str["+i+"]",wp.get(i));
            }
        }

        params.put("markup",markup);
        if (isauction) {
            params.put("type_order", "order_w_offers_k");
        }
        else
        {
            params.put("type_order", "order_wout_offers_k");
        }
        // preferfee is sent in more cases here than in sendOrderDetails: for auctions, and
        // whenever either order type is 6 or 7. For example, ordertype 1 with extra 7 and no
        // auction still sends it.
        if (isauction || ordertype == 6 || ordertype == 7 || ordertype_extra == 6 || ordertype_extra == 7) {
            params.put("preferfee", preferfee);
        }
        if (mPrefs.getFirebaseTokenId() != null) {
            params.put("token_id", mPrefs.getFirebaseTokenId());
        }
        params.put("cc_cashless",cc_cashless);
        params.put("rate_visible",rate_visible);
        params.put("device_id", DeviceUtils.getAndroidId(context));

        params.put("trf",trf);
        // The wherecallto test reads the original ordertype, not the one sent. ordertype 3 with
        // extra 5 sends ordertype=5 yet still includes wherecallto.
        if (ordertype == 3){
            if (wherecallto != null && !wherecallto.isEmpty()){
                params.put("wherecallto",wherecallto);
            }
        }
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        if (warnForm.length() > 1){
            params.put("warnForm",warnForm);
        }
        params.put("passengers", passengersCount);
        params.put("meetingdatetime",meetingDateTime);
        // pay_pledge is left out when null or empty, while confirm_new_order is passed as given.
        if (pay_pledge != null && pay_pledge.length() > 0) params.put("pay_pledge",pay_pledge);
        params.put("confirm_new_order", confirm_new_order);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getCreateTaxiOrderUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the accept flag to the allow-push URL for the taxi bus.
     */
    public static void sendAcceptBoolean(Context context, Boolean isCancellable, String mTitle, String mMessage, Boolean accept, TextHttpResponseHandler handler) {

        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);
        RequestParams params = new RequestParams();
        params.put("accept",accept);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getSendAllowPushForTaxiBusUrl(), client, params, progressDialog, handler);

    }

    /**
     * Posts an int id to the car delete URL. sendStringId removes a photo with a String id.
     */
    public static void sendAutoDelete(Context context, Boolean isCancellable, String mTitle, String mMessage,int id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAutoDeleteUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts the accept flag to the feed push notification URL. sendAcceptBoolean3 does the same
     * for the order popup window URL.
     */
    public static void sendAcceptBoolean2(Context context, Boolean isCancellable, String mTitle, String mMessage, Boolean accept, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("accept",accept);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getSendNotifFeedPushUrl(), client, params, progressDialog, handler);
    }


    /**
     * Posts a String id to the car photo delete URL.
     */
    public static void sendStringId(Context context, Boolean isCancellable, String mTitle, String mMessage,String id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getAutoDeletePhotoUrl(), client, params, progressDialog, handler);
    }
    /**
     * Posts the accept flag to the order popup window URL.
     */
    public static void sendAcceptBoolean3(Context context, Boolean isCancellable, String mTitle, String mMessage, Boolean accept, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("accept",accept);
        client.addHeader("Accept-Encoding", "identity");

        postWithCallbacks(endpoints.getSendOrderPopupWindowUrl(), client, params, progressDialog, handler);
    }

    /**
     * Posts id, the comment and the reason to the driver order edit URL. The reason argument goes
     * out under the key del_reason.
     */
    public static void sendDeleteComment(Context context, Boolean isCancellable, String mTitle, String mMessage,Integer id, String reason, String del_comment, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("del_comment",del_comment);
        params.put("del_reason",reason);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getDriverOrderEditUrl(),client, params, progressDialog, handler);
    }

    /**
     * Posts id to the share order URL.
     */
    public static void sendIdCheck(Context context, Boolean isCancellable, String mTitle, String mMessage, Integer id, TextHttpResponseHandler handler) {
        if (isCancellable != null && mTitle != null && mMessage != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setTitle(mTitle);
            progressDialog.setMessage(mMessage);
            progressDialog.show();
        }

        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);

        RequestParams params = new RequestParams();
        params.put("id",id);
        client.addHeader("Accept-Encoding", "identity");
        postWithCallbacks(endpoints.getShareOrderUrl(), client, params, progressDialog, handler);

    }

    /**
     * The shared client, under the name MapRouteToClientActivity uses.
     */
    public static AsyncHttpClient getClient() {
        // Calls getSharedClient without the Looper test that the senders make. A first call from a
        // thread without a Looper therefore caches a SyncHttpClient as the shared client.
        return getSharedClient();
    }

    /**
     * Stores the session headers of a response, the same as saveSessionFromHeaders.
     */
    public static void handleHeaders(Header[] headers) {
        saveSessionFromHeaders(headers);
    }

    /**
     * Loads the account profile, the same request as sendAccountProfile.
     */
    public static void requestDriverProfile(Context context, Boolean isCancellable, String mTitle, String mMessage, TextHttpResponseHandler handler) {
        // Passes its arguments through unchanged, so the dialog rules and timeout behavior of
        // sendAccountProfile apply here too.
        sendAccountProfile(context, isCancellable, mTitle, mMessage, handler);
    }

    /**
     * Posts the given params to a full URL with the same session headers as the senders above.
     * No dialog is shown. FeedHelper uses it for the endpoints that have no sender of their own.
     */
    public static void sendParams(String url, RequestParams params, TextHttpResponseHandler handler) {
        PreferenceStore mPrefs = new PreferenceStore(ValtavanApplication.getContext());
        String mSession_id = mPrefs.getSessionId();
        String at_form = mPrefs.getAtForm();
        String useragent = mPrefs.getUserAgent();

        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : getSharedClient();
        client.setResponseTimeout(35000);
        client.addHeader("Cookie",mSession_id+ "; " + at_form);
        client.addHeader("Accept-Language",mPrefs.getLanguageOrDefault());
        client.addHeader("x-at-sk",mPrefs.getClientxAtSk());
        client.setUserAgent(useragent);
        client.addHeader("Accept-Encoding", "identity");

        // A null params becomes an empty form. The dialog argument is null, so onFinish has
        // nothing to dismiss, whatever the static field holds.
        postWithCallbacks(url, client, params != null ? params : new RequestParams(), null, handler);
    }

    /**
     * Posts the request and forwards the results to the given handler: dismisses the progress dialog
     * on finish, ignores 302 responses, stores session headers and replaces null headers or bodies
     * with empty values.
     */
    private static void postWithCallbacks(
            String url,
            AsyncHttpClient client,
            RequestParams params,
            ProgressDialog progressDialog,
            TextHttpResponseHandler handler
    ) {
        // The caller's handler is wrapped rather than passed directly, so dialog dismissal and
        // session storage happen in one place for every sender. Only onFinish, onFailure and
        // onSuccess are forwarded; the caller's onStart, progress and retry callbacks are not
        // called. handler is called unconditionally, so it must not be null.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                // The dialog parameter is captured when the request is posted, so a later sender
                // that replaces the static field does not change which dialog this request
                // dismisses. The isShowing test skips a dialog that was never shown or is already
                // gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }
                // handler.onFinish runs after the dismissal and before super.onFinish. The library
                // calls onFinish after onSuccess or onFailure, so the caller receives its result
                // first.
                handler.onFinish();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // For a 302, the caller gets neither result callback, the headers are not stored
                // and the server is not switched. onFinish still runs, so the caller learns only
                // that the request ended.
                if (statusCode == 302) return;
                saveSessionFromHeaders(headers);
                // Every failure except a 302, including network errors that arrive with status 0,
                // calls ServerUrls.switchServer before the handler runs.
                ServerUrls.switchServer();
                // Null headers and a null body are replaced by an empty array and an empty string,
                // so handlers can read them without null checks. throwable is passed unchanged.
                handler.onFailure(
                        statusCode,
                        headers != null ? headers : new Header[0],
                        responseString != null ? responseString : "",
                        throwable
                );
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Headers are stored before the handler runs, so a request that the handler sends
                // from onSuccess already carries the x-at-sk value derived from this response.
                if (statusCode == 302) return;
                saveSessionFromHeaders(headers);
                // When headers are null, the body is passed unchanged, null included; a null body
                // is replaced by "" only when headers are present.
                if (headers == null) {
                    handler.onSuccess(statusCode, new Header[0], responseString);
                } else {
                    if (responseString == null) {
                        handler.onSuccess(statusCode, headers, "");
                    } else {
                        handler.onSuccess(statusCode, headers, responseString);
                    }
                }
            }
        });
    }
}
