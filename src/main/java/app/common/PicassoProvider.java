/*
 * Supplies a Picasso image loader whose downloader is an OkHttp client. That client is set up with
 * a TLS context built from the platform's default trust managers. getInstance lazily creates one
 * shared provider, while the public constructor builds an independent one on each call.
 */
package app.common;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import com.squareup.picasso.Downloader;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PicassoProvider {
    public Picasso client;
    private static PicassoProvider instance;

    public PicassoProvider(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        client = builder.downloader(createHttpClient()).build();
    }

    public static PicassoProvider getInstance(Context context) {
        // The context from the first call creates the shared instance, and contexts passed later
        // are ignored. The check and the assignment are not synchronized.
        if (instance == null) {
            instance = new PicassoProvider(context);
        }
        return instance;
    }


    public static Downloader createHttpClient() {

        try {
            // Use the platform's default trust store
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Only the first trust manager returned by the factory is used, cast to
            // X509TrustManager. OkHttp needs that same manager alongside the socket factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final TrustManager[] trustManagers = new TrustManager[]{trustManager};

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();

            return new OkHttp3Downloader(client);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return null;
    }

}
