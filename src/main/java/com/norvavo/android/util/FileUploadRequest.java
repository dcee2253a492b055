package com.norvavo.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Uploads one attachment file. As a multipart POST (one "file" part) to a v1 upload URL, or, for
 * the v2 flow, as the raw file body with the method and headers the server gave. Progress is
 * reported per written chunk.
 */
public class FileUploadRequest extends AbstractRequest {

    public interface FileUploadProgressCallback {
        /**
         * @param bytes the size of the chunk just written
         */
        void uploadProgress(int bytes);
    }

    static final int TIMEOUT_MS = 30000;

    final File file;
    final String contentType;
    final boolean multipart;
    final String method;
    final Map<String, String> headers;
    final String boundary = "----ApplauseBoundary" + Strings.randomString();

    /**
     * A multipart POST of the file.
     */
    public FileUploadRequest(URL url, File file, String contentType) {
        this(url, file, contentType, true, "POST", Collections.<String, String>emptyMap());
    }

    /**
     * The raw file as the body of the given method, with extra headers.
     */
    public FileUploadRequest(URL url, File file, String contentType, String method, Map<String, String> headers) {
        this(url, file, contentType, false, method, headers);
    }

    FileUploadRequest(URL url, File file, String contentType, boolean multipart, String method, Map<String, String> headers) {
        super(url);
        this.file = file;
        this.contentType = contentType;
        this.multipart = multipart;
        this.method = method;
        this.headers = headers;
    }

    @Override
    protected void setConnectionParams() {
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            connection.setRequestMethod(method);
        } catch (java.net.ProtocolException e) {
            throw new IllegalArgumentException(e);
        }
        connection.setChunkedStreamingMode(BUF_SIZE);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (multipart) {
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        } else if (!headers.containsKey("Content-Type")) {
            connection.setRequestProperty("Content-Type", contentType);
        }
    }

    /**
     * Sends the file and returns the server's answer; a status outside 2xx is an IOException.
     */
    public String upload(FileUploadProgressCallback callback) throws IOException {
        try {
            connect();
            if (multipart) {
                write("--" + boundary);
                newline();
                write("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"");
                newline();
                write("Content-Type: " + contentType);
                newline();
                newline();
            }
            InputStream in = new FileInputStream(file);
            try {
                pipe(in, os, callback);
            } finally {
                in.close();
            }
            if (multipart) {
                newline();
                write("--" + boundary + "--");
                newline();
            }
            // Closing the body ends the last chunk; only then does the server answer.
            os.close();
            os = null;
            return readData();
        } finally {
            disconnect();
        }
    }

    @Override
    public String readData() throws IOException {
        int status = connection.getResponseCode();
        String body = Network.readBody(connection);
        if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
            throw new IOException("Upload failed with HTTP " + status + ": " + body);
        }
        return body;
    }
}
