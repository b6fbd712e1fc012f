package com.elrario.lib;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Forwards every check to the first X509TrustManager from the platform's default
 * TrustManagerFactory, so validation follows the system trust store.
 */
class CCTSLHttpConnection$LowSecuritySSLSocketFactory$1 implements X509TrustManager {
    final CCTSLHttpConnection$LowSecuritySSLSocketFactory factory;
    // Platform trust manager that performs the actual certificate validation
    private final X509TrustManager defaultTrustManager;

    CCTSLHttpConnection$LowSecuritySSLSocketFactory$1(CCTSLHttpConnection$LowSecuritySSLSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
        this.factory = factory;
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default CA certificates.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager platformTrustManager = null;
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                platformTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        // If no X509TrustManager is found this stays null, and every check then throws
        // NullPointerException.
        this.defaultTrustManager = platformTrustManager;
    }

    public void checkClientTrusted(X509Certificate[] x509CertificateArr, String authType) throws CertificateException {
        this.defaultTrustManager.checkClientTrusted(x509CertificateArr, authType);
    }

    public void checkServerTrusted(X509Certificate[] x509CertificateArr, String authType) throws CertificateException {
        this.defaultTrustManager.checkServerTrusted(x509CertificateArr, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return this.defaultTrustManager.getAcceptedIssuers();
    }
}
