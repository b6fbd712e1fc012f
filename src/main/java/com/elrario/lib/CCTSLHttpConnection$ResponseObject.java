package com.elrario.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * header holds the response headers as JSON text, or {"resultCode":"-9999902"} after an error;
 * code -1 means no 2xx response was read.
 */
public class CCTSLHttpConnection$ResponseObject {
    private byte[] body;
    private String contentType;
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
     * Exact comparison, so a value with parameters such as "application/zip; x=y" does not count.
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
     * body becomes an empty array, not null; contentType keeps any earlier value.
     */
    public void setErrorResponse() {
        this.body = new byte[0];
        JSONObject object = new JSONObject();
        try {
            object.put("resultCode", "-9999902");
            this.header = object.toString();
        } catch (JSONException e) {
            this.header = "";
        }
        setCode(-1);
    }

    public void setResponse(HttpResponse httpResponse) throws IOException, JSONException {
        JSONObject headers = new JSONObject();
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        boolean isZip = false;
        try {
            // Names compare case-sensitively; with repeated header names JSONObject.put keeps only
            // the last value.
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
            // Decompression happens here because open() requests gzip itself, and
            // DefaultHttpClient does not decode content.
            if (CCTSLHttpConnection.isGZipHttpResponse(httpResponse)) {
                inputStream = new GZIPInputStream(httpResponse.getEntity().getContent());
            } else {
                inputStream = httpResponse.getEntity().getContent();
            }
            byte[] buffer = new byte[51200];
            byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(buffer);
                // read blocks until at least one byte or end of stream, so a non-positive result
                // means the stream is finished.
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    // toByteArray never returns null; an empty response gives a zero-length array.
                    this.body = byteArrayOutputStream.toByteArray();
                    if (this.body != null && !isZip) {
                    }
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
            // header and nCode may already hold the real response here; open() catches the
            // rethrown error and overwrites them with setErrorResponse.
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
