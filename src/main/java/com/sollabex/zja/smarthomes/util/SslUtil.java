/*
 * Builds a TLS SSLContext from the platform's default trust managers, for UpdateService's
 * download.
 */
package com.sollabex.zja.smarthomes.util;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslUtil {

    /** A TLS context that trusts what the system trusts (its default trust managers), or null. */
    public static SSLContext getSslContext(Context context) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            tmf.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers means no client certificate; null randomness selects the default
            // source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
