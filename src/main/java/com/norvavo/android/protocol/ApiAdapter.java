/*
 * Implements the API calls by serializing each request to JSON, sending it through the
 * NetworkInterface given at construction, and parsing the returned JSONObject into a typed
 * response. Every request call funnels through doRequestWithLogs, which logs the request body and
 * the response when LOG_API is set and turns an IOException into an ApiException. File uploads go
 * through the owned Network instance instead. When the bootstrap configuration enables v2 upload,
 * they first request attachment metadata from the server and pass it to the upload.
 */
package com.norvavo.android.protocol;

import android.util.Log;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.messages.MessagesRequest;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.protocol.attachment.AttachmentRequest;
import com.norvavo.android.protocol.attachment.AttachmentResponse;
import com.norvavo.android.protocol.identify.IdentifyRequest;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.login.LoginRequest;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.util.FileUploadRequest;
import com.norvavo.android.util.Network;

import java.io.IOException;

import org.json.JSONObject;

public class ApiAdapter implements ApiInterface {
    /**
     * Static and package-visible, so it switches logging for every adapter at once. It is off by
     * default, which leaves all three log helpers silent.
     */
    static boolean LOG_API = false;

    /**
     * Used only for file uploads; ordinary requests go through networkInterface instead.
     */
    Network network = new Network();
    NetworkInterface networkInterface;

    public ApiAdapter(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    @Override
    public IdentifyResponse identify(IdentifyRequest request) throws ApiException {
        return IdentifyResponse.fromJson(doRequestWithLogs("device/identify", request));
    }

    @Override
    public LoginResponse login(LoginRequest request, String username, String password) throws ApiException {
        return LoginResponse.fromJson(doRequestWithLogs("device/login", request, username, password));
    }

    @Override
    public JSONObject messages(String packetJson) throws ApiException {
        return doRequestWithLogs("device/messages", new MessagesRequest(packetJson));
    }

    @Override
    public void uploadFile(ImageAttachmentModel imageDto, FileUploadRequest.FileUploadProgressCallback callback) throws ApiException {
        // The flag is read on each call. In the v2 path a failed metadata request throws before
        // any bytes are uploaded.
        if(DaggerInjector.get().getBootstrapConfiguration().isApiV2Upload()) {
            AttachmentResponse attachmentResponse = createAttachmentMetadata(imageDto);
            network.uploadFilesV2(attachmentResponse, imageDto, callback);
        } else {
            network.uploadFile(imageDto, callback);
        }
    }

    @Override
    public AttachmentResponse createAttachmentMetadata(ImageAttachmentModel imageDto) throws ApiException {
        String url = "api/v2/attachments/upload/";
        JSONObject jsonObject = doRequestWithLogs(url, new AttachmentRequest(imageDto));
        return AttachmentResponse.fromJson(jsonObject);
    }

    public JSONObject doRequestWithLogs(String url, Request request) throws ApiException {
        // Sends a null username and password; identify, messages and attachment metadata go this
        // way.
        return doRequestWithLogs(url, request, null, null);
    }

    JSONObject doRequestWithLogs(String url, Request request, String username, String password) throws ApiException {
        try {
            // Runtime exceptions are not caught here and reach the caller unlogged.
            String body = request.toJson();
            logRequest(url, body);
            JSONObject response = networkInterface.sendRequest(url, body, username, password);
            // String.valueOf turns a null response into the text null instead of failing.
            logResponse(url, String.valueOf(response));
            return response;
        } catch (IOException e) {
            logError(url, e);
            throw new ApiException(e);
        }
    }

    void logRequest(String url, String body) {
        if (LOG_API) {
            LibLog.i(API, "Request to: " + url);
            LibLog.i(API, "With body:");
            LibLog.i(API, body);
        }
    }

    void logResponse(String url, String body) {
        if (LOG_API) {
            LibLog.i(API, "Return from: " + url);
            LibLog.i(API, "With response:");
            LibLog.i(API, body);
        }
    }

    void logError(String url, Exception e) {
        if (LOG_API) {
            LibLog.i(API, "Exception from: " + url);
            LibLog.i(API, Log.getStackTraceString(e));
        }
    }
}
