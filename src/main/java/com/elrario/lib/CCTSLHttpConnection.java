/*
 * Sends one HTTP GET or POST per call to open through a freshly built Apache HttpClient and
 * returns the outcome as a ResponseObject. open puts that object in the error state first (code
 * -1, empty body, a resultCode JSON header) and replaces it through setResponse only when the
 * status is 2xx, so callers check getCode instead of catching exceptions. setResponse copies the
 * response headers into a JSON string and reads the whole body into memory, unzipping it when the
 * server sent gzip. For https, LowSecuritySSLSocketFactory makes its sockets from a TLS context
 * whose trust checks go to the platform's default X509 trust manager. Each call shuts its own
 * connection manager down before returning, so nothing is kept between calls.
 */
package com.elrario.lib;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTSLHttpConnection {
    /**
     * Together these two form the header text of an error response: {"resultCode":"-9999902"}.
     */
    private static final String DEFAULT_ERROR_CODE = "-9999902";
    private static final String DEFAULT_ERROR_KEY = "resultCode";
    /**
     * Values for open's method argument; only HTTP_POST is tested, so any other number, not just
     * 0, sends a GET.
     */
    private static final int HTTP_GET = 0;
    private static final int HTTP_POST = 1;
    /**
     * 51200 bytes is 50 KiB, the size of ResponseObject's read buffer.
     */
    private static final int READ_DATA_SIZE = 51200;
    /**
     * Protocol name passed to SSLContext.getInstance for the https socket factory's own context.
     */
    private static final String SSL_PROTOCOL_NAME = "TLS";

    private static void connectLog(int level, String message) {
        CCTSLProjectApplication.Log(level, "HttpConnection", message);
    }

    static void connectLog(String message) {
        CCTSLProjectApplication.Log(Log.DEBUG, "HttpConnection", message);
    }

    /**
     * True when the entity's Content-Encoding value contains gzip anywhere, so both "gzip" and
     * "x-gzip" count; a missing or empty header means the body is read as is. The entity itself is
     * dereferenced without a check.
     */
    static boolean isGZipHttpResponse(HttpResponse httpResponse) {
        Header contentEncoding = httpResponse.getEntity().getContentEncoding();
        if (contentEncoding == null) {
            return false;
        }
        String value = contentEncoding.getValue();
        if (TextUtils.isEmpty(value) || !value.contains("gzip")) {
            return false;
        }
        return true;
    }

    /**
     * headers are copied onto the request, body and contentType are used only for POST, timeout is
     * in milliseconds, and a non-empty user turns on credentials. headers and user must be
     * non-null; a null one throws inside the try and, like every other failure or a non-2xx
     * status, comes back as the error response rather than as an exception.
     */
    public static ResponseObject open(String url, HashMap<String, String> headers, byte[] body, int method, String contentType, int timeout, String user, String password) {
        ResponseObject responseObject = new ResponseObject();
        // Starting in the error state lets the non-2xx branch return the object untouched with
        // code -1.
        responseObject.setErrorResponse();
        DefaultHttpClient defaultHttpClient = null;
        try {
            // load(null, null) gives an empty key store for the superclass constructor; sockets
            // made through the factory's overrides take their trust checks from
            // PlatformTrustManager instead.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            SSLSocketFactory sslSocketFactory = new LowSecuritySSLSocketFactory(keyStore);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams basicHttpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(basicHttpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(basicHttpParams, "UTF-8");
            // http uses plain sockets on default port 80 and https the factory above on default
            // 443; a port written in the URL takes precedence.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            // A new manager and client are built on every call and shut down in finally, so no
            // connection is reused across calls.
            ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(basicHttpParams, schemeRegistry);
            defaultHttpClient = new DefaultHttpClient(threadSafeClientConnManager, basicHttpParams);
            HttpUriRequest httpUriRequest;
            // A POST sends body as a non-chunked entity, so its full length goes out as
            // Content-Length; a GET ignores body and contentType.
            if (method == HTTP_POST) {
                HttpPost httpPost = new HttpPost(url);
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(body);
                byteArrayEntity.setChunked(false);
                byteArrayEntity.setContentType(contentType);
                httpPost.setEntity(byteArrayEntity);
                httpUriRequest = httpPost;
            } else {
                httpUriRequest = new HttpGet(url);
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpUriRequest.setHeader(entry.getKey(), entry.getValue());
                connectLog("key=" + entry.getKey() + ", value=" + entry.getValue());
            }
            // addHeader appends rather than replaces, so a caller-supplied Accept-Encoding stays
            // and gzip is offered as well; a gzip reply is unpacked later by setResponse through
            // isGZipHttpResponse.
            httpUriRequest.addHeader("Accept-Encoding", "gzip");
            HttpParams params = defaultHttpClient.getParams();
            // The same timeout bounds both connecting and each wait for data; HttpClient reads 0
            // as no limit.
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            // Only in this branch does the user agent change to the device model; credentials are
            // scoped to the request's host and port, and a URL without an explicit port gives -1,
            // which AuthScope treats as any port.
            if (user.length() != 0) {
                connectLog("UserAgent:" + Build.MODEL);
                params.setParameter("http.useragent", Build.MODEL);
                URI uri = httpUriRequest.getURI();
                defaultHttpClient.getCredentialsProvider().setCredentials(new AuthScope(uri.getHost(), uri.getPort()), new UsernamePasswordCredentials(user, password));
            }
            HttpResponse httpResponse = defaultHttpClient.execute(httpUriRequest);
            // Integer division maps the status to its class: 204 / 100 is 2 and counts as success,
            // while 199, 301 or 404 give 1, 3 or 4 and keep the error response, with only the
            // status line logged.
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode / 100 != 2) {
                connectLog("connectError:" + statusCode);
                connectLog(httpResponse.getStatusLine().toString());
            } else {
                connectLog("connectSuccess:" + statusCode);
                // The body is read in full before the shutdown, because shutting the manager down
                // closes its connections and the entity stream with them. If setResponse throws,
                // control passes to the handlers below.
                responseObject.setResponse(httpResponse);
                defaultHttpClient.getConnectionManager().shutdown();
            }
            return responseObject;
        } catch (SocketTimeoutException e) {
            responseObject.setErrorResponse();
            CCTSLProjectApplication.printStackTrace(e);
            return responseObject;
        } catch (HttpRetryException e) {
            responseObject.setErrorResponse();
            CCTSLProjectApplication.printStackTrace(e);
            return responseObject;
        } catch (ConnectException e) {
            responseObject.setErrorResponse();
            CCTSLProjectApplication.printStackTrace(e);
            return responseObject;
        } catch (NoRouteToHostException e) {
            responseObject.setErrorResponse();
            CCTSLProjectApplication.printStackTrace(e);
            return responseObject;
        } catch (UnknownHostException e) {
            responseObject.setErrorResponse();
            CCTSLProjectApplication.printStackTrace(e);
            return responseObject;
        } catch (Exception e) {
            responseObject.setErrorResponse();
            CCTSLProjectApplication.printStackTrace(e);
            return responseObject;
        } finally {
            if (defaultHttpClient != null) {
                try {
                    defaultHttpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Result of one open call: either the error values from setErrorResponse or, after
     * setResponse, the server's status code, its headers as a JSON string and the full decoded
     * body; contentType is set only by setResponse.
     */
    public static class ResponseObject {
        private byte[] body;
        private String contentType;
        /**
         * JSON object text, either response headers by name or the resultCode error object.
         */
        private String header;
        private int nCode;

        public byte[] getBody() {
            return this.body;
        }

        public int getCode() {
            return this.nCode;
        }

        public String getHeader() {
            return this.header;
        }

        /**
         * Exact match only: "application/zip" counts, while "application/zip; name=a" or a
         * differently cased value does not; false when no Content-Type header was seen.
         */
        public boolean isZipContentType() {
            if (this.contentType == null) {
                return false;
            }
            return this.contentType.equals("application/zip");
        }

        public void setCode(int code) {
            this.nCode = code;
        }

        /**
         * Example result: a body of length 0, header {"resultCode":"-9999902"} and code -1. The
         * empty-string header is used only if JSONObject.put throws.
         */
        public void setErrorResponse() {
            this.body = new byte[0];
            JSONObject object = new JSONObject();
            try {
                object.put(DEFAULT_ERROR_KEY, DEFAULT_ERROR_CODE);
                this.header = object.toString();
            } catch (JSONException e) {
                this.header = "";
            }
            setCode(-1);
        }

        /**
         * Consumes and closes the entity stream, so it can run only once per response. IOException
         * from reading or unzipping and JSONException from put reach the caller after both streams
         * are closed.
         */
        public void setResponse(HttpResponse httpResponse) throws IOException, JSONException {
            JSONObject headers = new JSONObject();
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            boolean isZip = false;
            try {
                // Header names are compared case-sensitively, so only an exact Content-Type name
                // sets contentType. JSONObject.put keeps the last value for a repeated name, so
                // two Set-Cookie headers leave only the second in header.
                for (Header header : httpResponse.getAllHeaders()) {
                    if (header.getName().equals("Content-Type")) {
                        CCTSLHttpConnection.connectLog("Content-Type: " + header.getValue());
                        isZip = header.getValue().equals("application/zip");
                        this.contentType = header.getValue();
                    }
                    headers.put(header.getName(), header.getValue());
                }
                this.header = headers.toString();
                this.nCode = httpResponse.getStatusLine().getStatusCode();
                if (CCTSLHttpConnection.isGZipHttpResponse(httpResponse)) {
                    inputStream = new GZIPInputStream(httpResponse.getEntity().getContent());
                } else {
                    inputStream = httpResponse.getEntity().getContent();
                }
                // Chunks of at most 51200 bytes are appended until read reports end of stream with
                // -1; a 120000-byte body, for example, needs at least three reads.
                byte[] buffer = new byte[READ_DATA_SIZE];
                byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read > 0) {
                        byteArrayOutputStream.write(buffer, 0, read);
                    } else {
                        this.body = byteArrayOutputStream.toByteArray();
                        if (this.body != null && !isZip) {
                        }
                        // Closing the ByteArrayOutputStream has no effect on the bytes already
                        // copied into body.
                        inputStream.close();
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        return;
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext rather than the
     * superclass's, with PlatformTrustManager installed in that context so server certificates are
     * checked against the platform's default trust store.
     */
    public static class LowSecuritySSLSocketFactory extends SSLSocketFactory {
        private SSLContext mSslContext = SSLContext.getInstance(SSL_PROTOCOL_NAME);

        public LowSecuritySSLSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            super(keyStore);
            // No key managers are given, so no client certificate is offered; a null random source
            // lets the context use its default.
            this.mSslContext.init(null, new TrustManager[]{new PlatformTrustManager(this)}, null);
        }

        /**
         * Both overrides take sockets from mSslContext, so they rely on PlatformTrustManager
         * rather than the key store handed to the superclass constructor.
         */
        public Socket createSocket() throws IOException {
            return this.mSslContext.getSocketFactory().createSocket();
        }

        /**
         * Layers TLS over an already open socket, such as one tunnelled through a proxy; autoClose
         * decides whether closing the TLS socket also closes the underlying one.
         */
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return this.mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        /**
         * X509TrustManager that forwards every check and the accepted-issuer list to the first
         * X509 trust manager of the default TrustManagerFactory.
         */
        static class PlatformTrustManager implements X509TrustManager {
            final LowSecuritySSLSocketFactory factory;
            // Platform trust manager that performs the actual certificate validation
            private final X509TrustManager defaultTrustManager;

            PlatformTrustManager(LowSecuritySSLSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
                this.factory = factory;
                // A null KeyStore makes the factory use the system's default trust store; the
                // first X509TrustManager found is kept, and if none is present the field stays
                // null.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager platformTrustManager = null;
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
                this.defaultTrustManager = platformTrustManager;
            }

            public void checkClientTrusted(X509Certificate[] x509CertificateArr, String authType) throws CertificateException {
                this.defaultTrustManager.checkClientTrusted(x509CertificateArr, authType);
            }

            /**
             * A rejected chain throws CertificateException here, which fails the TLS handshake,
             * and open then returns its error response.
             */
            public void checkServerTrusted(X509Certificate[] x509CertificateArr, String authType) throws CertificateException {
                this.defaultTrustManager.checkServerTrusted(x509CertificateArr, authType);
            }

            public X509Certificate[] getAcceptedIssuers() {
                return this.defaultTrustManager.getAcceptedIssuers();
            }
        }
    }
}
