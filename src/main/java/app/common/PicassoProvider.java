package app.common;

import android.content.Context;

import com.squareup.picasso.p_2;
import com.squareup.picasso.q_2;

import ge.z_2;
import q9.c_2;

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
    public q_2 client;
    private static PicassoProvider instance;

    public PicassoProvider(Context context) {
        q_2.b_2 builder = new q_2.b_2(context);
        client = builder.b(createHttpClient()).a();
    }

    public static PicassoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PicassoProvider(context);
        }
        return instance;
    }


    public static c_2 createHttpClient() {

        try {
            // Use the platform's default trust store
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final TrustManager[] trustManagers = new TrustManager[]{trustManager};

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            z_2 client = new z_2.a_2()
                    .Q(sslSocketFactory, trustManager)
                    .b();

            return new p_2(client);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return null;
    }

}
