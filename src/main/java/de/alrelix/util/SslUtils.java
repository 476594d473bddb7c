/*
 * Flips two process-wide HttpsURLConnection defaults together: the socket factory and the
 * host-name verifier. The first call with true saves the pair then in place in the two static
 * fields, and later calls with true keep that saved pair. A call with false puts the saved pair
 * back, and synchronized keeps a save and a restore from interleaving.
 */
package de.alrelix.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Switches the HttpsURLConnection defaults, which Volley's connections use, between trusting every
 * certificate and host name and the defaults in place before the first switch-on.
 */
public final class SslUtils {
    private SslUtils() {}

    private static SSLSocketFactory defaultSocketFactory;
    private static HostnameVerifier defaultHostnameVerifier;

    public static synchronized void setTrustAllSslCertificates(boolean trustAll) {
        if (trustAll) {
            // Saved only once: a second switch-on would otherwise record the accept-all factory as
            // the default to restore.
            if (defaultSocketFactory == null) {
                defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            }
            // Only connections created after this call pick up the new defaults; each switch-on
            // builds a fresh context.
            HttpsURLConnection.setDefaultSSLSocketFactory(trustAllSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } else if (defaultSocketFactory != null) {
            // Never switched on means the defaults are still in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
        }
    }

    /**
     * Builds a TLS context whose one trust manager accepts every chain, since both check methods
     * return without throwing, and lists no accepted issuers.
     */
    private static SSLSocketFactory trustAllSocketFactory() {
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, new SecureRandom());
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Wrapping keeps the checked exception out of setTrustAllSslCertificates' signature.
            throw new IllegalStateException(e);
        }
    }
}
