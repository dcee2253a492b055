package com.norvavo.android.util;

import android.util.Base64;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.attachment.AttachmentResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP transport to the SDK server. JSON calls are POSTed to Configuration.serverURL + "/" +
 * path, with HTTP Basic credentials when a username is given; every answer is a JSON object,
 * whatever its HTTP status, and its "status" field tells the result. Attachments go to the
 * upload URLs the server hands out.
 */
public class Network {

    static final int TIMEOUT_MS = 30000;

    /**
     * POSTs the JSON body and returns the JSON answer. A failed connection or an answer that is
     * not a JSON object is an IOException.
     */
    public JSONObject sendRequest(String path, String body, String username, String password) throws IOException {
        URL url = new URL(buildUrl(DaggerInjector.get().getConfiguration().serverURL, path));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            if (username != null) {
                String credentials = username + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            byte[] bytes = body.getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }

            connection.getResponseCode();
            String answer = readBody(connection);
            try {
                return new JSONObject(answer);
            } catch (JSONException e) {
                throw new IOException("Answer from " + path + " is not a JSON object: " + answer);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * v1 upload: the merged file as a multipart POST to the attachment's upload URL.
     */
    public void uploadFile(ImageAttachmentModel image, FileUploadRequest.FileUploadProgressCallback callback) throws ApiInterface.ApiException {
        try {
            FileUploadRequest request = new FileUploadRequest(new URL(image.getUploadUrl()), uploadedFile(image), contentType(image));
            if (!request.isValid()) {
                throw new ApiInterface.ApiException("Not an http upload URL: " + image.getUploadUrl());
            }
            request.upload(callback);
        } catch (IOException e) {
            throw e instanceof ApiInterface.ApiException ? (ApiInterface.ApiException) e : new ApiInterface.ApiException(e);
        }
    }

    /**
     * v2 upload: the raw file sent as the attachment metadata call told.
     */
    public void uploadFilesV2(AttachmentResponse response, ImageAttachmentModel image, FileUploadRequest.FileUploadProgressCallback callback) throws ApiInterface.ApiException {
        if (!response.isValid()) {
            throw new ApiInterface.ApiException("No upload URL for attachment " + image.getIssueId());
        }
        try {
            FileUploadRequest request = new FileUploadRequest(new URL(response.getUploadUrl()), uploadedFile(image),
                    contentType(image), response.getMethod(), response.getHeaders());
            if (!request.isValid()) {
                throw new ApiInterface.ApiException("Not an http upload URL: " + response.getUploadUrl());
            }
            request.upload(callback);
        } catch (IOException e) {
            throw e instanceof ApiInterface.ApiException ? (ApiInterface.ApiException) e : new ApiInterface.ApiException(e);
        }
    }

    /**
     * The merged image, or the video itself.
     */
    static File uploadedFile(ImageAttachmentModel image) {
        return new File(image.getMergedPath() != null ? image.getMergedPath() : image.getScreenshotPath());
    }

    public static String contentType(ImageAttachmentModel image) {
        return image.getType() == ImageAttachmentModel.Type.VIDEO ? "video/mp4" : "image/png";
    }

    static String buildUrl(String base, String path) {
        String trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return trimmed + "/" + path;
    }

    /**
     * The answer body, read from the error stream for HTTP errors; "" when there is none.
     */
    static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
            if (in == null) {
                throw e;
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
