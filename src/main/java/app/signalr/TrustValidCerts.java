/*
 * Wraps the platform's default X509 trust manager so it can be passed wherever an X509TrustManager
 * is needed. Every check and the issuer list come from that delegate. The delegate is looked up
 * once, in the constructor, and construction throws IllegalStateException if none can be found.
 */
package app.signalr;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts exactly the certificates the platform trusts: every check is passed on to the default
 * X509TrustManager of the system key store.
 */
public class TrustValidCerts implements X509TrustManager {

    private final X509TrustManager delegate;

    public TrustValidCerts() {
        this.delegate = systemTrustManager();
    }

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager among the factory's managers is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Construction fails here rather than leaving the delegate null, so the check methods
            // always have a delegate to call.
            throw new IllegalStateException("No system trust manager", e);
        }
        throw new IllegalStateException("No system X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
