/*
 * An X509TrustManager that passes every client and server chain check to the platform's default
 * X509 trust manager. That manager is looked up again on each call from a TrustManagerFactory set
 * up with a null KeyStore, so the system's installed trust anchors decide. If no such manager can
 * be found, the checks throw CertificateException, while getAcceptedIssuers returns an empty
 * array.
 */
package io.alvarix.signage.usb.ui.activity;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class DefaultCertificatesManager implements X509TrustManager {
    final SignageActivity activity;

    DefaultCertificatesManager(final SignageActivity activity) {
        this.activity = activity;
    }

    // Certificate checks are delegated to the platform's default trust manager.
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509 manager in the factory's list is used; if there is none, the loop
            // falls through to the throw below.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping the error keeps it within the checked exception that the X509TrustManager
            // check methods may throw.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return defaultTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw CertificateException, so a failed lookup returns an
            // empty issuer list instead of an error.
            return new X509Certificate[0];
        }
    }
}
