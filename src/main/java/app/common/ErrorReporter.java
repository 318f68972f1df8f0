/*
 * Sends a caught exception to Yandex Metrica and Firebase Crashlytics, unless it is a common
 * network failure, a receiver-unregister error, or comes with data that looks like an HTML page.
 * report only forwards to reportError. reportError filters first, then logs each extra data item
 * to Crashlytics. Last, it sends the joined item text with the exception to Metrica and records
 * the exception in Crashlytics, keyed by the stored account id. isSuccessfulResponse is a separate
 * check that a response arrived with a body and status 200.
 */
package app.common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public final class ErrorReporter {

    /**
     * The same as reportError, under the name several callers use.
     */
    public static void report(Exception e, Object... data) {
        reportError(e, data);
    }

    public static void reportError( Exception e, Object... data ){

        // The store is built from the application instance and is used here only to read the
        // account id.
        PreferenceStore session = new PreferenceStore(ValtavanApplication.getInstance());

        boolean isIgnored = false;

        // Classes are compared exactly, so a subclass of one of these exceptions is not filtered
        // out. The message check catches receiver-unregister failures from any class.
        if ( e.getClass() == SocketException.class ||
                e.getClass() == UnknownHostException.class||
                e.getClass() == HttpHostConnectException.class ||
                e.getClass() == ConnectException.class ||
                e.getClass() == ConnectTimeoutException.class ||
                e.getClass() == SSLPeerUnverifiedException.class ||
                e.getClass() == NoHttpResponseException.class ||
                (e.getMessage() != null && e.getMessage().contains("Receiver not registered")) ) {
            isIgnored = true;

        }

        // With a null message nothing is sent, not even the data breadcrumbs.
        if( !isIgnored && e.getMessage() != null) {
            String ev_info = "";
            // Items are handled in order. A null item is logged as the text null. An item that
            // looks like an HTML page stops the whole report, but items before it are already in
            // the Crashlytics log.
            if(data != null) for( Object object: data){
                if(object == null) {
                    object = "null";
                } else if ( object.toString().toLowerCase().contains("<!doctype html")  ||
                        object.toString().contains("This page is for web-browsers only") ||
                        object.toString().toLowerCase().contains("index.html") ||
                        object.toString().toLowerCase().contains("<html>")) {
                    return;
                }
                // For example, the Integer 5 gives "class java.lang.Integer = 5", and a null item
                // gives "class java.lang.String = null". ev_info joins these, each followed by a
                // space.
                String msg = object.getClass() + " = " + object.toString();

                ev_info = ev_info + msg + " ";
                FirebaseCrashlytics.getInstance().log(msg);
            }


            // An empty message keeps the breadcrumbs but skips both reports.
            if( !e.getMessage().isEmpty() ) {
                try{
                    // A Metrica failure is swallowed so that Crashlytics still records the
                    // exception.
                    YandexMetrica.reportError(ev_info, e); // Отправить фейл в яндекс метрику
                }catch (Exception ez){

                }

//        Теперь пробуем отправить свой феил
                if( session.getAccountId() != null)
                    FirebaseCrashlytics.getInstance().setCustomKey("UserId", session.getAccountId()); // Указать userid
                FirebaseCrashlytics.getInstance().log(e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    // Успешный ли был запрос с сервера
    public static boolean isSuccessfulResponse(HttpResponse response) {
        // Only status 200 counts. A 204, a redirect, a missing body or a missing status line all
        // return false.
        if (response == null || response.getEntity() == null || response.getStatusLine() == null
                || response.getStatusLine().getStatusCode() != 200) {
            return false;
        }
        return true;
    }
}
