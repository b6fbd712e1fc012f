package com.elrario.lib;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Both socket-creation overrides use mSslContext, whose only trust manager delegates to the
 * platform; these overrides do not consult the KeyStore given to super.
 */
public class CCTSLHttpConnection$LowSecuritySSLSocketFactory extends SSLSocketFactory {
    /**
     * Field initializers run after super(keyStore) returns, so the context exists before init
     * below.
     */
    private SSLContext mSslContext = SSLContext.getInstance("TLS");

    public CCTSLHttpConnection$LowSecuritySSLSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        // Null key managers mean no client certificate is offered; a null SecureRandom selects the
        // default source.
        this.mSslContext.init(null, new TrustManager[]{new CCTSLHttpConnection$LowSecuritySSLSocketFactory$1(this)}, null);
    }

    public Socket createSocket() throws IOException {
        return this.mSslContext.getSocketFactory().createSocket();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
